package dev.diego.guiforge;

import dev.diego.guiforge.format.ContentDefinition;
import dev.diego.guiforge.format.GuiDefinition;
import dev.diego.guiforge.format.ItemDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jspecify.annotations.NonNull;

/** One player's live view of one GUI: owns the {@link Inventory}, renders pages, and dispatches actions. */
final class GuiSession implements InventoryHolder {

    private final Gui<?> gui;
    private final GuiManager manager;
    private final Player viewer;
    private final Inventory inventory;

    // Which item is in each rendered slot, so clicks resolve to the definition item (by slot, not by stack equality).
    private final Map<Integer, ItemDefinition> definitionBySlot = new HashMap<>();
    // Which content index is in each rendered slot, so content-click handlers know their domain object.
    private final Map<Integer, Integer> contentIndexBySlot = new HashMap<>();
    private int page;

    GuiSession(Gui<?> gui, GuiManager manager, Player viewer) {
        this.gui = gui;
        this.manager = manager;
        this.viewer = viewer;
        GuiDefinition def = gui.definition();
        // Title is rendered once per session, without page tokens.
        Component title = gui.render(def.title == null ? "" : def.title, viewer, Map.of());
        // Rows times 9 gives the chest size; 3 rows yield 27 slots.
        this.inventory = Bukkit.createInventory(this, def.rows * 9, title);
    }

    void open() {
        // Every open starts on the first page, even when the session is reused.
        this.page = 0;
        render();
        viewer.openInventory(inventory);
        // Tracking starts only after the inventory is shown, so refresh never hits a session
        // before its first render.
        gui.track(this);
        gui.dispatchOpen(viewer);
    }

    @Override
    public @NonNull Inventory getInventory() {
        return inventory;
    }

    /** The manager whose listener routes this session's events. */
    GuiManager manager() {
        return manager;
    }

    /** Whether a configured slot allows vanilla interaction ({@code locked: false}). Resolved per click against the
     * current layout, so sliding pages can't leave stale exemptions behind. */
    boolean isUnlocked(int slot) {
        ItemDefinition item = definitionBySlot.get(slot);
        return item != null && Boolean.FALSE.equals(item.locked);
    }

    /** Tears down per-session state (refresh registration, onClose handlers) when the view ends. */
    void handleClose() {
        // Untracking first keeps refresh from re-rendering a closed view while close handlers run.
        gui.untrack(this);
        gui.dispatchClose(viewer);
    }

    /** Re-renders in place if this session's inventory is still the player's open one. Closed sessions stay
     * untouched here: they release their tracking through their own close event. */
    void refresh() {
        // Identity check: when another inventory has replaced this one, the session is left alone.
        if (viewer.getOpenInventory().getTopInventory() == inventory) {
            render();
        }
    }

    void handleClick(InventoryClickEvent event) {
        int slot = event.getSlot();
        Integer contentIndex = contentIndexBySlot.get(slot);
        if (contentIndex != null) {
            // A content click fires before the fixed-item lookup, so a slot holding both runs both
            // handlers.
            gui.dispatchContentClick(viewer, gui.contents().get(contentIndex));
        }
        ItemDefinition item = definitionBySlot.get(slot);
        if (item == null) {
            return;
        }
        // The item's own key handler runs first, then its action.
        if (item.key != null) {
            gui.dispatchClick(item.key, new ClickContext(viewer, event, item.key, page));
        }
        if (item.action != null) {
            runAction(item.action);
        }
    }

    private void playSound(String spec) {
        SoundSpec.parse(spec).ifPresentOrElse(
                sound -> viewer.playSound(Sound.sound(Key.key(sound.key()), Sound.Source.MASTER, sound.volume(), sound.pitch())),
                () -> manager.logger().warning("Invalid sound '" + spec + "' in GUI '" + gui.id() + "'"));
    }

