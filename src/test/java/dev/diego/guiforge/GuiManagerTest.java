/*
 * Drives the library end to end through GuiManager, the way a plugin would. Each test loads or
 * parses GUI definitions and opens them for StandInPlayer viewers. It then simulates clicks and
 * drags and checks what results: inventory contents, titles, sounds, messages and logged warnings.
 * JUnit builds a fresh instance for every test method, so the server, plugin, manager, player and
 * warnings list are rebuilt each time and nothing carries over between tests. Warnings are caught
 * by a handler on the plugin's logger, so tests can assert the exact list the manager logged.
 */
package dev.diego.guiforge;

import static org.bukkit.event.inventory.ClickType.DOUBLE_CLICK;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.destroystokyo.paper.profile.PlayerProfile;

import dev.diego.guiforge.format.GuiDefinition;
import dev.diego.guiforge.format.GuiLoader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;

/** One test per job of the library, each going through GuiManager as a plugin does. */
class GuiManagerTest {

    private final StandInServer server = new StandInServer();
    private final JavaPlugin plugin = server.enable(new JavaPlugin() {
    });
    /**
     * Only one manager per plugin is allowed: the last test expects a second GuiManager for this
     * same plugin to throw IllegalStateException.
     */
    private final GuiManager manager = new GuiManager(plugin);
    /**
     * English locale, so when a translator is set this viewer gets the English strings, such as
     * the title 'About'.
     */
    private final StandInPlayer player = new StandInPlayer(server, "Alex", Locale.ENGLISH);
    /**
     * Holds the plugin's log messages in the order they were logged. Tests compare the whole list,
     * so any unexpected extra warning fails them.
     */
    private final List<String> warnings = new ArrayList<>();

    GuiManagerTest() {
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Keeps only getMessage(), the unformatted text, because that is what the
                // assertions compare against.
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /**
     * Flattens a component to its text with all styling dropped. Markup such as '<red>' shows up
     * in the result only when it was inserted as literal text rather than parsed.
     */
    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static Inventory top(Player viewer) {
        return viewer.getOpenInventory().getTopInventory();
    }

    private static String title(Player viewer) {
        return plain(viewer.getOpenInventory().title());
    }

    /**
     * Reads the display name of the item in a top-inventory slot; the slot must hold a named item.
     */
    private static String name(Player viewer, int slot) {
        return plain(top(viewer).getItem(slot).getItemMeta().displayName());
    }

    /**
     * Renders a content element as an emerald named after it, so name(...) on a content slot reads
     * the element back.
     */
    private static ItemStack named(String name) {
        ItemStack stack = new ItemStack(Material.EMERALD, 1);
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(Component.text(name));
        stack.setItemMeta(meta);
        return stack;
    }

    @Test
    void loadsGuiFilesAndDefinitionsAndRefusesBadOnes() {
        // Reads the classpath resource and registers it under the id inside the file; find then
        // returns that same instance.
        Gui<?> shop = manager.load("gui/shop.json");
        assertSame(shop, manager.find("shop").orElseThrow());
        GuiDefinition code = GuiLoader.parse("""
                {"formatVersion": 1, "id": "code", "rows": 1,
                 "items": [{"material": "stone", "slots": [4]}, {"material": "stone", "slots": "filler"}]}""");
        // create registers the parsed definition and fills in its resolved slots in place. The
        // 'filler' item takes every slot the explicit item at 4 left free, which gives 0-3 and
        // 5-8.
        manager.create(code);
        assertTrue(manager.find("code").isPresent());
        assertArrayEquals(new int[] {0, 1, 2, 3, 5, 6, 7, 8}, code.items.get(1).resolvedSlots);

        // An unknown material is refused when the definition is created, not when it is parsed.
        // The message names the GUI, the material and the item key.
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class, () -> manager.create(
                GuiLoader.parse("{\"formatVersion\": 1, \"id\": \"bad\", \"rows\": 1, "
                        + "\"items\": [{\"key\": \"a\", \"material\": \"unobtainium\", \"slots\": [0]}]}")));
        assertEquals("Unknown material 'unobtainium' in GUI 'bad', item 'a'", unknown.getMessage());
        // A missing resource surfaces as UncheckedIOException, whose cause carries the path.
        UncheckedIOException missing = assertThrows(UncheckedIOException.class, () -> manager.load("gui/none.json"));
        assertEquals("GUI resource not found: gui/none.json", missing.getCause().getMessage());
    }

