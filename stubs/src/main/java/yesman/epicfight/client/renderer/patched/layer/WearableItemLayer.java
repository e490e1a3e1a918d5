/* Stand-in for Epic Fight's armor layer: for each armor slot, the vanilla armor model of the slot is baked with
 * VanillaModelTransformer and drawn posed by the armature in the triangle form of the armor's render type. */
package yesman.epicfight.client.renderer.patched.layer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.client.model.Mesh;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.VanillaModelTransformer;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class WearableItemLayer {
    private final HumanoidModel<?> innerModel;
    private final HumanoidModel<?> outerModel;

    /** The vanilla armor models: the inner one for the legs slot, the outer one for the others. */
    public WearableItemLayer(HumanoidModel<?> innerModel, HumanoidModel<?> outerModel) {
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    /** firstPerson is true when only the arms are in view. */
    public void renderLayer(LivingEntityPatch<?> patch, PoseStack poseStack, MultiBufferSource buffers, int light,
                            Armature armature, OpenMatrix4f[] poses, boolean firstPerson) {
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            this.renderArmor(patch, patch.getOriginal().getItemBySlot(slot), slot, slot == EquipmentSlot.LEGS ? this.innerModel : this.outerModel,
                    poseStack, buffers, light, armature, poses, firstPerson);
        }
    }

    private void renderArmor(LivingEntityPatch<?> patch, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> model, PoseStack poseStack,
                             MultiBufferSource buffers, int light, Armature armature, OpenMatrix4f[] poses, boolean firstPerson) {
        if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) {
            return;
        }
        SkinnedMesh mesh = new VanillaModelTransformer().transformArmorModel(model);
        mesh.initialize();
        RenderType type = RenderType.armorCutoutNoCull(BuiltInRegistries.ITEM.getKey(armor));
        mesh.drawPosed(poseStack, buffers.getBuffer(EpicFightRenderTypes.getTriangulated(type)), Mesh.DrawingFunction.NEW_ENTITY,
                light, 1.0F, 1.0F, 1.0F, 1.0F, 0, armature, poses);
        mesh.destroy();
    }
}
