/* Stand-in for the Armor Model API's ArmorRenderDispatcher: shows the parts of the item's model for the slot, draws it
 * into the buffer of its render type and, for a foil stack, again in the armor glint pass. */
package net.rpg_foundation.armor_api.client;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.rpg_foundation.armor_api.client.model.GeoArmorModel;

public final class ArmorRenderDispatcher {
    private ArmorRenderDispatcher() {
    }

    /** Returns whether the API drew the stack. */
    public static boolean render(PoseStack poseStack, MultiBufferSource buffers, ItemStack stack, LivingEntity entity,
                                 EquipmentSlot slot, int light, HumanoidModel<?> contextModel) {
        GeoArmorModel model = ArmorRenderers.get(stack.getItem());
        if (model == null) {
            return false;
        }
        List<ModelPart> shown = switch (slot) {
            case HEAD -> List.of(model.head, model.hat);
            case CHEST -> List.of(model.body, model.rightArm, model.leftArm);
            case LEGS -> List.of(model.body, model.rightLeg, model.leftLeg);
            default -> List.of(model.rightLeg, model.leftLeg);
        };
        shown.forEach(part -> part.visible = true);
        model.renderToBuffer(poseStack, buffers.getBuffer(model.renderType), light, 0, -1);
        if (stack.hasFoil()) {
            model.renderToBuffer(poseStack, buffers.getBuffer(RenderType.armorEntityGlint()), light, 0, -1);
        }
        return true;
    }
}
