/* Stand-in for Minecraft 1.21.1's ItemStack: one item, drawn with the enchantment glint when foil. */
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item());

    private final Item item;
    private final boolean foil;

    public ItemStack(Item item) {
        this(item, false);
    }

    public ItemStack(Item item, boolean foil) {
        this.item = item;
        this.foil = foil;
    }

    public boolean hasFoil() {
        return this.foil;
    }

    public Item getItem() {
        return this.item;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
