/* Stand-in for Epic Fight's ItemCapabilityReloadListener: reads the weapon capability definitions under weapons/, one
 * per item (namespace:<path after weapons/>), and keeps each registered item's definition; an item that is not
 * registered is a load error, logged and kept. */
package yesman.epicfight.api.data.reloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public class ItemCapabilityReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<ResourceLocation, JsonObject> CAPABILITIES = new HashMap<>();
    private static final List<ResourceLocation> LOAD_ERRORS = new ArrayList<>();

    public void apply(Map<ResourceLocation, JsonElement> definitions, ResourceManager resourceManager, ProfilerFiller profiler) {
        CAPABILITIES.clear();
        LOAD_ERRORS.clear();
        definitions.forEach((key, definition) -> {
            if (key.getPath().startsWith("weapons/")) {
                ResourceLocation item = ResourceLocation.fromNamespaceAndPath(key.getNamespace(), key.getPath().substring("weapons/".length()));
                if (BuiltInRegistries.ITEM.containsKey(item)) {
                    CAPABILITIES.put(item, definition.getAsJsonObject());
                } else {
                    LOGGER.error("Failed to load item capability {}: no item {} is registered", key, item);
                    LOAD_ERRORS.add(key);
                }
            }
        });
    }

    /** The capabilities by item id; an item without one has Epic Fight's defaults. */
    public static Map<ResourceLocation, JsonObject> getCapabilities() {
        return Collections.unmodifiableMap(CAPABILITIES);
    }

    public static List<ResourceLocation> getLoadErrors() {
        return List.copyOf(LOAD_ERRORS);
    }
}
