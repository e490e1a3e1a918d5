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
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener;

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
        JsonElement optional = JsonParser.parseString("{\"rpg_series_epicfight_compat:optional_item\": true}");
        Map<ResourceLocation, JsonElement> definitions = new LinkedHashMap<>();
        definitions.put(ResourceLocation.parse("wizards:weapons/wand_novice"), optional);
        definitions.put(ResourceLocation.parse("wizards:weapons/staff_absent"), optional);
        definitions.put(ResourceLocation.parse("paladins:weapons/claymore_absent"), JsonParser.parseString("{}"));
        System.out.println("[run] item capability definitions: " + definitions.keySet());
        new ItemCapabilityReloadListener().apply(definitions, null, null);
        System.out.println("[run] loaded for items " + ItemCapabilityReloadListener.getCapabilities().keySet()
                + ", load errors " + ItemCapabilityReloadListener.getLoadErrors());
    }
}
