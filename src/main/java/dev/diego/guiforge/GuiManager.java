package dev.diego.guiforge;

import dev.diego.guiforge.format.GuiDefinition;
import dev.diego.guiforge.format.GuiLoader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Entry point: loads GUI definitions from resources and opens them for players. One instance per plugin. */
public final class GuiManager {

    /**
     * Weak keys let a disabled plugin's entry be collected; the guard rejects a second manager for
     * the same plugin object.
     */
    private static final Set<JavaPlugin> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());

    private final JavaPlugin plugin;
    private final Map<String, Gui<?>> guis = new HashMap<>();
    private final ActionRegistry actions = new ActionRegistry();
    private volatile Translator translator;

    public GuiManager(JavaPlugin plugin) {
        if (!ACTIVE.add(plugin)) {
            throw new IllegalStateException("A GuiManager already exists for plugin '" + plugin.getName()
                    + "'. Create one per plugin and reuse it.");
        }
        this.plugin = plugin;
        // Each manager registers its own listener, which routes only inventories whose holder is one of
        // this manager's GuiSessions.
        plugin.getServer().getPluginManager().registerEvents(new InventoryListener(), plugin);
    }

    /** Loads {@code resourcePath} from the plugin's JAR resources (e.g. {@code "gui/shop.json"}) and registers it. */
    public <T> Gui<T> load(String resourcePath) {
        try {
            return create(GuiLoader.loadResource(plugin.getClass().getClassLoader(), resourcePath));
        } catch (IOException e) {
            // Checked I/O from resource loading is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    /** Validates and registers a definition without file I/O — for GUIs built in code. Replaces any GUI with the
     * same id. */
    public <T> Gui<T> create(GuiDefinition definition) {
        GuiLoader.validate(definition);
        Gui<T> gui = new Gui<>(this, definition);
        // Replacing an id changes only later lookups; sessions already open keep their old Gui.
        guis.put(definition.id, gui);
        return gui;
    }

    public Optional<Gui<?>> find(String id) {
        return Optional.ofNullable(guis.get(id));
    }

    /** Opens a registered GUI by id. Warns (instead of throwing) if the id is unknown. */
    public void open(Player player, String id) {
        Gui<?> gui = guis.get(id);
        if (gui == null) {
            logger().warning("Cannot open GUI '" + id + "': not registered");
            return;
        }
        gui.open(player);
    }

    /** Registers a handler for a custom action prefix (e.g. {@code "shop:buy:"}, matched with {@code startsWith}; the
     * handler receives what follows the prefix). The prefix must end in {@code :} and must not be a built-in
     * ({@code open:}, {@code sound:}, {@code message:}). At runtime unknown actions warn. */
    public void registerAction(String prefix, BiConsumer<Player, String> handler) {
        actions.register(prefix, handler);
    }

    /** Installs the {@code {key}} → localized text resolver, or clears it with {@code null}. Renders after this call
     * use the new translator. */
    public void setTranslator(Translator translator) {
        this.translator = translator;
    }

    /** The installed resolver, or null if none is set. */
    Translator translator() {
        return translator;
    }

    boolean runCustomAction(String action, Player player) {
        return actions.run(action, player);
    }

    Logger logger() {
        return plugin.getLogger();
    }

    // Per-manager listener routing inventory events to this manager's sessions by their inventory holder.
    private final class InventoryListener implements Listener {

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = false)
        void onClick(InventoryClickEvent event) {
            // Only views whose top inventory is held by this manager's GuiSession are handled; all others
            // pass through.
            if (!(event.getView().getTopInventory().getHolder() instanceof GuiSession session)
                    || session.manager() != GuiManager.this) {
                return;
            }
            // Cancel everything first; configured locked:false slots below may unlock exactly one action.
            event.setCancelled(true);
            // Double-click collects matching stacks into the cursor: ignored outright, even on empty slots.
            if (event.getClick() == ClickType.DOUBLE_CLICK) {
                return;
            }
            // Clicks in the player's own inventory stay cancelled and trigger no handlers.
            if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) {
                return;
            }
            // locked:false on the definition item = vanilla interaction (e.g. a withdrawal slot).
            if (session.isUnlocked(event.getSlot())) {
                // Unlocking happens before handleClick so handlers see the event's final cancelled
                // state.
                event.setCancelled(false);
            }
            session.handleClick(event);
        }

        @EventHandler(priority = EventPriority.MONITOR)
        void onClose(InventoryCloseEvent event) {
            // MONITOR priority runs close bookkeeping after other listeners have reacted.
            if (event.getInventory().getHolder() instanceof GuiSession session && session.manager() == GuiManager.this) {
                session.handleClose();
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = false)
        void onDrag(InventoryDragEvent event) {
            if (event.getView().getTopInventory().getHolder() instanceof GuiSession session
                    && session.manager() == GuiManager.this) {
                // All drags over a GUI are cancelled, even across unlocked slots, because drags
                // never reach the slot checks.
                event.setCancelled(true);
            }
        }
    }
}
