/*
 * Checks that shouldUseMainHand answers false when any one condition fails: each of the three
 * flags set false in turn, a null item id, or an id other than the Forcemaster iron knuckle.
 */
package dev.fritz.rpgepicfightcompat;

import static dev.fritz.rpgepicfightcompat.ForcemasterAttackHandSupport.shouldUseMainHand;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ForcemasterAttackHandSupportTest {
    private static final String KNUCKLE = "forcemaster_rpg:iron_knuckle";

    @Test
    void everyUnmetConditionKeepsTheAuthoredHand() {
        assertFalse(shouldUseMainHand(KNUCKLE, false, true, true));
        assertFalse(shouldUseMainHand(KNUCKLE, true, false, true));
        assertFalse(shouldUseMainHand(KNUCKLE, true, true, false));
        // A null id yields false rather than an exception.
        assertFalse(shouldUseMainHand(null, true, true, true));
        assertFalse(shouldUseMainHand("minecraft:iron_sword", true, true, true));
    }
}
