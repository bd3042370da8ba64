// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.standin.StandInItemMeta;

/** A stack of items; its meta is handed out and taken in as copies. */
public class ItemStack {

    private final Material type;
    private final int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        this.meta = StandInItemMeta.of(type);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** A copy of the meta, a SkullMeta for a player head. */
    public ItemMeta getItemMeta() {
        return meta.copy();
    }

    /**
     * Null throws here, unlike Paper, which clears the meta.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = ((StandInItemMeta) meta).copy();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }
}
