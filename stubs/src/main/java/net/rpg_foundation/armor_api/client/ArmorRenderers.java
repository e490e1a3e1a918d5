/* Stand-in for the Armor Model API's ArmorRenderers: the armor model registered for each item. */
package net.rpg_foundation.armor_api.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.rpg_foundation.armor_api.client.model.GeoArmorModel;

public final class ArmorRenderers {
    private static final Map<Item, GeoArmorModel> RENDERERS = new HashMap<>();

    private ArmorRenderers() {
    }

    public static void register(Item item, GeoArmorModel model) {
        RENDERERS.put(item, model);
    }

    public static GeoArmorModel get(Item item) {
        return RENDERERS.get(item);
    }
}
