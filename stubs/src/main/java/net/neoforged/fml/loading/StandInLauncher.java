/* Stand-in for NeoForge's mod loading and the client's resource reloads: finds the @Mod class beside
 * META-INF/neoforge.mods.toml, checks it against the modId there, constructs it with a mod event bus of
 * net.neoforged:bus and, on the client, posts RegisterClientReloadListenersEvent and reloads resources through the
 * listeners registered. main starts the client with the mod and runs one pass of each of the mod's jobs. */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.forcemaster_rpg.item.weapons.KnuckleItem;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class StandInLauncher {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();

    public StandInLauncher(Dist dist) throws Exception {
        FMLEnvironment.dist = dist;
        Path modsToml = Path.of(ClassLoader.getSystemResource("META-INF/neoforge.mods.toml").toURI());
        Matcher modId = MOD_ID.matcher(Files.readString(modsToml));
        Class<?> modClass = findModClass(modsToml.getParent().getParent());
        if (!modId.find() || !modId.group(1).equals(modClass.getAnnotation(Mod.class).value())) {
            throw new IllegalStateException(modClass + " does not carry the modId of " + modsToml);
        }
        if (dist.isClient()) {
            RenderSystem.initRenderThread();
        }
        modClass.getConstructor(IEventBus.class).newInstance(this.modBus);
        System.out.println("[loader] constructed " + modId.group(1) + " (" + modClass.getName() + ") on the " + dist);
        if (dist.isClient()) {
            this.modBus.post(new RegisterClientReloadListenersEvent(this.reloadListeners));
            System.out.println("[loader] client reload listeners registered: " + this.reloadListeners.size());
        }
    }

    /** One client resource reload through every listener registered. */
    public void reloadResources() {
        ResourceManager manager = new ResourceManager() {
        };
        this.reloadListeners.forEach(listener -> listener.onResourceManagerReload(manager));
    }

    private static Class<?> findModClass(Path root) throws IOException, ClassNotFoundException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null
                        && node.visibleAnnotations.stream().anyMatch(annotation -> annotation.desc.equals("Lnet/neoforged/fml/common/Mod;"))) {
                    return Class.forName(node.name.replace('/', '.'));
                }
            }
        }
        throw new ClassNotFoundException("No @Mod class under " + root);
    }

    public static void main(String[] args) throws Exception {
        StandInLauncher client = new StandInLauncher(Dist.CLIENT);
        client.reloadResources();
        RenderSystem.replayQueue();
        System.out.println("[loader] client resource reload run");

        // Job 4: Epic Fight reloads item capabilities; the optional definition of an absent item never reaches it.
        BuiltInRegistries.ITEM.register(ResourceLocation.parse("wizards:wand_novice"), new Item());
        Item knuckle = BuiltInRegistries.ITEM.register(ResourceLocation.parse("forcemaster_rpg:iron_knuckle"), new KnuckleItem());
        JsonElement optional = JsonParser.parseString("{\"rpg_series_epicfight_compat:optional_item\": true}");
        Map<ResourceLocation, JsonElement> definitions = new LinkedHashMap<>();
        definitions.put(ResourceLocation.parse("wizards:weapons/wand_novice"), optional);
        definitions.put(ResourceLocation.parse("wizards:weapons/staff_absent"), optional);
        definitions.put(ResourceLocation.parse("paladins:weapons/claymore_absent"), JsonParser.parseString("{}"));
        definitions.put(ResourceLocation.parse("forcemaster_rpg:weapons/iron_knuckle"), JsonParser.parseString("{\"attack_speed\": 1.6}"));
        System.out.println("[run] item capability definitions: " + definitions.keySet());
        new ItemCapabilityReloadListener().apply(definitions, null, null);
        System.out.println("[run] loaded for items " + ItemCapabilityReloadListener.getCapabilities().keySet()
                + ", load errors " + ItemCapabilityReloadListener.getLoadErrors());

        // Job 5: a player with a knuckle in the main hand and an empty off hand plays an off-hand phase.
        Player player = new Player();
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(knuckle));
        PlayerPatch<Player> patch = new PlayerPatch<>(player);
        LivingEntity target = new LivingEntity();
        patch.getCurrentlyAttackTriedEntities().add(target);
        AttackAnimation attack = new AttackAnimation(new AttackAnimation.Phase(InteractionHand.OFF_HAND), null, null);
        attack.attackTick(patch, null);
        System.out.println("[run] off-hand phase with forcemaster_rpg:iron_knuckle: swung " + player.swingingArm + ", struck with "
                + BuiltInRegistries.ITEM.getKey(target.getLastDamageSource().getWeaponItem().getItem()) + ", effective hand "
                + attack.phase.effectiveHand(patch) + ", play speed " + attack.getPlaySpeed(patch, attack));
    }
}
