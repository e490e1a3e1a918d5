/*
 * Runs an Epic Fight attack animation whose phase is authored for the off hand, then checks which
 * hand the strike really uses. holding fills both hands, and offHandStrike ticks the shared
 * OFF_HAND_ATTACK and returns the patch so its swinging arm can be read. A player with the knuckle
 * in the main hand and an empty off hand is expected to strike with the main hand. A filled off
 * hand, a non-player, another item, a KnuckleItem subclass or another namespace each keep the off
 * hand.
 */
package dev.fritz.rpgepicfightcompat;

import static net.minecraft.resources.ResourceLocation.parse;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonParser;

import java.util.Map;

import net.forcemaster_rpg.item.weapons.KnuckleItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Job 5, through AttackPhaseForcemasterFistMixin and ForcemasterAttackHandMixin in Epic Fight's attack animation. */
class ForcemasterKnuckleTest {
    /**
     * Registered as the exact KnuckleItem class, under the forcemaster_rpg namespace.
     */
    private static final Item KNUCKLE = BuiltInRegistries.ITEM.register(parse("forcemaster_rpg:iron_knuckle"), new KnuckleItem());
    private static final AttackAnimation OFF_HAND_ATTACK = new AttackAnimation(new AttackAnimation.Phase(OFF_HAND), 2.0F, null);

    private static <T extends LivingEntity> T holding(T entity, Item main, Item off) {
        entity.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(main));
        // A null off item leaves the off hand EMPTY, which the main-hand case needs.
        entity.setItemSlot(EquipmentSlot.OFFHAND, off == null ? ItemStack.EMPTY : new ItemStack(off));
        return entity;
    }

    private static LivingEntityPatch<?> offHandStrike(LivingEntityPatch<?> patch) {
        OFF_HAND_ATTACK.attackTick(patch, null);
        return patch;
    }

    @Test
    void anOffHandPhaseOfAPlayersKnuckleStrikesWithTheMainHand() {
        // Loads an attack speed of 1.6 for the knuckle, so the play speed checked below has a
        // value to come from.
        new ItemCapabilityReloadListener().apply(
                Map.of(parse("forcemaster_rpg:weapons/iron_knuckle"), JsonParser.parseString("{\"attack_speed\": 1.6}")), null, null);
        PlayerPatch<Player> patch = new PlayerPatch<>(holding(new Player(), KNUCKLE, null));
        LivingEntity target = new LivingEntity();
        // The test expects the entity placed in this list to be the one the strike damages.
        patch.getCurrentlyAttackTriedEntities().add(target);

        offHandStrike(patch);

        assertEquals(MAIN_HAND, patch.getOriginal().swingingArm);
        // The damage is expected to name the knuckle as its weapon, that is, the main-hand item.
        assertSame(KNUCKLE, target.getLastDamageSource().getWeaponItem().getItem());
        assertEquals(MAIN_HAND, OFF_HAND_ATTACK.phase.effectiveHand(patch));
        // The expected play speed is the loaded attack speed of 1.6 divided by the animation's
        // 2.0, giving 0.8.
        assertEquals(1.6F / 2.0F, OFF_HAND_ATTACK.getPlaySpeed(patch, OFF_HAND_ATTACK));
    }

    @Test
    void aFilledOffHandANonPlayerOrAnotherItemKeepsTheAuthoredHand() {
        Item sword = BuiltInRegistries.ITEM.register(parse("forcemaster_rpg:iron_sword"), new Item());
        // An off-hand sword, then a non-player entity, then a sword in the main hand. Each keeps
        // the authored off hand.
        assertEquals(OFF_HAND, offHandStrike(new PlayerPatch<>(holding(new Player(), KNUCKLE, sword))).getOriginal().swingingArm);
        assertEquals(OFF_HAND, offHandStrike(new LivingEntityPatch<>(holding(new LivingEntity(), KNUCKLE, null))).getOriginal().swingingArm);
        assertEquals(OFF_HAND, offHandStrike(new PlayerPatch<>(holding(new Player(), sword, null))).getOriginal().swingingArm);
    }

    @Test
    void theEffectiveHandWantsTheKnuckleClassItselfUnderTheForcemasterNamespace() {
        // The empty anonymous body makes a distinct subclass, which is enough to fail the
        // exact-class rule. The next line keeps the exact class but changes the namespace.
        Item subclass = BuiltInRegistries.ITEM.register(parse("forcemaster_rpg:spiked_knuckle"), new KnuckleItem() { });
        Item elsewhere = BuiltInRegistries.ITEM.register(parse("other_mod:iron_knuckle"), new KnuckleItem());
        assertEquals(OFF_HAND, OFF_HAND_ATTACK.phase.effectiveHand(new PlayerPatch<>(holding(new Player(), subclass, null))));
        assertEquals(OFF_HAND, OFF_HAND_ATTACK.phase.effectiveHand(new PlayerPatch<>(holding(new Player(), elsewhere, null))));
    }
}
