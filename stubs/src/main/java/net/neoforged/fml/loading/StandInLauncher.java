/* Stand-in for NeoForge's mod loading and the client's resource reloads: finds the @Mod class beside
 * META-INF/neoforge.mods.toml, checks it against the modId there, constructs it with a mod event bus of
 * net.neoforged:bus and, on the client, posts RegisterClientReloadListenersEvent and reloads resources through the
 * listeners registered. main starts the client with the mod and runs one pass of each of the mod's jobs. */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.fritz.rpgepicfightcompat.RpgArmorApiBridge;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.forcemaster_rpg.item.weapons.KnuckleItem;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.rpg_foundation.armor_api.client.ArmorRenderers;
import net.rpg_foundation.armor_api.client.model.GeoArmorModel;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.WearableItemLayer;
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
        // Only the first modId in the file is compared, and only against the one class found;
        // NeoForge loads each mod the file declares.
        if (!modId.find() || !modId.group(1).equals(modClass.getAnnotation(Mod.class).value())) {
            throw new IllegalStateException(modClass + " does not carry the modId of " + modsToml);
        }
        if (dist.isClient()) {
            RenderSystem.initRenderThread();
        }
        // Only a public constructor taking just the mod bus works here; NeoForge also accepts
        // constructors taking the mod container or the side, or none.
        modClass.getConstructor(IEventBus.class).newInstance(this.modBus);
        System.out.println("[loader] constructed " + modId.group(1) + " (" + modClass.getName() + ") on the " + dist);
        if (dist.isClient()) {
            this.modBus.post(new RegisterClientReloadListenersEvent(this.reloadListeners));
            System.out.println("[loader] client reload listeners registered: " + this.reloadListeners.size());
        }
    }

    /** One client resource reload through every listener registered. */
    public void reloadResources() {
        // Listeners get a manager with no resources and run in registration order on the calling
        // thread.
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
        // Passes null for the resource manager and profiler that the game supplies.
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

        // Job 2: one frame of the player wearing an Armor Model API chest piece with glint, drawn by Epic Fight's layer.
        ArmorItem chest = BuiltInRegistries.ITEM.register(ResourceLocation.parse("paladins:crusader_armor_chest"), new ArmorItem(EquipmentSlot.CHEST));
        ModelPart plate = new ModelPart(List.of(new ModelPart.Cube(-4.5F, -0.5F, -2.5F, 9.0F, 13.0F, 5.0F)), Map.of());
        ArmorRenderers.register(chest, new GeoArmorModel(humanoid(Map.of("body", new ModelPart(List.of(), Map.of("bipedBody", plate)))),
                RenderType.armorCutoutNoCull(ResourceLocation.parse("paladins:textures/armor/crusader.png"))));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chest, true));
        HumanoidModel<?> vanilla = new HumanoidModel<>(humanoid(Map.of("body", new ModelPart(List.of(new ModelPart.Cube(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F)), Map.of()))));
        // Every joint pose is the identity, so the frame draws the armor unanimated.
        OpenMatrix4f[] poses = new OpenMatrix4f[20];
        Arrays.setAll(poses, joint -> new OpenMatrix4f());
        Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        // Each render type gets its own BufferBuilder on first use; the buffers only collect
        // vertices and are never drawn.
        new WearableItemLayer(vanilla, vanilla).renderLayer(patch, new PoseStack(),
                type -> buffers.computeIfAbsent(type, key -> new BufferBuilder(key.mode())), 0xF000F0, new Armature(), poses, false);
        buffers.forEach((type, buffer) -> System.out.println("[run] drew " + buffer.vertices.size() + " vertices as " + buffer.mode + " in " + type));
        System.out.println("[run] armor meshes cached: " + RpgArmorApiBridge.cachedMeshCount());
        client.reloadResources();
        System.out.println("[run] after a client resource reload: " + RpgArmorApiBridge.cachedMeshCount());
    }

    /** A humanoid root part: the seven parts, empty where none is given. */
    public static ModelPart humanoid(Map<String, ModelPart> parts) {
        Map<String, ModelPart> roots = new LinkedHashMap<>();
        for (String name : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
            roots.put(name, parts.getOrDefault(name, new ModelPart(List.of(), Map.of())));
        }
        return new ModelPart(List.of(), roots);
    }
}
