/* Stand-in for the Armor Model API's GeoModelCache: its generation changes each time the API reloads its models. */
package net.rpg_foundation.armor_api.client;

public final class GeoModelCache {
    private static int generation;

    private GeoModelCache() {
    }

    public static int generation() {
        return generation;
    }

    public static void reload() {
        generation++;
    }
}
