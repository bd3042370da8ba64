package dev.diego.guiforge;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Everything a click handler needs: who clicked, the raw event (for shift-click / right-click checks etc.), the item's
 * {@code key}, and the current page. */
public record ClickContext(Player player, InventoryClickEvent event, String key, int page) {}
