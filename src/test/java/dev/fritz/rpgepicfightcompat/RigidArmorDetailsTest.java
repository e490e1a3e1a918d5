package dev.fritz.rpgepicfightcompat;

import static dev.fritz.rpgepicfightcompat.RigidArmorDetails.Kind.forItem;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import org.junit.jupiter.api.Test;

class RigidArmorDetailsTest {
    private static ResourceLocation rogues(String path) {
        return ResourceLocation.fromNamespaceAndPath("rogues", path);
    }

    @Test
    void forItemNamesTheKindOfRoguesChestsAndBoots() {
        assertEquals(RigidArmorDetails.Kind.WARRIOR, forItem(rogues("berserker_armor_chest"), EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.WARRIOR_BOOTS, forItem(rogues("warrior_armor_feet"), EquipmentSlot.FEET, false));
        assertEquals(RigidArmorDetails.Kind.ROGUE_BOOTS, forItem(rogues("assassin_armor_feet"), EquipmentSlot.FEET, false));
    }

    @Test
    void forItemGivesNoneForAnythingElse() {
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(null, EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("warrior_armor_chest"), EquipmentSlot.CHEST, true));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(ResourceLocation.fromNamespaceAndPath("paladins", "warrior_armor_chest"), EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("rogue_armor_feet"), EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("warrior_armor_legs"), EquipmentSlot.LEGS, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("rogue_armor_chest"), EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("rogue_armor_head"), EquipmentSlot.FEET, false));
    }
}
