/* Stand-in for Minecraft 1.21.1's LivingEntity: the items it holds and wears, its swing and the damage it took. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    public InteractionHand swingingArm;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private DamageSource lastDamageSource;

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.items.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand) {
        this.swingingArm = hand;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        this.lastDamageSource = source;
        return true;
    }

    public DamageSource getLastDamageSource() {
        // Kept forever here; Minecraft's forgets it some ticks after the hit.
        return this.lastDamageSource;
    }
}
