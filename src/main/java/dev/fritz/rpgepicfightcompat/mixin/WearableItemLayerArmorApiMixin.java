/*
 * Lets RpgArmorApiBridge draw each armor slot of Epic Fight's armor layer before Epic Fight does; a slot that the
 * bridge drew is not drawn again, and any other slot keeps Epic Fight's own armor drawing.
 */
package dev.fritz.rpgepicfightcompat.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fritz.rpgepicfightcompat.RpgArmorApiBridge;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.WearableItemLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(value = WearableItemLayer.class, remap = false)
public abstract class WearableItemLayerArmorApiMixin {
    /**
     * The slot's vanilla armor model is the context model, and first person draws the arms only.
     */
    @Inject(method = "renderArmor", at = @At("HEAD"), cancellable = true, require = 1, allow = 1, remap = false)
    private void rpgCompat$renderApiArmor(LivingEntityPatch<?> patch, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> model,
                                          PoseStack poseStack, MultiBufferSource buffers, int light, Armature armature,
                                          OpenMatrix4f[] poses, boolean firstPerson, CallbackInfo callback) {
        if (RpgArmorApiBridge.renderIfCompatible(stack, patch.getOriginal(), slot, model, poseStack, buffers, light, armature,
                poses, firstPerson)) {
            callback.cancel();
        }
    }
}
