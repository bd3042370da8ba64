// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A click on a raw slot of a view: the top inventory's slots come first, then the player's own. */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final Inventory clickedInventory;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        int topSize = view.getTopInventory().getSize();
        this.clickedInventory = rawSlot < topSize ? view.getTopInventory() : view.getBottomInventory();
        // Paper puts the bottom's last nine raw slots on hotbar slots 0-8.
        this.slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
        this.click = click;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }
}
