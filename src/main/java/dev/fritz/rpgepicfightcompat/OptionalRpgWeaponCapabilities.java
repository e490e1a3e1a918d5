/*
 * Drops the JSON resources whose object sets MARKER to boolean true and whose key the caller's
 * predicate accepts. isSupportedNamespace is a separate fixed allow-list of namespace strings.
 */
package dev.fritz.rpgepicfightcompat;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class OptionalRpgWeaponCapabilities {
	public static final String MARKER = "rpg_series_epicfight_compat:optional_item";

	private OptionalRpgWeaponCapabilities() {}

	public static boolean isSupportedNamespace(String namespace) {
		return "wizards".equals(namespace)
			|| "paladins".equals(namespace)
			|| "rogues".equals(namespace)
			|| "archers".equals(namespace)
			|| "arsenal".equals(namespace)
			|| "bards_rpg".equals(namespace)
			|| "berserker_rpg".equals(namespace)
			|| "elemental_wizards_rpg".equals(namespace)
			|| "forcemaster_rpg".equals(namespace)
			|| "witcher_rpg".equals(namespace);
	}

	public static <K> Map<K, JsonElement> filter(
		Map<K, JsonElement> resources,
		Predicate<K> absentSupportedItem
	) {
		Map<K, JsonElement> filtered = null;

		for (Map.Entry<K, JsonElement> entry : resources.entrySet()) {
			JsonElement value = entry.getValue();

			// Null values, non-object values, and markers that are missing, non-boolean or false
			// always keep the entry, and the predicate is never called for them.
			if (value == null || !value.isJsonObject()) {
				continue;
			}

			JsonElement marker = value.getAsJsonObject().get(MARKER);
			if (marker == null
				|| !marker.isJsonPrimitive()
				|| !marker.getAsJsonPrimitive().isBoolean()
				|| !marker.getAsBoolean()
				|| !absentSupportedItem.test(entry.getKey())) {
				continue;
			}

			// The copy is made only at the first removal, so when nothing is dropped the caller
			// gets the same map back. Removals go to the copy while the loop walks the original,
			// and LinkedHashMap keeps the original order.
			if (filtered == null) {
				filtered = new LinkedHashMap<>(resources);
			}

			filtered.remove(entry.getKey());
		}

		return filtered == null ? resources : filtered;
	}
}
