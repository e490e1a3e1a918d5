/* Stand-in for Epic Fight's AttackAnimation: its phase strikes with the item in the hand the phase names, and every
 * result (the strike, strike count, sounds, damage source, particle, play speed) comes from that item's weapon
 * capability. javac numbers the lambdas of a class in source order; the capability lookups stand between
 * getMaxStrikes and getPlaySpeed so that their lambdas carry Epic Fight's numbers, 2 and 11. */
package yesman.epicfight.api.animation.types;

import java.util.Optional;
import java.util.function.Function;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

public class AttackAnimation extends DynamicAnimation {
    public final Phase phase;
    private final Optional<Float> attackSpeedFactor;
    private final Optional<ValueModifier> maxStrikesModifier;

    public AttackAnimation(Phase phase, Float attackSpeedFactor, ValueModifier maxStrikesModifier) {
        this.phase = phase;
        this.attackSpeedFactor = Optional.ofNullable(attackSpeedFactor);
        this.maxStrikesModifier = Optional.ofNullable(maxStrikesModifier);
    }

    /** The strike: the entity swings the phase's hand and hits what the attack reaches. */
    public void attackTick(LivingEntityPatch<?> patch, AssetAccessor<? extends DynamicAnimation> animation) {
        patch.getOriginal().swing(this.phase.hand);
        this.hurtCollidingEntities(patch, 0.0F, 1.0F, null, null, this.phase);
    }

    protected void hurtCollidingEntities(LivingEntityPatch<?> patch, float prevElapsedTime, float elapsedTime,
                                         EntityState prevState, EntityState state, Phase phase) {
        float damage = DAMAGE.apply(capability(patch, phase.hand));
        patch.getCurrentlyAttackTriedEntities().stream()
                .filter(target -> target != patch.getOriginal())
                .limit(this.getMaxStrikes(patch, phase))
                .forEach(target -> target.hurt(this.getEpicFightDamageSource(patch, target, phase), damage));
    }

    /** The phase's modifier, when it has one, changes the weapon's strike count. */
    protected int getMaxStrikes(LivingEntityPatch<?> patch, Phase phase) {
        int strikes = MAX_STRIKES.apply(capability(patch, phase.hand));
        return this.maxStrikesModifier
                .map(modifier -> Math.round(modifier.getTotalValue(MAX_STRIKES.apply(capability(patch, phase.hand)))))
                .orElse(strikes);
    }

    protected ResourceLocation getSwingSound(LivingEntityPatch<?> patch, Phase phase) {
        return SWING_SOUND.apply(capability(patch, phase.hand));
    }

    protected ResourceLocation getHitSound(LivingEntityPatch<?> patch, Phase phase) {
        return HIT_SOUND.apply(capability(patch, phase.hand));
    }

    protected EpicFightDamageSource getEpicFightDamageSource(LivingEntityPatch<?> patch, Entity target, Phase phase) {
        return new EpicFightDamageSource(patch.getOriginal().getItemInHand(phase.hand));
    }

    /** Returns the particle the hit shows on the target. */
    protected ResourceLocation spawnHitParticle(ServerLevel level, LivingEntityPatch<?> patch, Entity target, Phase phase) {
        return HIT_PARTICLE.apply(capability(patch, phase.hand));
    }

    // The weapon capability's values, or a bare hand's where the capability names none.
    private static final Function<JsonObject, Float> DAMAGE = capability -> number(capability, "damage", 1.0F);
    private static final Function<JsonObject, Integer> MAX_STRIKES = capability -> (int) number(capability, "max_strikes", 1.0F);
    private static final Function<JsonObject, Float> ATTACK_SPEED = capability -> number(capability, "attack_speed", 4.0F);
    private static final Function<JsonObject, ResourceLocation> SWING_SOUND =
            capability -> id(capability, "swing_sound", "epicfight:entity.weapon.whoosh");
    private static final Function<JsonObject, ResourceLocation> HIT_SOUND = capability -> id(capability, "hit_sound", "epicfight:entity.hit.blunt");
    private static final Function<JsonObject, ResourceLocation> HIT_PARTICLE = capability -> id(capability, "hit_particle", "epicfight:blunt_hit");

    private static JsonObject capability(LivingEntityPatch<?> patch, InteractionHand hand) {
        return ItemCapabilityReloadListener.getCapabilities()
                .getOrDefault(BuiltInRegistries.ITEM.getKey(patch.getOriginal().getItemInHand(hand).getItem()), new JsonObject());
    }

    private static float number(JsonObject capability, String name, float fallback) {
        return Optional.ofNullable(capability.get(name)).map(value -> value.getAsFloat()).orElse(fallback);
    }

    private static ResourceLocation id(JsonObject capability, String name, String fallback) {
        return ResourceLocation.parse(Optional.ofNullable(capability.get(name)).map(value -> value.getAsString()).orElse(fallback));
    }

    /** A player plays the attack at the attack speed of the weapon, divided by the animation's speed factor. */
    public float getPlaySpeed(LivingEntityPatch<?> patch, DynamicAnimation animation) {
        if (!(patch instanceof PlayerPatch<?> playerPatch)) {
            return 1.0F;
        }
        Phase phase = this.phase;
        float attackSpeed = ATTACK_SPEED.apply(capability(playerPatch, phase.hand));
        return this.attackSpeedFactor.map(factor -> ATTACK_SPEED.apply(capability(playerPatch, phase.hand)) / factor).orElse(attackSpeed);
    }

    public static class Phase {
        public final InteractionHand hand;

        public Phase(InteractionHand hand) {
            this.hand = hand;
        }

        /** A phase that names no hand strikes with the main hand. */
        public InteractionHand effectiveHand(LivingEntityPatch<?> patch) {
            if (this.hand == null) {
                return InteractionHand.MAIN_HAND;
            }
            return this.hand;
        }
    }
}
