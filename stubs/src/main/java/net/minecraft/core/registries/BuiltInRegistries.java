/* Stand-in for Minecraft 1.21.1's BuiltInRegistries: the item registry. */
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Starts empty; Minecraft's item registry already holds every vanilla item, air included.
     */
    public static final DefaultedMappedRegistry<Item> ITEM =
            new DefaultedMappedRegistry<>(ResourceLocation.fromNamespaceAndPath("minecraft", "air"));

    private BuiltInRegistries() {
    }
}
