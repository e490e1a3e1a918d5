/*
 * Changes which hand an Epic Fight attack phase resolves to, switching it to the main hand
 * whenever ForcemasterFistOwnership.shouldUseMainHand approves based on the original result and
 * both held items.
 */
package dev.fritz.rpgepicfightcompat.mixin;

import dev.fritz.rpgepicfightcompat.ForcemasterFistOwnership;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(targets = "yesman.epicfight.api.animation.types.AttackAnimation$Phase", remap = false)
public abstract class AttackPhaseForcemasterFistMixin {
    /**
     * With require and allow both at 2, the mixin fails unless exactly two return points in
     * effectiveHand match, so every exit of the method passes through this hook.
     */
    @Inject(
            method = "effectiveHand(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;)Lnet/minecraft/world/InteractionHand;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 2,
            allow = 2
    )
    private void rpgSeriesCompat$keepSingleKnuckleAttackOnMainHand(LivingEntityPatch<?> entityPatch,
                                                                   CallbackInfoReturnable<InteractionHand> callback) {
        LivingEntity entity = entityPatch.getOriginal();
        if (ForcemasterFistOwnership.shouldUseMainHand(
                callback.getReturnValue(),
                entity.getMainHandItem(),
                entity.getOffhandItem()
        )) {
            // When the check declines, Epic Fight's own result is returned unchanged.
            callback.setReturnValue(InteractionHand.MAIN_HAND);
        }
    }
}