    @Test
    void opensAChestWithItemsBuiltFromTheirDefinitions() {
        Gui<?> info = manager.load("gui/info.json");
        // Opening an unregistered id logs one warning and opens nothing, so the top inventory has
        // no GuiSession holder.
        manager.open(player, "nowhere");
        assertEquals(List.of("Cannot open GUI 'nowhere': not registered"), warnings);
        assertFalse(top(player).getHolder() instanceof GuiSession);

        manager.open(player, "info");
        // A GUI's inventory is recognised by its GuiSession holder; one row gives 9 slots.
        assertTrue(top(player).getHolder() instanceof GuiSession);
        assertEquals(9, top(player).getSize());
        // No translator is set, so the {info.title} key stays exactly as written.
        assertEquals("{info.title}", title(player));
        ItemStack buy = top(player).getItem(2);
        ItemMeta meta = buy.getItemMeta();
        assertEquals(Material.GOLD_INGOT, buy.getType());
        assertEquals(3, buy.getAmount());
        assertEquals(1, top(player).getItem(4).getAmount());
        // The name and lore carry ITALIC explicitly set to FALSE rather than left unset. This
        // keeps them from showing in the client's default italic for custom item names.
        assertEquals(TextDecoration.State.FALSE, meta.displayName().decoration(TextDecoration.ITALIC));
        assertEquals(TextDecoration.State.FALSE, meta.lore().get(0).decoration(TextDecoration.ITALIC));
        assertEquals("3 ×", plain(meta.lore().get(0)));
        assertEquals(7, meta.getCustomModelData());
        assertEquals(true, meta.getEnchantmentGlintOverride());
        assertTrue(meta.hasItemFlag(ItemFlag.HIDE_ATTRIBUTES));
        assertFalse(top(player).getItem(5).getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES));
        assertTrue(top(player).getItem(6).getItemMeta().isHideTooltip());

        // Slot 0 holds a player head. Its profile id is the name-based UUID of the hash's UTF-8
        // bytes, and its first property is Base64 JSON whose URL is the http textures address
        // built from the hash.
        PlayerProfile profile = ((SkullMeta) top(player).getItem(0).getItemMeta()).getPlayerProfile();
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f6".getBytes(StandardCharsets.UTF_8)), profile.getId());
        String textures = new String(Base64.getDecoder().decode(profile.getProperties().iterator().next().getValue()),
                StandardCharsets.UTF_8);
        assertEquals("{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/a1b2c3d4e5f6\"}}}",
                textures);

