/*
 * Feeds Epic Fight's item capability reload a mix of weapon definitions and checks what comes out.
 * The optional definition whose item is registered becomes the only capability. The optional one
 * for an absent wizards item must vanish without an error. An unmarked absent paladins weapon, and
 * a marked absent weapon under minecraft, still reach the reload and are reported as load errors.
 */
package dev.fritz.rpgepicfightcompat;

import static net.minecraft.resources.ResourceLocation.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

import yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener;

/** Job 4, through OptionalRpgWeaponCapabilityMixin in Epic Fight's item capability reload. */
class OptionalWeaponCapabilitiesTest {
    @Test
    void theReloadNeverSeesAnOptionalDefinitionOfAnAbsentListedWeapon() {
        BuiltInRegistries.ITEM.register(parse("wizards:registered_staff"), new Item());
        JsonElement optional = JsonParser.parseString("{\"" + OptionalWeaponProfiles.MARKER + "\": true}");
        Map<ResourceLocation, JsonElement> definitions = new LinkedHashMap<>();
        definitions.put(parse("wizards:weapons/absent_staff"), optional);
        definitions.put(parse("wizards:weapons/registered_staff"), optional);
        definitions.put(parse("paladins:weapons/absent_claymore"), JsonParser.parseString("{}"));
        definitions.put(parse("minecraft:weapons/absent_sword"), optional);
        // A path shorter than "weapons/" is no weapon and is left alone.
        definitions.put(parse("wizards:staff"), optional);

        new ItemCapabilityReloadListener().apply(definitions, null, null);

        // The capability is keyed by the item id, with the weapons/ prefix removed from the
        // definition path.
        assertEquals(Set.of(parse("wizards:registered_staff")), ItemCapabilityReloadListener.getCapabilities().keySet());
        // The marker does not help under minecraft, which is not a listed namespace, so that entry
        // fails like an unmarked one.
        assertEquals(List.of(parse("paladins:weapons/absent_claymore"), parse("minecraft:weapons/absent_sword")),
                ItemCapabilityReloadListener.getLoadErrors());
    }
}
