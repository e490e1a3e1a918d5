/* Stand-in for the Armor Model API's GeoArmorModel: a humanoid armor model drawn in its own armor render type. */
package net.rpg_foundation.armor_api.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class GeoArmorModel extends HumanoidModel<LivingEntity> {
    public final RenderType renderType;

    public GeoArmorModel(ModelPart root, RenderType renderType) {
        super(root);
        this.renderType = renderType;
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        for (ModelPart part : List.of(this.head, this.hat, this.body, this.rightArm, this.leftArm, this.rightLeg, this.leftLeg)) {
            part.render(poseStack, consumer, light, overlay, color);
        }
    }
}
