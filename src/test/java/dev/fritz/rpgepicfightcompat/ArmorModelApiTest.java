/*
 * Drives Epic Fight's WearableItemLayer over a player wearing CHEST, whose renderer is an Armor
 * Model API model. Every buffer the layer asks for is collected into a LinkedHashMap keyed by
 * render type, so the tests can check which types were drawn, in what order, and with which
 * vertices. Pose j translates by 100 j along z, and joints() reads each vertex's joint back from
 * its z. Before each test, a fresh client is started, the bridge's mesh cache is invalidated and a
 * one-cube chest model is registered.
 */
package dev.fritz.rpgepicfightcompat;

import static net.minecraft.resources.ResourceLocation.parse;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;
import net.rpg_foundation.armor_api.client.ArmorRenderers;
import net.rpg_foundation.armor_api.client.GeoModelCache;
import net.rpg_foundation.armor_api.client.model.GeoArmorModel;
import net.spell_engine.api.effect.EntityTints;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;
import yesman.epicfight.client.renderer.patched.layer.WearableItemLayer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Job 2 and job 1's reload: Armor Model API armor drawn by Epic Fight's layer through both client mixins. */
class ArmorModelApiTest {
    static final ArmorItem CHEST = BuiltInRegistries.ITEM.register(parse("paladins:test_armor_chest"), new ArmorItem(EquipmentSlot.CHEST));
    static final RenderType API_TYPE = RenderType.armorCutoutNoCull(parse("paladins:textures/armor/test.png"));
    /**
     * Twenty poses, so joints 0 to 19 can be bound.
     */
    static final OpenMatrix4f[] POSES = new OpenMatrix4f[20];
    static final WearableItemLayer LAYER;

    static {
        // Joint j is posed 100 j blocks along z, so a drawn vertex tells the joint it is bound to.
        Arrays.setAll(POSES, joint -> (OpenMatrix4f) new OpenMatrix4f().translation(0.0F, 0.0F, 100.0F * joint));
        // A humanoid with one body cube serves as both models handed to the layer.
        HumanoidModel<?> vanilla = new HumanoidModel<>(StandInLauncher.humanoid(Map.of("body", part(cubes(1)))));
        LAYER = new WearableItemLayer(vanilla, vanilla);
    }

    StandInLauncher client;

