// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** What a player sees: a top inventory above the player's own. Raw slots count the top's first. */
public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    Component title();
}
