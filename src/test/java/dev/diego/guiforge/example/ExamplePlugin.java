/*
 * Shows a plugin wiring up the library. onEnable builds the manager, installs a translator whose
 * default is English and registers a shop:buy: action. It then loads two GUIs and gives the shop
 * ten fruits plus click handlers. main enables the plugin on a StandInServer and opens the shop
 * for a German-locale player. It then clicks through the GUI, printing each view and the messages
 * each click produced.
 */
package dev.diego.guiforge.example;

import dev.diego.guiforge.Gui;
import dev.diego.guiforge.GuiManager;
import dev.diego.guiforge.LangFiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;

/** A plugin using the library: a paginated fruit shop and an info page. Its main runs it on the stand-in server. */
public final class ExamplePlugin extends JavaPlugin {

    /**
     * Set in onEnable. main reads it directly, so the plugin must be enabled first.
     */
    private GuiManager guis;

    @Override
    public void onEnable() {
        guis = new GuiManager(this);
        guis.setTranslator(LangFiles.load(this, "lang/gui", "en"));
        // The handler receives the action text after the prefix, for example 'apple' for
        // 'shop:buy:apple'.
        guis.registerAction("shop:buy:", (player, item) -> player.sendMessage(Gui.text("<gold>Bought: " + item)));

        Gui<String> shop = guis.load("gui/shop.json");
        // Ten fruits at seven per page, as the tests show for this layout, so page two starts with
        // Kiwi.
        shop.setContents(List.of("Apple", "Banana", "Cherry", "Date", "Elderberry", "Fig", "Grape", "Kiwi", "Lemon",
                        "Mango"), ExamplePlugin::fruitItem)
                .onContentClick((player, fruit) -> player.sendMessage(Gui.text("<green>+1 " + fruit)))
                .onClick("info", click -> click.player().sendMessage(
                        Gui.text("<gray>Leaving the shop from page " + (click.page() + 1))));
        guis.load("gui/info.json");
    }

    private static ItemStack fruitItem(String fruit) {
        ItemStack stack = new ItemStack(Material.EMERALD, 1);
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(Gui.text("<green>" + fruit));
        stack.setItemMeta(meta);
        return stack;
    }

    /** The server's part: enable the plugin, then a German-speaking player opens the shop and clicks. */
    public static void main(String[] args) {
        StandInServer server = new StandInServer();
        ExamplePlugin plugin = server.enable(new ExamplePlugin());
        StandInPlayer player = new StandInPlayer(server, "Alex", Locale.GERMAN);

        plugin.guis.open(player, "shop");
        show(player, "opens the shop");
        // Moves to page two, so the fruit click at slot 10 below picks Kiwi, the eighth fruit.
        player.click(26, ClickType.LEFT);
        show(player, "clicks next-page (slot 26)");
        player.click(10, ClickType.LEFT);
        show(player, "clicks a fruit (slot 10)");
        player.click(22, ClickType.LEFT);
        show(player, "clicks the book that runs open:info (slot 22)");
    }

    private static void show(StandInPlayer player, String step) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        System.out.println("== " + player.getName() + " " + step + ": \"" + plain(view.title()) + "\"");
        // Prints one line per row of nine slots, with empty slots shown as '-'.
        for (int row = 0; row < top.getSize() / 9; row++) {
            List<String> cells = new ArrayList<>();
            for (int slot = row * 9; slot < row * 9 + 9; slot++) {
                ItemStack item = top.getItem(slot);
                cells.add(item == null ? "-" : plain(item.getItemMeta().displayName()));
            }
            System.out.println("   " + String.join(" | ", cells));
        }
        player.messages().forEach(message -> System.out.println("   message: " + plain(message)));
        // Clearing after printing makes each step list only the messages it caused.
        player.messages().clear();
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
