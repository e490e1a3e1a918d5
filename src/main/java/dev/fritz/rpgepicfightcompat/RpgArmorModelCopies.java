/*
 * Builds a detached copy of a humanoid model's seven root parts with their whole child tree, plus
 * a 64-bit hash of the same visibility-related state, which RpgArmorApiBridge uses to key baked
 * meshes. Both walks share one rule: a part counts as visible only if it and every ancestor are
 * visible, and with armsOnly set only the two arm roots start visible. Cube and child collections
 * are read through reflective access to ModelPart's private fields.
 */
package dev.fritz.rpgepicfightcompat;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

/**
 * Creates a neutral vanilla-layout copy of a humanoid armor model with its effective part
 * visibility, and fingerprints that visibility state.
 */
public final class RpgArmorModelCopies {
    /**
     * Resolved when the class loads; a missing field throws IllegalStateException from the static
     * initializer.
     */
    private static final Field CUBES = field("cubes");
    private static final Field CHILDREN = field("children");
    /**
     * Seed and multiplier for the xor-then-multiply step in mix.
     */
    private static final long HASH_SEED = 0xcbf29ce484222325L;
    private static final long HASH_MULTIPLIER = 0x100000001b3L;

    private RpgArmorModelCopies() {
    }

    /**
     * The new root has no cubes and keys the seven parts by the names HumanoidModel's constructor
     * looks up, so a source's own root layout does not matter.
     */
    public static HumanoidModel<LivingEntity> neutralCopy(HumanoidModel<?> source, boolean armsOnly) {
        Map<String, ModelPart> roots = new LinkedHashMap<>();
        roots.put("head", copy(source.head, "head", !armsOnly));
        roots.put("hat", copy(source.hat, "hat", !armsOnly));
        roots.put("body", copy(source.body, "body", !armsOnly));
        roots.put("right_arm", copy(source.rightArm, "right_arm", true));
        roots.put("left_arm", copy(source.leftArm, "left_arm", true));
        roots.put("right_leg", copy(source.rightLeg, "right_leg", !armsOnly));
        roots.put("left_leg", copy(source.leftLeg, "left_leg", !armsOnly));
        return new HumanoidModel<>(new ModelPart(List.of(), roots));
    }

    /**
     * Uses the same part order and armsOnly rule as neutralCopy, so the hash follows exactly the
     * state the copy would carry.
     */
    public static long visibilityFingerprint(HumanoidModel<?> source, boolean armsOnly) {
        long hash = HASH_SEED;
        hash = fingerprint(hash, source.head, !armsOnly);
        hash = fingerprint(hash, source.hat, !armsOnly);
        hash = fingerprint(hash, source.body, !armsOnly);
        hash = fingerprint(hash, source.rightArm, true);
        hash = fingerprint(hash, source.leftArm, true);
        hash = fingerprint(hash, source.rightLeg, !armsOnly);
        return fingerprint(hash, source.leftLeg, !armsOnly);
    }

    private static ModelPart copy(ModelPart source, String path, boolean parentVisible) {
        boolean visible = parentVisible && source.visible;
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (Map.Entry<String, ModelPart> child : children(source).entrySet()) {
            // The child's name length is prefixed, e.g. child "plate" under "body" becomes
            // "body/5:plate", so names containing slashes cannot produce colliding paths.
            String childPath = path + "/" + child.getKey().length() + ":" + child.getKey();
            children.put(childPath, copy(child.getValue(), childPath, visible));
        }
        ModelPart result = new ModelPart(cubes(source), children);
        // Put the copy into its rest pose so no current animation rotation is baked into the mesh.
        PartPose restPose = source.getInitialPose();
        result.setInitialPose(restPose);
        result.loadPose(restPose);
        // Scale, effective visibility and skipDraw are carried over, the same fields the
        // fingerprint hashes.
        result.xScale = source.xScale;
        result.yScale = source.yScale;
        result.zScale = source.zScale;
        result.visible = visible;
        result.skipDraw = source.skipDraw;
        return result;
    }

    /**
     * Mixes in effective visibility, skipDraw and the raw scale bits, then each child's name hash
     * and subtree, then the child count; poses are not hashed because copy resets every part to
     * its rest pose.
     */
    private static long fingerprint(long hash, ModelPart part, boolean parentVisible) {
        boolean visible = parentVisible && part.visible;
        hash = mix(hash, visible ? 1 : 0);
        hash = mix(hash, part.skipDraw ? 1 : 0);
        hash = mix(hash, Float.floatToIntBits(part.xScale));
        hash = mix(hash, Float.floatToIntBits(part.yScale));
        hash = mix(hash, Float.floatToIntBits(part.zScale));
        for (Map.Entry<String, ModelPart> child : children(part).entrySet()) {
            hash = mix(hash, child.getKey().hashCode());
            hash = fingerprint(hash, child.getValue(), visible);
        }
        return mix(hash, children(part).size());
    }

    /**
     * The int is widened unsigned before the xor, so -1 mixes in as 0xFFFFFFFF rather than as a
     * sign-extended long of all ones.
     */
    private static long mix(long hash, int value) {
        return (hash ^ Integer.toUnsignedLong(value)) * HASH_MULTIPLIER;
    }

    private static Field field(String name) {
        try {
            Field field = ModelPart.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot access the 1.21.1 ModelPart " + name, exception);
        }
    }

    @SuppressWarnings("unchecked")
    static List<ModelPart.Cube> cubes(ModelPart part) {
        try {
            return (List<ModelPart.Cube>) CUBES.get(part);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Cannot read armor model cubes", exception);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, ModelPart> children(ModelPart part) {
        try {
            return (Map<String, ModelPart>) CHILDREN.get(part);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Cannot read armor model children", exception);
        }
    }
}
