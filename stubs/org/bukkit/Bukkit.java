// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.standin.StandInInventory;
import org.bukkit.standin.StandInProfile;

/** The server's static entry points. */
public final class Bukkit {

    private Bukkit() {
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandInInventory(owner, size, title);
    }

    public static PlayerProfile createProfile(UUID id, String name) {
        // Drops name, unlike Paper, whose profile keeps it.
        return new StandInProfile(id);
    }
}
