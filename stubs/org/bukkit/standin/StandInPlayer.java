// Stand-in for the Paper server: not part of its API, the part of the server the library runs on. Not shipped in the jar.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A player on a {@link StandInServer}: clicks and drags in its open view fire their events, and the messages and
 * sounds it receives are kept for reading.
 */
public final class StandInPlayer implements Player {

    private record View(Inventory top, Inventory bottom) implements InventoryView {

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return bottom;
        }

        @Override
        public Component title() {
            return ((StandInInventory) top).title();
        }
    }

    private final Server server;
    private final String name;
    private final Locale locale;
    /** The view with no container open: the crafting grid above the player's own inventory. */
    private final View own;
    private View view;
    private final List<Component> messages = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();

    public StandInPlayer(Server server, String name, Locale locale) {
        this.server = server;
        this.name = name;
        this.locale = locale;
        // Paper's player inventory has 41 slots, armor and off hand included; here 36.
        this.own = new View(new StandInInventory(null, 5, Component.text("Crafting")),
                new StandInInventory(null, 36, Component.text(name)));
        this.view = own;
    }

    /** Clicks a raw slot of the open view; returns the event after the listeners had it. */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        return fire(new InventoryClickEvent(view, rawSlot, click));
    }

    /** Drags the cursor's stack over raw slots of the open view; returns the event after the listeners had it. */
    public InventoryDragEvent drag(Integer... rawSlots) {
        return fire(new InventoryDragEvent(view, Arrays.stream(rawSlots).collect(Collectors.toSet())));
    }

    public List<Component> messages() {
        return messages;
    }

    public List<Sound> sounds() {
        return sounds;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Locale locale() {
        return locale;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    @Override
    public void playSound(Sound sound) {
        sounds.add(sound);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No open event fires here; Paper fires InventoryOpenEvent, which can cancel the opening.
        closeInventory();
        view = new View(inventory, own.bottom());
        return view;
    }

    /** Closes an open container view, firing its close event, and goes back to the player's own view. */
    @Override
    public void closeInventory() {
        if (view != own) {
            View closing = view;
            view = own;
            fire(new InventoryCloseEvent(closing));
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    private <E extends Event> E fire(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }
}
