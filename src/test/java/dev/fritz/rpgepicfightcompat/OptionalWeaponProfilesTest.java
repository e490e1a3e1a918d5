/*
 * Checks OptionalWeaponProfiles on its own. shouldSkip must hold only when all four inputs line
 * up. filter must drop only marked entries that a predicate accepts, leaving its input untouched.
 */
package dev.fritz.rpgepicfightcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OptionalWeaponProfilesTest {
    /**
     * The marker value is raw JSON text, so "\"true\"" gives a string and "1" gives a number, not
     * a boolean.
     */
    private static JsonElement marked(String marker) {
        return JsonParser.parseString("{\"" + OptionalWeaponProfiles.MARKER + "\": " + marker + "}");
    }

    @Test
    void shouldSkipNeedsAListedNamespaceTheMarkerAWeaponPathAndAnAbsentItem() {
        // The first call meets every condition. Each later call breaks exactly one: an unlisted
        // namespace, no marker, a non-weapon path, or a present item.
        assertTrue(OptionalWeaponProfiles.shouldSkip("wizards", true, "weapons/staff", false));
        assertFalse(OptionalWeaponProfiles.shouldSkip("minecraft", true, "weapons/staff", false));
        assertFalse(OptionalWeaponProfiles.shouldSkip("wizards", false, "weapons/staff", false));
        assertFalse(OptionalWeaponProfiles.shouldSkip("wizards", true, "armors/staff", false));
        assertFalse(OptionalWeaponProfiles.shouldSkip("wizards", true, "weapons/staff", true));
    }

    @Test
    void filterHandsBackTheSameMapWhenNothingIsDropped() {
        Map<String, JsonElement> definitions = Map.of("staff", marked("true"));
        // assertSame means no copy is made when nothing is dropped. Map.of is immutable, so filter
        // cannot have changed it in place either.
        assertSame(definitions, OptionalWeaponProfiles.filter(definitions, key -> false));
    }

    @Test
    void filterDropsOnlyBooleanTrueMarkedEntriesThePredicateAccepts() {
        Map<String, JsonElement> definitions = new LinkedHashMap<>();
        definitions.put("dropped", marked("true"));
        definitions.put("string", marked("\"true\""));
        definitions.put("number", marked("1"));
        definitions.put("false", marked("false"));
        definitions.put("unmarked", JsonParser.parseString("{}"));
        definitions.put("array", JsonParser.parseString("[true]"));
        definitions.put("null", JsonParser.parseString("null"));
        definitions.put("kept", marked("true"));
        List<String> asked = new ArrayList<>();

        // ArrayList.add returns true, so the predicate amounts to key.equals("dropped") while it
        // logs every key it is asked about.
        Map<String, JsonElement> filtered = OptionalWeaponProfiles.filter(definitions, key -> asked.add(key) && key.equals("dropped"));

        assertEquals(List.of("string", "number", "false", "unmarked", "array", "null", "kept"), List.copyOf(filtered.keySet()));
        // Only entries whose marker is the boolean true reach the predicate. String, number,
        // false, unmarked, array and null entries are never asked about.
        assertEquals(List.of("dropped", "kept"), asked);
        // The input map keeps all 8 entries, so filter returns a separate map.
        assertEquals(8, definitions.size());
    }
}
