/*
 * Swaps every read of AttackAnimation.Phase.hand in Epic Fight's attack animation for a hand
 * computed by rpgCompat$heldKnuckleHand. Strike timing, collision, damage source, strike count,
 * swing and hit sounds, particles and play speed therefore all agree on one hand. The helper
 * defers the decision to ForcemasterAttackHandSupport, and non-players always keep the authored
 * hand. Nothing is cached, so each read checks the player's current hands again, and the result
 * follows any item change made during an animation.
 */
package dev.fritz.rpgepicfightcompat.mixin;

import dev.fritz.rpgepicfightcompat.ForcemasterAttackHandSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mixin(value = AttackAnimation.class, remap = false)
public abstract class ForcemasterAttackHandMixin {
	// Off-hand phases of a knuckle attack use the main hand when the player's off hand is empty.
	@Unique
	private static InteractionHand rpgCompat$heldKnuckleHand(
		AttackAnimation.Phase phase,
		LivingEntityPatch<?> patch
	) {
		InteractionHand authored = phase.hand;
		// The main-hand rule applies only to players, so any other entity gets the phase's own
		// hand back unchanged.
		if (!(patch.getOriginal() instanceof Player player)) {
			return authored;
		}

		// The swap happens only if this string exactly equals one of the namespace:path entries in
		// KNUCKLES.
		String mainItemId = BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()).toString();
		// player is passed as true because the pattern match above already proved it. For example,
		// an iron_knuckle, an empty off hand and an OFF_HAND phase give MAIN_HAND, while a
		// MAIN_HAND phase is returned as authored.
		boolean useMainHand = ForcemasterAttackHandSupport.shouldUseMainHand(
			mainItemId,
			true,
			player.getOffhandItem().isEmpty(),
			authored == InteractionHand.OFF_HAND
		);
		return useMainHand ? InteractionHand.MAIN_HAND : authored;
	}

	/**
	 * Replaces the GETFIELD of phase.hand in attackTick with the helper's result. With require and
	 * allow both at 1, applying the mixin fails unless there is exactly one such read.
	 */
	@Redirect(
		method = "attackTick",
		at = @At(
			value = "FIELD",
			target = "Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;hand:Lnet/minecraft/world/InteractionHand;",
			opcode = Opcodes.GETFIELD
		),
		require = 1,
		allow = 1,
		remap = false
	)
	private InteractionHand rpgCompat$strikeHand(
		AttackAnimation.Phase phase,
		LivingEntityPatch<?> patch,
		AssetAccessor<? extends DynamicAnimation> animation
	) {
		return rpgCompat$heldKnuckleHand(phase, patch);
	}

	/**
	 * Redirect needs the handler's parameters after the Phase to mirror the target method's
	 * arguments. Only patch is used, so collisions resolve the same hand as the strike.
	 */
	@Redirect(
		method = "hurtCollidingEntities",
		at = @At(
			value = "FIELD",
			target = "Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;hand:Lnet/minecraft/world/InteractionHand;",
			opcode = Opcodes.GETFIELD
		),
		require = 1,
		allow = 1,
		remap = false
	)
	private InteractionHand rpgCompat$collisionHand(
		AttackAnimation.Phase phase,
		LivingEntityPatch<?> patch,
		float previousTime,
		float elapsedTime,
		EntityState previousState,
		EntityState state,
		AttackAnimation.Phase currentPhase
	) {
		return rpgCompat$heldKnuckleHand(phase, patch);
	}

	/**
	 * One handler serves three target methods, and require and allow of 3 demand exactly three
	 * matching reads across them all.
	 */
	@Redirect(
		method = {"getMaxStrikes", "getSwingSound", "getHitSound"},
		at = @At(
			value = "FIELD",
			target = "Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;hand:Lnet/minecraft/world/InteractionHand;",
			opcode = Opcodes.GETFIELD
		),
		require = 3,
		allow = 3,
		remap = false
	)
	private InteractionHand rpgCompat$phasePropertyHand(
		AttackAnimation.Phase phase,
		LivingEntityPatch<?> patch,
		AttackAnimation.Phase currentPhase
	) {
		return rpgCompat$heldKnuckleHand(phase, patch);
	}

	/**
	 * The full descriptor pins this one overload, so only its hand read is replaced.
	 */
	@Redirect(
		method = "getEpicFightDamageSource(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/world/entity/Entity;Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;)Lyesman/epicfight/world/damagesource/EpicFightDamageSource;",
		at = @At(
			value = "FIELD",
			target = "Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;hand:Lnet/minecraft/world/InteractionHand;",
			opcode = Opcodes.GETFIELD
		),
		require = 1,
		allow = 1,
		remap = false
	)
	private InteractionHand rpgCompat$damageSourceHand(
		AttackAnimation.Phase phase,
		LivingEntityPatch<?> patch,
		Entity target,
		AttackAnimation.Phase currentPhase
	) {
		return rpgCompat$heldKnuckleHand(phase, patch);
	}

	/**
	 * The level comes before patch here because the target method takes it first.
	 */
	@Redirect(
		method = "spawnHitParticle",
		at = @At(
			value = "FIELD",
			target = "Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;hand:Lnet/minecraft/world/InteractionHand;",
			opcode = Opcodes.GETFIELD
		),
		require = 1,
		allow = 1,
		remap = false
	)
	private InteractionHand rpgCompat$particleHand(
		AttackAnimation.Phase phase,
		ServerLevel level,
		LivingEntityPatch<?> patch,
		Entity target,
		AttackAnimation.Phase currentPhase
	) {
		return rpgCompat$heldKnuckleHand(phase, patch);
	}

	/**
	 * Play speed uses the resolved hand, so a knuckle swung from the main hand takes its speed
	 * from that hand.
	 */
	@Redirect(
		method = "getPlaySpeed",
		at = @At(
			value = "FIELD",
			target = "Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;hand:Lnet/minecraft/world/InteractionHand;",
			opcode = Opcodes.GETFIELD
		),
		require = 1,
		allow = 1,
		remap = false
	)
	private InteractionHand rpgCompat$attackSpeedHand(
		AttackAnimation.Phase phase,
		LivingEntityPatch<?> patch,
		DynamicAnimation animation
	) {
		return rpgCompat$heldKnuckleHand(phase, patch);
	}

	/**
	 * The handler is static because the targeted lambda is static, and the static helper can serve
	 * it directly. Its patch parameter is typed PlayerPatch to match that lambda's signature.
	 */
	@Redirect(
		method = "lambda$getPlaySpeed$11",
		at = @At(
			value = "FIELD",
			target = "Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;hand:Lnet/minecraft/world/InteractionHand;",
			opcode = Opcodes.GETFIELD
		),
		require = 1,
		allow = 1,
		remap = false
	)
	private static InteractionHand rpgCompat$modifiedAttackSpeedHand(
		AttackAnimation.Phase phase,
		PlayerPatch<?> patch,
		AttackAnimation.Phase currentPhase,
		Float baseSpeed
	) {
		return rpgCompat$heldKnuckleHand(phase, patch);
	}

	/**
	 * This covers the hand read inside the lambda of getMaxStrikes, which the getMaxStrikes
	 * redirect above does not reach.
	 */
	@Redirect(
		method = "lambda$getMaxStrikes$2",
		at = @At(
			value = "FIELD",
			target = "Lyesman/epicfight/api/animation/types/AttackAnimation$Phase;hand:Lnet/minecraft/world/InteractionHand;",
			opcode = Opcodes.GETFIELD
		),
		require = 1,
		allow = 1,
		remap = false
	)
	private static InteractionHand rpgCompat$modifiedMaxStrikesHand(
		AttackAnimation.Phase phase,
		LivingEntityPatch<?> patch,
		AttackAnimation.Phase currentPhase,
		ValueModifier modifier
	) {
		return rpgCompat$heldKnuckleHand(phase, patch);
	}
}
