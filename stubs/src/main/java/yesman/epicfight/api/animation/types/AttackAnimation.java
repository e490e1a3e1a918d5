/* Stand-in for Epic Fight's AttackAnimation. */
package yesman.epicfight.api.animation.types;

import net.minecraft.world.InteractionHand;

public class AttackAnimation extends DynamicAnimation {
    public static class Phase {
        public final InteractionHand hand;

        public Phase(InteractionHand hand) {
            this.hand = hand;
        }
    }
}
