/*
 * Tests RigidArmorDetails.Kind.forItem, which maps an item id, a slot and a flag to a kind. It
 * then draws rogues armor through Epic Fight's layer and the bridge, reusing ArmorModelApiTest's
 * frame and joints to see which joints the vertices land on. chain nests cubes under named wrapper
 * parts, and rogueBoots builds a matching pair of boots. A rogues warrior collar and rogue boots
 * of the expected height should each stay on one joint. A helmet, another boot height or another
 * namespace should fall back to the plain multi-joint bake.
 */
package dev.fritz.rpgepicfightcompat;

import static dev.fritz.rpgepicfightcompat.RigidArmorDetails.Kind.forItem;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;
import net.rpg_foundation.armor_api.client.ArmorRenderers;
import net.rpg_foundation.armor_api.client.model.GeoArmorModel;

import org.junit.jupiter.api.Test;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;

/** Job 3, and the rule that picks its targets. */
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
        // Each line breaks one rule: a null id, the flag set, the paladins namespace, a feet item
        // in the chest slot, leggings, a rogue chest, and a head item in the feet slot.
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(null, EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("warrior_armor_chest"), EquipmentSlot.CHEST, true));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(ResourceLocation.fromNamespaceAndPath("paladins", "warrior_armor_chest"), EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("rogue_armor_feet"), EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("warrior_armor_legs"), EquipmentSlot.LEGS, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("rogue_armor_chest"), EquipmentSlot.CHEST, false));
        assertEquals(RigidArmorDetails.Kind.NONE, forItem(rogues("rogue_armor_head"), EquipmentSlot.FEET, false));
    }

    /** The joints that the vertices of an API piece are drawn with, through Epic Fight's layer and the bridge. */
    private static Set<Integer> drawnJoints(String item, EquipmentSlot slot, Map<String, ModelPart> parts) throws Exception {
        // A fresh client per call, because one test draws several pieces in a row.
        new StandInLauncher(Dist.CLIENT);
        ArmorItem armor = BuiltInRegistries.ITEM.register(ResourceLocation.parse(item), new ArmorItem(slot));
        ArmorRenderers.register(armor, new GeoArmorModel(StandInLauncher.humanoid(parts), ArmorModelApiTest.API_TYPE));
        return ArmorModelApiTest.joints(ArmorModelApiTest.frame(new ItemStack(armor), slot, new Armature())
                .get(EpicFightRenderTypes.getTriangulated(ArmorModelApiTest.API_TYPE)));
    }

    private static ModelPart chain(List<ModelPart.Cube> cubes, String... names) {
        ModelPart part = new ModelPart(cubes, Map.of());
        for (int name = names.length - 1; name >= 0; name--) {
            part = new ModelPart(List.of(), Map.of(names[name], part));
        }
        return part;
    }

    /** Two cubes in each boot, from 15 to 15 + height pixels below the neck: across the knee, at 18. */
    private static Map<String, ModelPart> rogueBoots(float height) {
        // The two cubes are identical, and the same list is shared by both legs.
        List<ModelPart.Cube> cubes = List.of(new ModelPart.Cube(-2.5F, 15.0F, -2.5F, 5.0F, height, 5.0F),
                new ModelPart.Cube(-2.5F, 15.0F, -2.5F, 5.0F, height, 5.0F));
        // A mutable HashMap, so a test can add a head part afterwards.
        return new HashMap<>(Map.of("left_leg", chain(cubes, "bipedLeftLeg", "armorLeftBoot"),
                "right_leg", chain(cubes, "bipedRightLeg", "armorRightBoot")));
    }

    @Test
    void theCollarAndTheBootsOfRoguesArmorStayOnOneJointEach() throws Exception {
        ModelPart collar = chain(List.of(new ModelPart.Cube(-5.0F, -2.5F, -2.5F, 10.0F, 5.0F, 5.0F)), "bipedBody", "armorBody", "cube_0");
        ModelPart cube = collar.getChild("bipedBody").getChild("armorBody").getChild("cube_0");
        // Tilts the collar cube by -65.5 degrees about x and moves it off its origin. It must
        // still stay on one joint.
        cube.setInitialPose(PartPose.offsetAndRotation(0.0F, 3.35F, -1.75F, (float) Math.toRadians(-65.5), 0.0F, 0.0F));
        // Joint 8 is the body joint, as in ArmorModelApiTest.
        assertEquals(Set.of(8), drawnJoints("rogues:warrior_armor_chest", EquipmentSlot.CHEST, Map.of("body", collar)));
        // Six-pixel boots span 15 to 21 pixels, across the knee at 18. Each boot is still expected
        // on a single joint: 5 for one leg, 2 for the other.
        assertEquals(Set.of(5, 2), drawnJoints("rogues:rogue_armor_feet", EquipmentSlot.FEET, rogueBoots(6.0F)));
    }

    @Test
    void aHeadWithGeometryADetailOfAnotherSizeOrAnotherNamespaceIsBakedThePlainWay() throws Exception {
        Map<String, ModelPart> helmeted = rogueBoots(6.0F);
        helmeted.put("head", chain(List.of(new ModelPart.Cube(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F))));
        // Once the head has geometry, the boots are baked plainly across joints 1, 2, 4 and 5, and
        // the head adds joint 9.
        assertEquals(Set.of(1, 2, 4, 5, 9), drawnJoints("rogues:rogue_armor_feet", EquipmentSlot.FEET, helmeted));
        // Seven-pixel boots, reaching 22, are not the expected size, so they are baked plainly.
        assertEquals(Set.of(1, 2, 4, 5), drawnJoints("rogues:rogue_armor_feet", EquipmentSlot.FEET, rogueBoots(7.0F)));
        // The archers namespace is not rogues, so the same boots are baked plainly.
        assertEquals(Set.of(1, 2, 4, 5), drawnJoints("archers:rogue_armor_feet", EquipmentSlot.FEET, rogueBoots(6.0F)));
    }
}