    /**
     * Every cube is the same 8 by 12 by 4 box. The tests count one cube as 36 drawn vertices: 6
     * faces, 2 triangles each, 3 vertices per triangle.
     */
    static List<ModelPart.Cube> cubes(int count) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        while (cubes.size() < count) {
            cubes.add(new ModelPart.Cube(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F));
        }
        return cubes;
    }

    static ModelPart part(List<ModelPart.Cube> cubes) {
        return new ModelPart(cubes, Map.of());
    }

    /**
     * Registering replaces CHEST's renderer. The model is returned so a test can register it again
     * later.
     */
    static GeoArmorModel chestModel(RenderType type, Map<String, ModelPart> bodyChildren) {
        GeoArmorModel model = new GeoArmorModel(StandInLauncher.humanoid(Map.of("body", new ModelPart(List.of(), bodyChildren))), type);
        ArmorRenderers.register(CHEST, model);
        return model;
    }

    static RenderType epicFightsOwn(ArmorItem armor) {
        return EpicFightRenderTypes.getTriangulated(RenderType.armorCutoutNoCull(BuiltInRegistries.ITEM.getKey(armor)));
    }

    /**
     * A new player each call, so no equipment carries over between frames. Each requested type
     * gets a BufferBuilder in that type's own mode, and first person is off.
     */
    static Map<RenderType, BufferBuilder> frame(ItemStack stack, EquipmentSlot slot, Armature armature) {
        Player player = new Player();
        player.setItemSlot(slot, stack);
        Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        LAYER.renderLayer(new PlayerPatch<>(player), new PoseStack(),
                type -> buffers.computeIfAbsent(type, key -> new BufferBuilder(key.mode())), 0xF000F0, armature, POSES, false);
        return buffers;
    }

    static Set<Integer> joints(BufferBuilder buffer) {
        // A vertex on joint 8 sits near z = 800, so 800 / 100 rounds to 8, as long as the cube's
        // own offset stays under 50.
        return buffer.vertices.stream().map(vertex -> Math.round(vertex[2] / 100.0F)).collect(Collectors.toSet());
    }

    static int chestVertices() {
        // get returns null if the triangulated API type was never requested, and reading vertices
        // from it then throws.
        return frame(new ItemStack(CHEST), EquipmentSlot.CHEST, new Armature()).get(EpicFightRenderTypes.getTriangulated(API_TYPE)).vertices.size();
    }

    @BeforeEach
    void startTheClient() throws Exception {
        this.client = new StandInLauncher(Dist.CLIENT);
        // Clearing the cache here means every cachedMeshCount below counts only this test's
        // frames.
        RpgArmorApiBridge.invalidate();
        chestModel(API_TYPE, Map.of("bipedBody", part(cubes(1))));
    }

    @Test
    void aFrameDrawsTheChestThroughTheBridgeCachesItsMeshAndAReloadDropsIt() throws Exception {
        List<ModelPart.Cube> plate = cubes(1);
        chestModel(API_TYPE, Map.of("bipedBody", part(plate)));

        // With the true flag, the stack's frame also requests the glint type asserted below. The
        // plain stacks elsewhere do not.
        Map<RenderType, BufferBuilder> buffers = frame(new ItemStack(CHEST, true), EquipmentSlot.CHEST, new Armature());

        RenderType triangles = EpicFightRenderTypes.getTriangulated(API_TYPE);
        // Epic Fight's own chest is not drawn, and the glint comes after the armor.
        assertEquals(List.of(triangles, EpicFightRenderTypes.getTriangulated(RenderType.armorEntityGlint())), List.copyOf(buffers.keySet()));
        BufferBuilder armor = buffers.get(triangles);
        assertEquals(VertexFormat.Mode.TRIANGLES, armor.mode);
        assertEquals(36, armor.vertices.size());
        // The body cube is bound to joint 8 alone.
        assertEquals(Set.of(8), joints(armor));
        // The glint buffer receives the same 36 vertices as the armor.
        assertEquals(36, buffers.values().stream().skip(1).findFirst().orElseThrow().vertices.size());
        assertEquals(1, RpgArmorApiBridge.cachedMeshCount());

        // The next frame draws the cached mesh, not one baked from the changed model.
        plate.addAll(cubes(1));
        assertEquals(36, chestVertices());
        assertEquals(1, RpgArmorApiBridge.cachedMeshCount());

        // The reload runs off the test thread. The count still reads 1 after join, and it drops to
        // 0 only once RenderSystem.replayQueue runs the calls queued with recordRenderCall.
        Thread reload = new Thread(this.client::reloadResources);
        reload.start();
        reload.join();
        assertEquals(1, RpgArmorApiBridge.cachedMeshCount());
        RenderSystem.replayQueue();
        assertEquals(0, RpgArmorApiBridge.cachedMeshCount());
    }

    @Test
    void armorWithoutARendererInTheWrongSlotOrWithoutArmatureIsLeftToEpicFight() {
        ArmorItem plain = BuiltInRegistries.ITEM.register(parse("paladins:plain_armor_chest"), new ArmorItem(EquipmentSlot.CHEST));
        // Three cases fall back. An item with no registered renderer gets Epic Fight's own type.
        // CHEST in the head slot draws nothing at all. A null armature gets Epic Fight's own type
        // again.
        assertEquals(Set.of(epicFightsOwn(plain)), frame(new ItemStack(plain), EquipmentSlot.CHEST, new Armature()).keySet());
        assertEquals(Set.of(), frame(new ItemStack(CHEST), EquipmentSlot.HEAD, new Armature()).keySet());
        assertEquals(Set.of(epicFightsOwn(CHEST)), frame(new ItemStack(CHEST), EquipmentSlot.CHEST, null).keySet());
    }

    @Test
    void anUnsupportedMaterialFailsOnceInTheLogFallsBackAndReplaysNoGlint() {
        // A translucent type in QUADS mode is expected to be refused by the bridge.
        chestModel(new RenderType("entity_translucent", VertexFormat.Mode.QUADS), Map.of("bipedBody", part(cubes(1))));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stderr is captured to count the bridge's message, and it is restored in finally even
        // when an assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            // Both frames must fall back to Epic Fight's type alone. Even with the true flag, no
            // glint buffer is requested.
            for (int frame = 0; frame < 2; frame++) {
                assertEquals(Set.of(epicFightsOwn(CHEST)), frame(new ItemStack(CHEST, true), EquipmentSlot.CHEST, new Armature()).keySet());
            }
        } finally {
            System.setErr(err);
        }
        // A limit of -1 keeps trailing empty strings, so occurrences equal length minus 1. One
        // message at the end splits into two pieces and counts as 1.
        assertEquals(1, log.toString().split("Cannot render Armor Model API item", -1).length - 1);
    }

    @Test
    void pastTheLimitTheLeastRecentlyUsedMeshGoesFirst() {
        List<List<ModelPart.Cube>> plates = new ArrayList<>();
        List<GeoArmorModel> models = new ArrayList<>();
        // 257 distinct models, numbered 0 to 256.
        for (int model = 0; model <= 256; model++) {
            plates.add(cubes(1));
            models.add(chestModel(API_TYPE, Map.of("bipedBody", part(plates.get(model)))));
        }
        // Models 0 to 255, then model 0 again, then model 256.
        for (int model = 0; model < 256; model++) {
            ArmorRenderers.register(CHEST, models.get(model));
            chestVertices();
        }
        ArmorRenderers.register(CHEST, models.get(0));
        chestVertices();
        ArmorRenderers.register(CHEST, models.get(256));
        chestVertices();
        // 257 distinct meshes were baked, and only 256 are kept. Model 0 was drawn again just
        // before model 256, so model 1 was the least recently used and was evicted.
        assertEquals(256, RpgArmorApiBridge.cachedMeshCount());

        plates.get(0).addAll(cubes(1));
        plates.get(1).addAll(cubes(1));
        ArmorRenderers.register(CHEST, models.get(1));
        // Model 1 was evicted, so it is baked anew from its two cubes: 72.
        assertEquals(72, chestVertices());
        ArmorRenderers.register(CHEST, models.get(0));
        // Model 0 is still cached, so its added cube is not drawn: 36.
        assertEquals(36, chestVertices());
    }

    @Test
    void hidingAPartOrANewApiGenerationBakesTheMeshAnew() {
        List<ModelPart.Cube> plate = cubes(1);
        ModelPart cape = part(cubes(2));
        chestModel(API_TYPE, Map.of("bipedBody", part(plate), "cape", cape));
        // The plate's one cube and the cape's two cubes make 3 × 36 = 108.
        assertEquals(108, chestVertices());

        plate.addAll(cubes(1));
        cape.visible = false;
        // Hiding the cape forces a rebake. That rebake also picks up the plate's second cube: 2 ×
        // 36 = 72.
        assertEquals(72, chestVertices());

        plate.addAll(cubes(1));
        GeoModelCache.reload();
        // After GeoModelCache.reload, the plate's three cubes are baked and the hidden cape stays
        // out: 108.
        assertEquals(108, chestVertices());
    }

    @Test
    void theSpellEngineTintReachesTheDrawnColour() {
        // Read as ARGB, 0x80FF0000 is alpha 128 with red 255. The assertion below expects vertex
        // slots 3 to 6 to hold 255, 0, 0 and 128.
        EntityTints.Current.set(0x80FF0000);
        try {
            BufferBuilder armor = frame(new ItemStack(CHEST), EquipmentSlot.CHEST, new Armature()).get(EpicFightRenderTypes.getTriangulated(API_TYPE));
            assertArrayEquals(new float[] {255.0F, 0.0F, 0.0F, 128.0F}, Arrays.copyOfRange(armor.vertices.get(0), 3, 7));
        } finally {
            // Reset in finally so the tint cannot leak into a later test.
            EntityTints.Current.set(-1);
        }
    }
}
