/*
 * Bakes an Epic Fight skinned mesh for certain rogues armor pieces so that small rigid details (a
 * chest collar, boot cubes) are bound to a chosen joint. Kind.forItem picks the targets from the
 * item id and slot. tryBake prunes a copy of the model down to the branches holding matching parts
 * and grafts them into the empty head and hat slots before baking. rebind then moves exactly those
 * vertices from the HEAD joint to each target's joint, after checking that nothing else in the
 * mesh uses HEAD. Target.matches recognises a part by cube count, pose and cube size within
 * close's tolerance.
 */
package dev.fritz.rpgepicfightcompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import yesman.epicfight.api.client.model.MeshPart;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.VertexBuilder;
import yesman.epicfight.api.client.model.transformer.VanillaModelTransformer;

final class RigidArmorDetails {
    /**
     * Joint indices compared with and written into the mesh's affectingJointIndices; grafted
     * geometry must arrive bound solely to HEAD.
     */
    private static final int HEAD = 9;
    private static final int CHEST = 8;
    private static final int LEFT_SHIN = 5;
    private static final int RIGHT_SHIN = 2;

    /**
     * Each path is compared with part names in branch and used in rebind to look up the baked
     * MeshPart.
     */
    private static final String COLLAR_PATH = "body/9:bipedBody/9:armorBody/6:cube_0";
    private static final String LEFT_BOOT_PATH = "left_leg/12:bipedLeftLeg/13:armorLeftBoot";
    private static final String RIGHT_BOOT_PATH = "right_leg/13:bipedRightLeg/14:armorRightBoot";

    /**
     * Angles are in degrees, converted in matches; the collar is one cube of 10 by 5 by 5.
     */
    private static final Target WARRIOR_COLLAR = new Target(COLLAR_PATH, CHEST,
            0.0F, 3.35F, -1.75F,
            -65.5F, 0.0F, 10.0F, 5.0F, 5.0F, 1);

    enum Kind {
        NONE(List.of()),
        WARRIOR(List.of(WARRIOR_COLLAR)),
        WARRIOR_BOOTS(boots(1)),
        ROGUE_BOOTS(boots(2));

        private final List<Target> targets;

        Kind(List<Target> targets) {
            this.targets = targets;
        }

        /**
         * A null id, armsOnly, or a namespace other than rogues gives NONE, and so does any slot
         * other than CHEST and FEET; e.g. rogues:assassin_armor_feet gives ROGUE_BOOTS in FEET but
         * NONE in CHEST.
         */
        static Kind forItem(ResourceLocation item, EquipmentSlot slot, boolean armsOnly) {
            if (item == null || armsOnly || !item.getNamespace().equals("rogues")) {
                return NONE;
            }
            return switch (slot) {
                case CHEST -> switch (item.getPath()) {
                    case "warrior_armor_chest", "berserker_armor_chest", "netherite_berserker_armor_chest" -> WARRIOR;
                    default -> NONE;
                };
                case FEET -> switch (item.getPath()) {
                    case "warrior_armor_feet", "berserker_armor_feet", "netherite_berserker_armor_feet" -> WARRIOR_BOOTS;
                    case "rogue_armor_feet", "assassin_armor_feet", "netherite_assassin_armor_feet" -> ROGUE_BOOTS;
                    default -> NONE;
                };
                default -> NONE;
            };
        }
    }

    /**
     * Both boots expect 5 by 6 by 5 cubes at a zero pose and differ only in path and joint; the
     * cube count separates warrior boots (1) from rogue boots (2).
     */
    private static List<Target> boots(int cubes) {
        return List.of(
                new Target(LEFT_BOOT_PATH, LEFT_SHIN,
                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 6.0F, 5.0F, cubes),
                new Target(RIGHT_BOOT_PATH, RIGHT_SHIN,
                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 6.0F, 5.0F, cubes));
    }

    private record Target(String path, int joint,
            float x, float y, float z,
            float xAngle, float zAngle,
            float width, float height, float depth,
            int cubes) {
        /**
         * A hidden part, a part with children or a wrong cube count never matches; yRot must be
         * zero and every cube must have the given extents.
         */
        private boolean matches(ModelPart part) {
            List<ModelPart.Cube> geometry = RpgArmorModelCopies.cubes(part);
            if (part.skipDraw || !RpgArmorModelCopies.children(part).isEmpty() || geometry.size() != cubes) {
                return false;
            }

            PartPose pose = part.getInitialPose();
            return close(pose.x, x) && close(pose.y, y) && close(pose.z, z)
                    && close(pose.xRot, (float) Math.toRadians(xAngle)) && close(pose.yRot, 0.0F)
                    && close(pose.zRot, (float) Math.toRadians(zAngle))
                    && geometry.stream().allMatch(cube -> close(cube.maxX - cube.minX, width)
                    && close(cube.maxY - cube.minY, height)
                    && close(cube.maxZ - cube.minZ, depth));
        }
    }

    private RigidArmorDetails() {
    }

