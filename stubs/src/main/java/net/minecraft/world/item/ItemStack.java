/* Stand-in for Minecraft 1.21.1's ItemStack: one item. */
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item());

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return this.item;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
