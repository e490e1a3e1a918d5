/*
 * Sends every draw of an Armor Model API model to RpgArmorApiBridge.renderModel, which draws it as a posed Epic Fight
 * mesh while the bridge renders that armor; the model's own draw runs only when the bridge declines. The API is
 * optional, so the target may be absent.
 */
package dev.fritz.rpgepicfightcompat.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.fritz.rpgepicfightcompat.RpgArmorApiBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.rpg_foundation.armor_api.client.model.GeoArmorModel", remap = false)
public abstract class GeoArmorModelMeshMixin {
    @Inject(
            method = "renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1,
            remap = false
    )
    private void rpgCompat$drawAsSkinnedMesh(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color,
                                             CallbackInfo callback) {
        // The bridge checks that this is the API's model and that it is drawing a frame.
        if (RpgArmorApiBridge.renderModel(this, poseStack, consumer, light, overlay, color)) {
            callback.cancel();
        }
    }
}