    /**
     * Returns null when the kind has no targets or when the copy's head or hat already draws
     * geometry, because both slots are needed for the grafts. A returned mesh belongs to the
     * caller; a rejected one is destroyed here.
     */
    static SkinnedMesh tryBake(HumanoidModel<?> copy, Kind kind) {
        List<Target> targets = kind.targets;
        if (targets.isEmpty() || hasGeometry(copy.head) || hasGeometry(copy.hat)) {
            return null;
        }

        List<ModelPart> selected = new ArrayList<>();
        // WARRIOR grafts the body branch as head and keeps the copy's hat, which the check above
        // showed is empty. Boot kinds graft the left leg branch as head and the right leg branch
        // as hat.
        ModelPart head = kind == Kind.WARRIOR
                ? branch(copy.body, "body", targets, selected)
                : branch(copy.leftLeg, "left_leg", targets, selected);
        ModelPart hat = kind == Kind.WARRIOR
                ? copy.hat
                : branch(copy.rightLeg, "right_leg", targets, selected);
        // The number of selected parts must equal the number of targets.
        if (head == null || hat == null || selected.size() != targets.size()) {
            return null;
        }

        HumanoidModel<?> bakeModel = new HumanoidModel<>(new ModelPart(List.of(), Map.of(
                "head", head,
                "hat", hat,
                "body", copy.body,
                "right_arm", copy.rightArm,
                "left_arm", copy.leftArm,
                "right_leg", copy.rightLeg,
                "left_leg", copy.leftLeg)));
        // Hiding the original matched parts leaves only their grafted copies to be baked; the
        // finally block restores the flags even if the transform throws.
        selected.forEach(part -> part.skipDraw = true);
        SkinnedMesh mesh;
        try {
            mesh = new VanillaModelTransformer().transformArmorModel(bakeModel);
        } finally {
            selected.forEach(part -> part.skipDraw = false);
        }

        boolean accepted = false;
        try {
            accepted = rebind(mesh, targets);
            return accepted ? mesh : null;
        } finally {
            if (!accepted) {
                mesh.destroy();
            }
        }
    }

    /**
     * Fails on a missing part, a vertex count other than 36 per expected cube (72 for rogue
     * boots), an out-of-range position, or a position claimed by targets with different joints.
     */
    private static boolean rebind(SkinnedMesh mesh, List<Target> targets) {
        int[][] joints = mesh.affectingJointIndices();
        int[] replacement = new int[joints.length];
        Arrays.fill(replacement, -1);
        for (Target target : targets) {
            MeshPart part = mesh.getPart(target.path);
            if (part == null || part.getVertices().size() != 36 * target.cubes) {
                return false;
            }
            for (VertexBuilder vertex : part.getVertices()) {
                int position = vertex.position;
                if (position < 0 || position >= joints.length
                        || replacement[position] != -1 && replacement[position] != target.joint) {
                    return false;
                }
                replacement[position] = target.joint;
            }
        }
        // Every replaced position must be bound only to HEAD, and no other position may reference
        // HEAD, so only the grafted vertices use that joint.
        for (int position = 0; position < joints.length; position++) {
            if (replacement[position] >= 0) {
                if (joints[position].length != 1 || joints[position][0] != HEAD) {
                    return false;
                }
            } else if (Arrays.stream(joints[position]).anyMatch(joint -> joint == HEAD)) {
                return false;
            }
        }
        // Writes happen only after every check passes, so a false return leaves the joint table
        // unchanged.
        for (int position = 0; position < replacement.length; position++) {
            if (replacement[position] >= 0) {
                joints[position][0] = replacement[position];
            }
        }
        return true;
    }

    /**
     * An invisible part counts as empty even if its children have cubes; a skipDraw part's own
     * cubes are ignored but its children are still searched.
     */
    private static boolean hasGeometry(ModelPart part) {
        if (!part.visible) {
            return false;
        }
        if (!part.skipDraw && !RpgArmorModelCopies.cubes(part).isEmpty()) {
            return true;
        }
        return RpgArmorModelCopies.children(part).values().stream()
                .anyMatch(RigidArmorDetails::hasGeometry);
    }

    /**
     * Returns a pruned copy that keeps only the matching parts and the ancestors leading to them,
     * or null when the part is invisible or nothing below it matches. The originals, not the
     * copies, are added to selected so tryBake can hide them.
     */
    private static ModelPart branch(ModelPart part, String path, List<Target> targets, List<ModelPart> selected) {
        if (!part.visible) {
            return null;
        }

        Map<String, ModelPart> kept = new LinkedHashMap<>();
        for (Map.Entry<String, ModelPart> entry : RpgArmorModelCopies.children(part).entrySet()) {
            ModelPart child = branch(entry.getValue(), entry.getKey(), targets, selected);
            if (child != null) {
                kept.put(entry.getKey(), child);
            }
        }

        boolean match = targets.stream().anyMatch(target -> target.path.equals(path) && target.matches(part));
        if (match) {
            selected.add(part);
        }
        if (!match && kept.isEmpty()) {
            return null;
        }

        PartPose pose = part.getInitialPose();
        // Ancestors carry no cubes, only their pose and scale, so grafted cubes keep their
        // original placement.
        ModelPart result = new ModelPart(match ? RpgArmorModelCopies.cubes(part) : List.of(), kept);
        result.setInitialPose(pose);
        result.loadPose(pose);
        result.xScale = part.xScale;
        result.yScale = part.yScale;
        result.zScale = part.zScale;
        return result;
    }

    /**
     * Absolute tolerance; e.g. 5.0001 against 5.0 matches, 5.001 does not.
     */
    private static boolean close(float left, float right) {
        return Math.abs(left - right) < 2.0E-4F;
    }
}
