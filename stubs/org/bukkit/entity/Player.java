// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.entity;

import java.util.Locale;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player online; org.bukkit.standin.StandInPlayer is the stand-in's. */
public interface Player {

    String getName();

    Locale locale();

    void sendMessage(Component message);

    void playSound(Sound sound);

    /** Closes an open container view first, then shows {@code inventory} above the player's own. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open view; the player's own when no container is open. */
    InventoryView getOpenInventory();
}
