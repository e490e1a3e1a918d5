/* Stand-in for Minecraft 1.21.1's DamageSource: the item the damage was dealt with. */
package net.minecraft.world.damagesource;

import net.minecraft.world.item.ItemStack;

public class DamageSource {
    private final ItemStack weaponItem;

    public DamageSource(ItemStack weaponItem) {
        this.weaponItem = weaponItem;
    }

    public ItemStack getWeaponItem() {
        return this.weaponItem;
    }
}
