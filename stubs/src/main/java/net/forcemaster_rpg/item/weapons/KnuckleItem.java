/* Stand-in for the Forcemaster mod's KnuckleItem: its knuckle weapons are items of this class. */
package net.forcemaster_rpg.item.weapons;

import net.minecraft.world.item.Item;

public class KnuckleItem extends Item {
}