        // item(key) builds a new stack on each call. An unknown key gives an empty Optional rather
        // than throwing.
        assertNotSame(info.item("buy").orElseThrow(), info.item("buy").orElseThrow());
        assertEquals(Optional.empty(), info.item("nope"));
        // Gui.text applies the same italic rule to MiniMessage input, even when the input carries
        // bold markup.
        assertEquals(TextDecoration.State.FALSE, Gui.text("<b>x").decoration(TextDecoration.ITALIC));
    }

    @Test
    void cancelsClicksButOnUnlockedSlotsAndRunsHandlersOnlyForGuiClicks() {
        Gui<?> info = manager.load("gui/info.json");
        List<ClickContext> clicks = new ArrayList<>();
        // Registering a handler for a key the GUI lacks is refused at once.
        info.onClick("buy", clicks::add);
        assertThrows(IllegalArgumentException.class, () -> info.onClick("nope", click -> { }));
        // Creates a second manager on another plugin. The handler count of one asserted below
        // shows that this second manager does not make the 'buy' click run twice.
        new GuiManager(server.enable(new JavaPlugin() {
        }));
        info.open(player);

        // Slot 2 is locked, so its left click is cancelled and runs the 'buy' handler. The click
        // on slot 6 is left uncancelled.
        assertTrue(player.click(2, LEFT).isCancelled());
        assertFalse(player.click(6, LEFT).isCancelled());
        // A double click on the same slot is still cancelled, but it does not run the handler
        // again.
        assertTrue(player.click(2, DOUBLE_CLICK).isCancelled());
        // Raw slot 11 is index 2 of the player's own inventory, below the 9-slot top. The click is
        // cancelled and no handler runs.
        assertTrue(player.click(9 + 2, LEFT).isCancelled());
        // A drag is cancelled even though slot 6 on its own accepts a click.
        assertTrue(player.drag(6, 7).isCancelled());
        assertEquals(1, clicks.size());
        assertSame(player, clicks.get(0).player());
        assertEquals("buy", clicks.get(0).key());
        // page() is zero-based, unlike the 1-based {page} token.
        assertEquals(0, clicks.get(0).page());
    }

    @Test
    void runsItemActions() {
        // info must be registered so that the 'open:info' action has a target.
        manager.load("gui/info.json");
        Gui<?> actions = manager.create(GuiLoader.parse("""
                {"formatVersion": 1, "id": "actions", "rows": 1, "items": [
                  {"material": "stone", "slots": [0], "action": "close"},
                  {"material": "stone", "slots": [1], "action": "open:info"},
                  {"material": "stone", "slots": [2], "action": "sound:ui.button.click:0.5:9"},
                  {"material": "stone", "slots": [3], "action": "sound:Not A Sound"},
                  {"material": "stone", "slots": [4], "action": "message:<red>Page {page} of {pages}"},
                  {"material": "stone", "slots": [5], "action": "shop:buy:apple"},
                  {"material": "stone", "slots": [6], "action": "typo"}]}"""));
        List<String> bought = new ArrayList<>();
        // The prefix is matched at the start of the action, and the handler gets the remainder:
        // 'apple' for 'shop:buy:apple'.
        manager.registerAction("shop:buy:", (buyer, rest) -> bought.add(rest));
        actions.open(player);

        // 'ui.button.click:0.5:9' gains the minecraft namespace and keeps volume 0.5. Its pitch of
        // 9 is clamped to 2, and the sound plays on the MASTER source.
        player.click(2, LEFT);
        assertEquals(List.of(Sound.sound(Key.key("minecraft:ui.button.click"),
                Sound.Source.MASTER, 0.5f, 2f)), player.sounds());
        // An unparsable sound logs a warning instead of failing the click.
        player.click(3, LEFT);
        // Page tokens also work in a GUI without pagination, which counts as page 1 of 1.
        player.click(4, LEFT);
        assertEquals("Page 1 of 1", plain(player.messages().get(0)));
        player.click(5, LEFT);
        assertEquals(List.of("apple"), bought);
        player.click(6, LEFT);
        // Only the bad sound and the unknown action logged anything, and they appear in click
        // order.
        assertEquals(List.of("Invalid sound 'Not A Sound' in GUI 'actions'", "Unknown action 'typo' in GUI 'actions'"),
                warnings);
        // open:info replaces the open view with the info GUI.
        player.click(1, LEFT);
        assertEquals("{info.title}", title(player));

        actions.open(player);
        // The close action leaves no GUI open.
        player.click(0, LEFT);
        assertFalse(top(player).getHolder() instanceof GuiSession);
    }

    @Test
    void paginatesContents() throws IOException {
        // The translator supplies the navigation item names checked below, such as 'Next page'.
        manager.setTranslator(LangFiles.load(plugin, "lang/gui", "en"));
        Gui<String> shop = manager.load("gui/shop.json");
        List<String> picked = new ArrayList<>();
        // There are ten elements. Page one shows f1 at slot 10 and page two starts with f8 there,
        // so seven elements fit on a page and page two holds f8-f10 in slots 10-12.
        List<String> fruits = List.of("f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10");
        shop.setContents(fruits, GuiManagerTest::named).onContentClick((viewer, fruit) -> picked.add(fruit));
        shop.open(player);
        assertEquals("f1", name(player, 10));
        // On the first page, slot 18 shows the '·' filler rather than a previous-page button.
        assertEquals("·", name(player, 18));
        assertEquals("Next page", name(player, 26));

        player.click(26, LEFT);
        assertEquals("f8", name(player, 10));
        // Content slots past the last element get the filler. On the last page the next-page slot
        // 26 shows the filler too.
        assertEquals("·", name(player, 13));
        assertEquals("·", name(player, 26));
        // Slot 18 now holds the previous-page item, whose lore fills in {page} and {pages}.
        assertEquals("Page 2 of 2", plain(top(player).getItem(18).getItemMeta().lore().get(0)));
        // Slot 11 on page two is element index 7 + 1 = 8, so the handler receives f9.
        player.click(11, LEFT);
        assertEquals(List.of("f9"), picked);

        // New contents show after refresh. With a single element the next-page slot shows the
        // filler.
        shop.setContents(List.of("only"), GuiManagerTest::named);
        shop.refresh();
        assertEquals("only", name(player, 10));
        assertEquals("·", name(player, 26));
        Gui<String> info = manager.load("gui/info.json");
        // A GUI without a content zone refuses contents.
        assertThrows(IllegalStateException.class, () -> info.setContents(fruits, GuiManagerTest::named));

        // Parses the shop file again and registers it under a new id with navOnEdge 'keep'. The
        // previous-page button then stays visible on the first page.
        GuiDefinition keep = GuiLoader.loadResource(getClass().getClassLoader(), "gui/shop.json");
        keep.id = "keep";
        keep.content.navOnEdge = "keep";
        manager.create(keep).open(player);
        assertEquals("Previous page", name(player, 18));
    }

    @Test
    void rendersPlaceholdersAndItemsPerViewerAndRefreshesOpenViews() {
        Gui<?> stats = manager.create(GuiLoader.parse("""
                {"formatVersion": 1, "id": "stats", "rows": 1, "title": "Hi {who}", "items": [
                  {"key": "score", "material": "stone", "slots": [0], "name": "Score {score}"},
                  {"key": "live", "material": "stone", "slots": [1]}]}"""));
        AtomicInteger score = new AtomicInteger(1);
        // placeholder supplies text per viewer. placeholderComponent inserts its component as-is,
        // so '<red>' is not parsed and shows up in the plain name. itemFor builds the item per
        // viewer.
        stats.placeholder("who", Player::getName)
                .placeholderComponent("score", viewer -> Component.text("<red>" + score.get()))
                .itemFor("live", viewer -> new ItemStack(Material.DIAMOND, score.get()));
        // 'page' is a page token name and cannot be used as a placeholder.
        assertThrows(IllegalArgumentException.class, () -> stats.placeholder("page", viewer -> "x"));
        StandInPlayer other = new StandInPlayer(server, "Bo", Locale.ENGLISH);
        // Bo opens the GUI and then closes it, leaving an inventory that refresh must skip.
        stats.open(other);
        Inventory closed = top(other);
        other.closeInventory();
        stats.open(player);
        assertEquals("Hi Alex", title(player));
        assertEquals("Score <red>1", name(player, 0));

        score.set(2);
        // refresh re-renders open views only. Alex's score text and item amount follow the new
        // score of 2, while Bo's closed inventory keeps amount 1.
        stats.refresh();
        assertEquals("Score <red>2", name(player, 0));
        assertEquals(2, top(player).getItem(1).getAmount());
        assertEquals(1, closed.getItem(1).getAmount());
    }

    @Test
    void translatesByTheViewersLanguageWithFallback() {
        manager.setTranslator(LangFiles.load(plugin, "lang/gui", "en"));
        Gui<?> info = manager.load("gui/info.json");
        // This viewer gets German strings. The slot 8 button has no German text, so it falls back
        // to the English 'Back to the shop'.
        StandInPlayer german = new StandInPlayer(server, "Jonas", Locale.GERMAN);
        info.open(german);
        assertEquals("Über uns", title(german));
        assertEquals("Einen goldenen Apfel kaufen", name(german, 2));
        assertEquals("Back to the shop", name(german, 8));
        // The message action at slot 4 is translated for this viewer as well.
        german.click(4, LEFT);
        assertEquals("Hallo aus dem Obstladen!", plain(german.messages().get(0)));

        info.open(new StandInPlayer(server, "Léa", Locale.FRENCH));
        info.open(player);
        assertEquals("About", title(player));
        // Clearing the translator brings back the raw keys on the next open.
        manager.setTranslator(null);
        info.open(player);
        assertEquals("{info.title}", title(player));
    }

    @Test
    void translationRoundsStopAndLeavePageTokensAndPlaceholdersAlone() {
        // 'a' expands to '{b}' and then to '<b>B', which renders as a bold 'B'. 'loop' keeps
        // producing itself, so expansion stops after five rounds and leaves 'xxxxx{loop}'. 'page'
        // and 'who' are in the table but lose to the page token (1) and the placeholder (Alex).
        Map<String, String> table = Map.of("a", "{b}", "b", "<b>B", "loop", "x{loop}", "page", "P", "who", "W");
        manager.setTranslator((viewer, key) -> Optional.ofNullable(table.get(key)));
        Gui<?> gui = manager.create(GuiLoader.parse("""
                {"formatVersion": 1, "id": "t", "rows": 1, "items": [
                  {"material": "stone", "slots": [0], "action": "message:{a} {loop} {page} {who}"}]}"""));
        gui.placeholder("who", Player::getName).open(player);
        player.click(0, LEFT);
        assertEquals("B xxxxx{loop} 1 Alex", plain(player.messages().get(0)));
    }

    @Test
    void runsOpenAndCloseHooksInOrderAndStopsRefreshingClosedViews() {
        Gui<?> info = manager.load("gui/info.json");
        Gui<?> shop = manager.load("gui/shop.json");
        List<String> hooks = new ArrayList<>();
        AtomicInteger renders = new AtomicInteger();
        // Hooks chain and run in registration order. The itemFor renderer counts each render of
        // 'buy'.
        info.onOpen(viewer -> hooks.add("open 1")).onOpen(viewer -> hooks.add("open 2"))
                .onClose(viewer -> hooks.add("close 1")).onClose(viewer -> hooks.add("close 2"))
                .itemFor("buy", viewer -> new ItemStack(Material.STONE, renders.incrementAndGet()));
        shop.onOpen(viewer -> hooks.add("shop open"));
        info.open(player);
        // Slot 8 switches the viewer to the shop, so info's close hooks run before the shop's open
        // hook.
        player.click(8, LEFT);
        assertEquals(List.of("open 1", "open 2", "close 1", "close 2", "shop open"), hooks);

        // Nobody has info open any more, so refresh renders nothing and the count stays at the one
        // render from opening.
        info.refresh();
        assertEquals(1, renders.get());
        assertThrows(IllegalStateException.class, () -> new GuiManager(plugin));
    }
}
