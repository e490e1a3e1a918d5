/*
 * Renders armor items handled by a reflectively loaded armor API through Epic Fight's skinned-mesh
 * pipeline. renderIfCompatible validates the stack, stores a per-thread Frame (slot, arms-only
 * flag, armature, poses, cache generation, item id) and invokes the API's static render method.
 * renderModel only acts while such a Frame is set on the calling thread, so it works as a callback
 * during that render call: it bakes or reuses a SkinnedMesh for the humanoid model and draws it
 * posed with the Frame's armature. Baked meshes sit in an access-ordered cache keyed by model
 * identity, slot, visibility fingerprint and generation, capped at 256 entries and emptied when
 * the API generation changes or invalidate runs.
 */
package dev.fritz.rpgepicfightcompat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

import yesman.epicfight.api.client.model.Mesh;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.VanillaModelTransformer;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;

public final class RpgArmorApiBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Upper bound on MESHES; evictOldestMeshes destroys the least recently used entries beyond it.
     */
    private static final int MAX_CACHED_MESHES = 256;
    /**
     * Context set by renderIfCompatible for the duration of the API render call; renderModel
     * returns false whenever it is absent.
     */
    private static final ThreadLocal<Frame> FRAME = new ThreadLocal<>();
    /**
     * TRUE only while bakeCpuMesh runs on this thread, which lets ownsCpuMeshBake report whether
     * the current transform is this class's own CPU bake.
     */
    private static final ThreadLocal<Boolean> CPU_BAKE = new ThreadLocal<>();
    /**
     * Access order true makes iteration run from least to most recently used, and MESHES.get
     * counts as an access, so eviction from the iterator's front removes the entries looked up
     * longest ago.
     */
    private static final LinkedHashMap<MeshKey, SkinnedMesh> MESHES = new LinkedHashMap<>(16, 0.75F, true);

    /**
     * Null when the API classes are absent or their methods don't match; isAvailable then reports
     * false and both render entry points return false.
     */
    private static final Sdk SDK = Sdk.load();
    /**
     * Null unless the optional tint class and its static apply(int) method resolve.
     */
    private static final Method ENTITY_TINT = optionalTintMethod();

    /**
     * Last API generation seen; starting at MIN_VALUE makes the first render with any other
     * generation clear the cache and record the real value.
     */
    private static int meshGeneration = Integer.MIN_VALUE;
    /**
     * Each flag limits its log to one message; invalidate resets only the render flag, while the
     * tint flag stays set for the class's lifetime.
     */
    private static boolean reportedRenderFailure;
    private static boolean reportedTintFailure;

    private RpgArmorApiBridge() {
    }

    /**
     * Returns true only when the API drew the stack; false tells the caller to use its normal
     * armor path. The slot must equal the armor item's own slot, and armature and poses must be
     * non-null because renderModel hands them to drawPosed.
     */
    public static boolean renderIfCompatible(
            ItemStack stack,
            LivingEntity entity,
            EquipmentSlot slot,
            HumanoidModel<?> contextModel,
            PoseStack matrices,
            MultiBufferSource buffers,
            int light,
            Armature armature,
            OpenMatrix4f[] poses,
            boolean armsOnly
    ) {
        if (SDK == null || stack.isEmpty() || !(stack.getItem() instanceof ArmorItem armorItem)
                || armorItem.getEquipmentSlot() != slot || armature == null || poses == null) {
            return false;
        }

        // The outer Frame is saved so a nested call on the same thread gets it back in finally
        // instead of losing it.
        Frame previous = FRAME.get();
        // Every buffer the API requests is redirected to Epic Fight's triangulated variant of that
        // render type; the second argument tests for the armor entity glint render type.
        try (var passes = new DeferredArmorGlint<RenderType>(type -> triangleBuffer(buffers, type), type -> type == RenderType.armorEntityGlint())) {
            // Checked inside the try so a reflective failure here is also logged once and turned
            // into false.
            if (!SDK.hasRenderer(stack)) {
                return false;
            }

            int generation = (int) SDK.generation.invoke(null);
            // A changed generation means earlier bakes may be stale; they are destroyed here, and
            // because the generation is also part of MeshKey, old keys could not match anyway.
            if (meshGeneration != generation) {
                clearMeshes();
                meshGeneration = generation;
            }

            FRAME.set(new Frame(slot, armsOnly, armature, poses, generation, BuiltInRegistries.ITEM.getKey(stack.getItem())));
            // The API receives the deferring wrapper instead of buffers, so all its vertices pass
            // through triangleBuffer; a null or non-Boolean result counts as not rendered.
            boolean rendered = Boolean.TRUE.equals(SDK.render.invoke(
                    null,
                    matrices,
                    (MultiBufferSource) passes::getBuffer,
                    stack,
                    entity,
                    slot,
                    light,
                    contextModel
            ));
            // Replay the deferred glint passes only once the armor itself was drawn.
            if (rendered) {
                passes.replay();
            }
            return rendered;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Logged once per invalidate cycle; InvocationTargetException is unwrapped so the log
            // shows the API's own exception rather than the reflective wrapper.
            if (!reportedRenderFailure) {
                reportedRenderFailure = true;
                Throwable cause = exception instanceof InvocationTargetException invocation
                        ? invocation.getCause() : exception;
                LOGGER.error("Cannot render Armor Model API item {} with Epic Fight; using its armor fallback",
                        BuiltInRegistries.ITEM.getKey(stack.getItem()), cause);
            }
            return false;
        } finally {
            // remove rather than set(null) leaves no entry on the thread when there was none
            // before.
            if (previous == null) {
                FRAME.remove();
            } else {
                FRAME.set(previous);
            }
        }
    }

    /**
     * Returns false, letting the model draw normally, unless a Frame is active on this thread and
     * the model is both an instance of the API's model class and a HumanoidModel.
     */
    public static boolean renderModel(
            Object model,
            PoseStack matrices,
            VertexConsumer consumer,
            int light,
            int overlay,
            int packedColor
    ) {
        Frame frame = FRAME.get();
        if (frame == null || SDK == null || !SDK.modelClass.isInstance(model)
                || !(model instanceof HumanoidModel<?> humanoidModel)) {
            return false;
        }

        // The fingerprint covers effective visibility, skipDraw and scale of every part, so one
        // model instance with different hidden parts gets separate meshes.
        long visibility = RpgArmorModelCopies.visibilityFingerprint(humanoidModel, frame.armsOnly);
        MeshKey key = new MeshKey(humanoidModel, frame.slot, frame.armsOnly, visibility, frame.generation);
        SkinnedMesh mesh = MESHES.get(key);
        if (mesh == null) {
            // Bake a neutral copy once per model, slot and visibility state.
            HumanoidModel<?> copy = RpgArmorModelCopies.neutralCopy(humanoidModel, frame.armsOnly);
            // A rigid bake for the item's kind is tried first; only when it returns null is the
            // generic CPU transform used.
            mesh = RigidArmorDetails.tryBake(copy, RigidArmorDetails.Kind.forItem(frame.item, frame.slot, frame.armsOnly));
            if (mesh == null) {
                mesh = bakeCpuMesh(copy);
            }
            MESHES.put(key, mesh);
            // Runs after the insert, so at 257 entries it destroys the single least recently used
            // mesh, never the fresh entry at the tail.
            evictOldestMeshes();
        }
        mesh.initialize();

        int color = applyEntityTint(packedColor);
        // The color is packed ARGB with alpha in the top byte: 0x80FF4020 yields r 1.0, g 64/255 ≈
        // 0.251, b 32/255 ≈ 0.125, a 128/255 ≈ 0.502.
        mesh.drawPosed(
                matrices,
                consumer,
                Mesh.DrawingFunction.NEW_ENTITY,
                light,
                ((color >>> 16) & 0xFF) / 255.0F,
                ((color >>> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F,
                ((color >>> 24) & 0xFF) / 255.0F,
                overlay,
                frame.armature,
                frame.poses
        );
        return true;
    }

    /**
     * Off the render thread it only queues itself with recordRenderCall; on it, it destroys every
     * mesh, resets the generation so the next render records it anew, and re-enables the one-time
     * render error log.
     */
    public static void invalidate() {
        if (!RenderSystem.isOnRenderThread()) {
            // Cached meshes are destroyed on the render thread only.
            RenderSystem.recordRenderCall(RpgArmorApiBridge::invalidate);
            return;
        }
        clearMeshes();
        meshGeneration = Integer.MIN_VALUE;
        reportedRenderFailure = false;
    }

    public static boolean isAvailable() {
        return SDK != null;
    }

    public static int cachedMeshCount() {
        return MESHES.size();
    }

    /**
     * Any triangulated type not in TRIANGLES mode throws; renderIfCompatible catches that as a
     * RuntimeException and turns it into a logged fallback.
     */
    private static VertexConsumer triangleBuffer(MultiBufferSource buffers, RenderType nativeType) {
        RenderType triangles = EpicFightRenderTypes.getTriangulated(nativeType);
        if (triangles.mode() != VertexFormat.Mode.TRIANGLES) {
            throw new IllegalStateException("Unsupported native armor material: " + nativeType);
        }
        return buffers.getBuffer(triangles);
    }

    /**
     * The previous flag is restored rather than cleared, so a nested bake does not unmark an outer
     * one still running.
     */
    public static SkinnedMesh bakeCpuMesh(HumanoidModel<?> copy) {
        Boolean previous = CPU_BAKE.get();
        CPU_BAKE.set(Boolean.TRUE);
        try {
            return new VanillaModelTransformer().transformArmorModel(copy);
        } finally {
            if (previous == null) {
                CPU_BAKE.remove();
            } else {
                CPU_BAKE.set(previous);
            }
        }
    }

    public static boolean ownsCpuMeshBake() {
        return Boolean.TRUE.equals(CPU_BAKE.get());
    }

    private static void clearMeshes() {
        // Meshes are destroyed before the map is emptied, since once removed they are no longer
        // reachable for destroy.
        MESHES.values().forEach(SkinnedMesh::destroy);
        MESHES.clear();
    }

    private static void evictOldestMeshes() {
        Iterator<Map.Entry<MeshKey, SkinnedMesh>> entries = MESHES.entrySet().iterator();
        // Stops as soon as the size is back at the cap or the iterator runs out.
        while (MESHES.size() > MAX_CACHED_MESHES && entries.hasNext()) {
            Map.Entry<MeshKey, SkinnedMesh> entry = entries.next();
            entry.getValue().destroy();
            entries.remove();
        }
    }

    /**
     * Returns the color unchanged when the tint method is missing or its call throws a reflective
     * or linkage error, warning only on the first failure.
     */
    private static int applyEntityTint(int color) {
        if (ENTITY_TINT != null) {
            try {
                return (int) ENTITY_TINT.invoke(null, color);
            } catch (ReflectiveOperationException | LinkageError exception) {
                if (!reportedTintFailure) {
                    reportedTintFailure = true;
                    LOGGER.warn("Cannot apply the optional Spell Engine armor tint", exception);
                }
            }
        }
        return color;
    }

    /**
     * Looks the class up without initializing it; any missing class or method yields null, which
     * disables tinting.
     */
    private static Method optionalTintMethod() {
        try {
            Class<?> current = Class.forName(
                    "net.spell_engine.api.effect.EntityTints$Current",
                    false,
                    RpgArmorApiBridge.class.getClassLoader()
            );
            return current.getMethod("apply", int.class);
        } catch (ReflectiveOperationException | LinkageError exception) {
            return null;
        }
    }

    /**
     * Context handed from renderIfCompatible to renderModel; item, slot and armsOnly choose the
     * rigid bake kind, and generation goes into the mesh key.
     */
    private record Frame(EquipmentSlot slot, boolean armsOnly, Armature armature, OpenMatrix4f[] poses, int generation,
                         ResourceLocation item) {
    }

    /**
     * Compares the model by identity, not equals, so distinct model instances never share a mesh;
     * hashCode uses identityHashCode to stay consistent with that.
     */
    private static final class MeshKey {
        private final HumanoidModel<?> model;
        private final EquipmentSlot slot;
        private final boolean armsOnly;
        private final long visibility;
        private final int generation;

        private MeshKey(HumanoidModel<?> model, EquipmentSlot slot, boolean armsOnly, long visibility, int generation) {
            this.model = model;
            this.slot = slot;
            this.armsOnly = armsOnly;
            this.visibility = visibility;
            this.generation = generation;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof MeshKey key
                    && model == key.model
                    && slot == key.slot
                    && armsOnly == key.armsOnly
                    && visibility == key.visibility
                    && generation == key.generation;
        }

        @Override
        public int hashCode() {
            int hash = System.identityHashCode(model);
            hash = 31 * hash + slot.hashCode();
            hash = 31 * hash + Boolean.hashCode(armsOnly);
            hash = 31 * hash + Long.hashCode(visibility);
            return 31 * hash + generation;
        }
    }

    private static final class Sdk {
        private final Class<?> modelClass;
        private final Method getRenderer;
        private final Method render;
        private final Method generation;
        private final Method overrides;
        private final Method takesOver;

        private Sdk(Class<?> modelClass, Method getRenderer, Method render, Method generation,
                    Method overrides, Method takesOver) {
            this.modelClass = modelClass;
            this.getRenderer = getRenderer;
            this.render = render;
            this.generation = generation;
            this.overrides = overrides;
            this.takesOver = takesOver;
        }
        /**
         * True when a per-item renderer is registered, or when the optional override lookup exists
         * and takesOver on its result returns TRUE; && binds tighter than ||, so the override path
         * is skipped when either method is null.
         */
        private boolean hasRenderer(ItemStack stack) throws ReflectiveOperationException {
            return getRenderer.invoke(null, stack.getItem()) != null
                    || overrides != null && takesOver != null
                    && Boolean.TRUE.equals(takesOver.invoke(overrides.invoke(null, stack)));
        }

        /**
         * Classes are resolved without initialization; a missing required class returns null
         * quietly, while any other reflective or linkage error is warned about and also returns
         * null.
         */
        private static Sdk load() {
            ClassLoader loader = RpgArmorApiBridge.class.getClassLoader();
            try {
                Class<?> renderers = Class.forName("net.rpg_foundation.armor_api.client.ArmorRenderers", false, loader);
                Class<?> dispatcher = Class.forName(
                        "net.rpg_foundation.armor_api.client.ArmorRenderDispatcher",
                        false,
                        loader
                );
                Class<?> cache = Class.forName("net.rpg_foundation.armor_api.client.GeoModelCache", false, loader);
                Class<?> model = Class.forName(
                        "net.rpg_foundation.armor_api.client.model.GeoArmorModel",
                        false,
                        loader
                );
                Method overrides = null;
                Method takesOver = null;
                try {
                    Class<?> overrideClass = Class.forName(
                            "net.rpg_foundation.armor_api.client.ArmorOverrides", false, loader);
                    overrides = overrideClass.getMethod("of", ItemStack.class);
                    takesOver = overrideClass.getMethod("takesOver");
                } catch (ClassNotFoundException | NoSuchMethodException missing) {
                    // ArmorOverrides is optional; item renderers alone are used without it.
                }
                return new Sdk(
                        model,
                        renderers.getMethod("get", Item.class),
                        dispatcher.getMethod(
                                "render",
                                PoseStack.class,
                                MultiBufferSource.class,
                                ItemStack.class,
                                LivingEntity.class,
                                EquipmentSlot.class,
                                int.class,
                                HumanoidModel.class
                        ),
                        cache.getMethod("generation"),
                        overrides,
                        takesOver
                );
            } catch (ClassNotFoundException expected) {
                return null;
            } catch (ReflectiveOperationException | LinkageError exception) {
                LOGGER.warn("Unsupported Armor Model API rendering contract", exception);
                return null;
            }
        }
    }
}
