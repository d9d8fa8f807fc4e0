// Stand-in for Minecraft 26.x: a stack of one item kind.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

/**
 * Holds only an item and a count in this stub, while Minecraft's stack also carries data
 * components.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Component getHoverName() {
        return getItem().getName();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
