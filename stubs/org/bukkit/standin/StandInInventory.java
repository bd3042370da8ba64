// Stand-in for the Paper server: not part of its API, the part of the server the library runs on. Not shipped in the jar.
package org.bukkit.standin;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** An inventory of {@code size} slots under a title. */
public final class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public Component title() {
        return title;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Keeps the caller's own stack; Paper's inventory stores a copy.
        items[index] = item;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
