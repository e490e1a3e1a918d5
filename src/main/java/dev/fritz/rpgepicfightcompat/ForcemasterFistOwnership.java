/*
 * Decides whether an off-hand action should be handled by the main hand instead. That happens only
 * when the off hand is empty and the main hand holds an item whose registry namespace is
 * forcemaster_rpg and whose runtime class name equals KNUCKLE_CLASS, compared as strings.
 */
package dev.fritz.rpgepicfightcompat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class ForcemasterFistOwnership {
    static final String NAMESPACE = "forcemaster_rpg";
    static final String KNUCKLE_CLASS = "net.forcemaster_rpg.item.weapons.KnuckleItem";

    private ForcemasterFistOwnership() {
    }

    /**
     * Any other hand, a filled off hand or an empty main hand returns false before the registry
     * lookup; e.g. OFF_HAND effective, empty off hand, knuckle in main hand gives true.
     */
    public static boolean shouldUseMainHand(InteractionHand effectiveHand, ItemStack mainHand, ItemStack offHand) {
        if (effectiveHand != InteractionHand.OFF_HAND || !offHand.isEmpty() || mainHand.isEmpty()) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(mainHand.getItem());
        return isOwnedKnuckle(id.getNamespace(), mainHand.getItem().getClass().getName());
    }

    /**
     * Exact string equality, so a subclass of the knuckle class, or the same class under another
     * namespace, returns false.
     */
    static boolean isOwnedKnuckle(String namespace, String itemClassName) {
        return NAMESPACE.equals(namespace) && KNUCKLE_CLASS.equals(itemClassName);
    }
}
