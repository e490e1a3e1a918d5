/* Stand-in for Epic Fight's EpicFightDamageSource. */
package yesman.epicfight.world.damagesource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

/**
 * Only forwards the weapon stack upward.
 */
public class EpicFightDamageSource extends DamageSource {
    public EpicFightDamageSource(ItemStack weaponItem) {
        super(weaponItem);
    }
}
