/* Stand-in for Minecraft 1.21.1's DefaultedMappedRegistry: entries by id, and an unknown entry keyed by the default id. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class DefaultedMappedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public DefaultedMappedRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    /**
     * A repeated key replaces the entry here; Minecraft's registry throws on a duplicate key and
     * once frozen.
     */
    public <V extends T> V register(ResourceLocation key, V value) {
        this.byKey.put(key, value);
        this.keys.put(value, key);
        return value;
    }

    public ResourceLocation getKey(T value) {
        return this.keys.getOrDefault(value, this.defaultKey);
    }

    public boolean containsKey(ResourceLocation key) {
        return this.byKey.containsKey(key);
    }
}