    private void runAction(String action) {
        switch (action) {
            case "close" -> viewer.closeInventory();
            case "next-page" -> {
                if (page < pageCount() - 1) {
                    page++;
                    render();
                }
            }
            case "prev-page" -> {
                if (page > 0) {
                    page--;
                    render();
                }
            }
            default -> {
                if (action.startsWith("open:")) {
                    // No stack discipline: the caller decides whether to return to this GUI.
                    manager.open(viewer, action.substring("open:".length()));
                } else if (action.startsWith("sound:")) {
                    playSound(action.substring("sound:".length()));
                } else if (action.startsWith("message:")) {
                    viewer.sendMessage(
                            gui.renderText(action.substring("message:".length()), viewer, PageTokens.of(page, pageCount())));
                } else if (!manager.runCustomAction(action, viewer)) {
                    // Unknown action = definition typo; warn instead of throwing.
                    manager.logger().warning("Unknown action '" + action + "' in GUI '" + gui.id() + "'");
                }
            }
        }
    }

    private void render() {
        inventory.clear();
        definitionBySlot.clear();
        contentIndexBySlot.clear();

        ContentDefinition content = gui.content();
        int pages = pageCount();
        // Clamping keeps the page valid after contents shrink; with 10 items on 5-slot pages, a
        // page of 3 becomes 1.
        page = Math.clamp(page, 0, pages - 1);
        Map<String, String> tokens = PageTokens.of(page, pages);

        for (Gui.FixedItem fixed : gui.fixedItems()) {
            // Hidden nav buttons are swapped for the filler, or left empty when no filler is
            // configured.
            if (isHiddenNav(fixed.def(), content, pages)) {
                // Draw the filler item in the hidden edge button's cells.
                Gui.FixedItem filler = fillerItem(content);
                if (filler != null) {
                    place(filler, fixed.def().resolvedSlots, tokens);
                }
                continue;
            }
            place(fixed, fixed.def().resolvedSlots, tokens);
        }

        if (content != null) {
            // Content is drawn after fixed items, so content slots override any fixed item placed
            // in the same slot.
            renderContent(content, tokens);
        }
    }

    private void place(Gui.FixedItem item, int[] slots, Map<String, String> tokens) {
        for (int slot : slots) {
            inventory.setItem(slot, gui.stackFor(item, viewer, tokens));
            definitionBySlot.put(slot, item.def());
        }
    }

    private void renderContent(ContentDefinition content, Map<String, String> tokens) {
        int[] slots = gui.contentSlots();
        int perPage = slots.length;
        List<?> items = gui.contents();
        Gui.FixedItem filler = "filler".equals(content.fill) ? fillerItem(content) : null;
        for (int i = 0; i < perPage; i++) {
            // Indexes run page-major: page 2 with 7 slots per page starts at item 14.
            int index = page * perPage + i;
            int slot = slots[i];
            if (index < items.size()) {
                inventory.setItem(slot, gui.renderContent(items.get(index)));
                contentIndexBySlot.put(slot, index);
            } else if (filler != null) {
                inventory.setItem(slot, gui.stackFor(filler, viewer, tokens));
            }
        }
    }

    /** The filler item where configured; null leaves the cell empty. */
    private Gui.FixedItem fillerItem(ContentDefinition content) {
        return content == null || content.filler == null ? null : gui.fixedByKey(content.filler);
    }

    private boolean isHiddenNav(ItemDefinition item, ContentDefinition content, int pages) {
        if (item.key == null || content == null || content.nav == null || !"hide".equals(content.navOnEdge)) {
            return false;
        }
        boolean prevOnFirstPage = item.key.equals(content.nav.prev) && page == 0;
        // With one page both nav buttons count as edges and both are hidden.
        boolean nextOnLastPage = item.key.equals(content.nav.next) && page == pages - 1;
        return prevOnFirstPage || nextOnLastPage;
    }

    private int pageCount() {
        if (!gui.isPaginated()) {
            return 1;
        }
        int perPage = gui.contentSlots().length;
        // Ceiling division with at least one page: 0 items gives 1, 15 items at 7 per page gives
        // 3.
        return Math.max(1, (gui.contents().size() + perPage - 1) / perPage);
    }
}
