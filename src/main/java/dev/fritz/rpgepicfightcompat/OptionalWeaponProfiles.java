/*
 * Removes weapon capability definitions that are marked optional and whose item is absent, for a
 * fixed set of RPG mod namespaces. shouldSkip states the whole rule as a boolean test. filter
 * reads the marker from each JSON definition itself and leaves the namespace, path and
 * registration checks to the caller's predicate.
 */
package dev.fritz.rpgepicfightcompat;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class OptionalWeaponProfiles {
    /**
     * Only a JSON boolean true under this key marks a definition optional; the string "true" or a
     * number does not.
     */
    public static final String MARKER = "rpg_series_epicfight_compat:optional_item";
    private static final Set<String> NAMESPACES = Set.of(
            "wizards",
            "paladins",
            "rogues",
            "archers",
            "arsenal",
            "elemental_wizards_rpg",
            "berserker_rpg",
            "witcher_rpg",
            "forcemaster_rpg",
            "bards_rpg");

    private OptionalWeaponProfiles() {
    }

    /**
     * All four conditions must hold; e.g. ("wizards", true, "weapons/staff", false) gives true,
     * while an unlisted namespace, a path without the "weapons/" prefix, or a registered item
     * gives false.
     */
    public static boolean shouldSkip(String namespace, boolean markedOptional, String capabilityPath, boolean itemRegistered) {
        return NAMESPACES.contains(namespace)
                && markedOptional
                && capabilityPath.startsWith("weapons/")
                && !itemRegistered;
    }

    /**
     * Copy-on-write: when nothing is removed the same map instance is returned, otherwise an
     * order-preserving copy without the removed keys. The input map is never modified. The
     * predicate is called only for entries carrying the marker.
     */
    public static <K> Map<K, JsonElement> filter(Map<K, JsonElement> definitions, Predicate<K> absentOwnedItem) {
        Map<K, JsonElement> filtered = null;
        for (Map.Entry<K, JsonElement> entry : definitions.entrySet()) {
            JsonElement json = entry.getValue();
            // Arrays, primitives and JSON null are always kept.
            if (!json.isJsonObject()) {
                continue;
            }

            JsonElement marker = json.getAsJsonObject().get(MARKER);
            boolean optional = marker != null && marker.isJsonPrimitive() && marker.getAsJsonPrimitive().isBoolean()
                    && marker.getAsBoolean();
            if (optional && absentOwnedItem.test(entry.getKey())) {
                if (filtered == null) {
                    filtered = new LinkedHashMap<>(definitions);
                }
                // Removing from the copy while iterating the original avoids a
                // ConcurrentModificationException.
                filtered.remove(entry.getKey());
            }
        }
        return filtered == null ? definitions : filtered;
    }
}
