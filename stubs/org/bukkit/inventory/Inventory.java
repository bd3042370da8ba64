// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.inventory;

public interface Inventory {

    void clear();

    void setItem(int index, ItemStack item);

    /** The item in that slot, or null when it is empty. */
    ItemStack getItem(int index);

    int getSize();

    InventoryHolder getHolder();
}
