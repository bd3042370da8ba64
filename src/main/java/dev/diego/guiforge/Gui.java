package dev.diego.guiforge;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import dev.diego.guiforge.format.ContentDefinition;
import dev.diego.guiforge.format.GuiDefinition;
import dev.diego.guiforge.format.ItemDefinition;
import dev.diego.guiforge.format.SkinTexture;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * A loaded GUI definition, ready to bind handlers and open for players.
 *
 * <p>{@code T} is the content type for {@link #setContents} / {@link #onContentClick}; leave it unset (raw {@code Gui})
 * for non-paginated GUIs.
 */
public final class Gui<T> {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    /**
     * Token names allow letters, digits, underscore, dot and hyphen, so "{shop.title}" matches but
     * "{a b}" stays literal.
     */
    private static final Pattern TOKEN = Pattern.compile("\\{([A-Za-z0-9_.\\-]+)\\}");

    private final GuiManager manager;
    private final GuiDefinition definition;

    private final List<FixedItem> fixedItems = new ArrayList<>();
    private final Map<String, FixedItem> fixedByKey = new HashMap<>();

    private final Map<String, Consumer<ClickContext>> handlers = new HashMap<>();
    private final Map<String, Function<Player, ItemStack>> itemRenderers = new HashMap<>();
    private final Map<String, Function<Player, Component>> placeholders = new HashMap<>();
    private final List<Consumer<Player>> openHandlers = new ArrayList<>();
    private final List<Consumer<Player>> closeHandlers = new ArrayList<>();
    private final Set<GuiSession> openSessions = new HashSet<>();

    private List<T> contents = List.of();
    private Function<T, ItemStack> renderer;
    private BiConsumer<Player, T> contentClickHandler;

    Gui(GuiManager manager, GuiDefinition definition) {
        this.manager = manager;
        this.definition = definition;
        for (ItemDefinition item : definition.items) {
            // Templates are built with a null viewer, so names and lore are deserialized without
            // translation or placeholder substitution.
            FixedItem fixed = new FixedItem(item, buildStack(item, null, Map.of()));
            fixedItems.add(fixed);
            if (item.key != null) {
                fixedByKey.put(item.key, fixed);
            }
        }
    }

    /** Deserializes MiniMessage with italic off by default — Minecraft otherwise renders all custom text as italic. */
    public static Component text(String miniMessage) {
        return MINI.deserialize(miniMessage).decoration(TextDecoration.ITALIC, false);
    }

    /** Full substitution: translations, custom placeholders and runtime page tokens. A null viewer gets the template
     * deserialized as-is. */
    Component render(String template, Player viewer, Map<String, String> pageTokens) {
        if (viewer == null) {
            return MINI.deserialize(template);
        }
        // Translations first: their values may contain {tokens}, so resolve them before substitution.
        String expanded = expandTranslations(template, viewer, pageTokens);
        // With no placeholders and no page tokens the token loop would change nothing, so the
        // expanded text is deserialized directly.
        if (placeholders.isEmpty() && pageTokens.isEmpty()) {
            return MINI.deserialize(expanded);
        }
        List<TagResolver> resolvers = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(expanded);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            Component value;
            if (pageTokens.containsKey(name)) {
                value = Component.text(pageTokens.get(name));
            } else {
                Function<Player, Component> custom = placeholders.get(name);
                if (custom == null) {
                    // Unknown tokens are written back verbatim, so text like "{x}" survives for
                    // MiniMessage to show as-is.
                    matcher.appendReplacement(out, Matcher.quoteReplacement(matcher.group(0)));
                    continue;
                }
                value = custom.apply(viewer);
            }
            // Each substituted value gets its own generated tag (gfph0, gfph1, …) with inserting,
            // so a value's text is never parsed as MiniMessage markup.
            String tag = "gfph" + resolvers.size();
            resolvers.add(TagResolver.resolver(tag, Tag.inserting(value)));
            matcher.appendReplacement(out, "<" + tag + ">");
        }
        matcher.appendTail(out);
        return MINI.deserialize(out.toString(), TagResolver.resolver(resolvers));
    }

    /** Longest translation chain depth (and cycle guard: exceeding this leaves the deepest result as-is). */
    private static final int MAX_TRANSLATION_ROUNDS = 5;

    /**
     * Replaces {@code {key}} tokens that the {@link Translator} resolves for the viewer's locale, repeating until no
     * more tokens translate (bounded by {@link #MAX_TRANSLATION_ROUNDS}) — a translation's value may contain further
     * tokens. Page tokens and custom placeholders are never translated.
     */
    private String expandTranslations(String template, Player viewer, Map<String, String> pageTokens) {
        Translator translator = manager.translator();
        if (translator == null) {
            return template;
        }
        String current = template;
        for (int round = 0; round < MAX_TRANSLATION_ROUNDS; round++) {
            Matcher matcher = TOKEN.matcher(current);
            StringBuilder out = new StringBuilder();
            boolean changed = false;
            while (matcher.find()) {
                String name = matcher.group(1);
                // Page tokens and custom placeholders are skipped so a translation key with the
                // same name can't shadow them.
                Optional<String> found = (pageTokens.containsKey(name) || placeholders.containsKey(name))
                        ? Optional.empty()
                        : translator.translate(viewer, name);
                if (found.isPresent()) {
                    changed = true;
                    matcher.appendReplacement(out, Matcher.quoteReplacement(found.get()));
                } else {
                    matcher.appendReplacement(out, Matcher.quoteReplacement(matcher.group(0)));
                }
            }
            matcher.appendTail(out);
            current = out.toString();
            // Stops as soon as a round translates nothing; a self-referencing translation stops
            // after MAX_TRANSLATION_ROUNDS rounds instead.
            if (!changed) {
                break;
            }
        }
        return current;
    }

    /** Like {@link #render}, but forced non-italic as a whole (defeats italic inheritance from formatted
     * placeholders). For item names/lore; inventory titles must keep using {@link #render}. */
    Component renderText(String template, Player viewer, Map<String, String> pageTokens) {
        return render(template, viewer, pageTokens).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Decides whether an item needs a per-viewer stack; only name and lore are checked for tokens.
     */
    private static boolean hasTokens(ItemDefinition def) {
        if (def.name != null && TOKEN.matcher(def.name).find()) {
            return true;
        }
        return def.lore != null && def.lore.stream().anyMatch(line -> TOKEN.matcher(line).find());
    }

    private static PlayerProfile skinProfile(String skin) {
        String hash = SkinTexture.hashOf(skin);
        // The profile id is derived from the texture hash, so the same skin always yields the same
        // UUID across builds.
        PlayerProfile profile = Bukkit.createProfile(
                UUID.nameUUIDFromBytes(hash.getBytes(StandardCharsets.UTF_8)), null);
        // The textures property holds Base64 of a JSON object with the skin URL, the layout player
        // heads read.
        String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + SkinTexture.urlOf(hash) + "\"}}}";
        String value = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        profile.setProperty(new ProfileProperty("textures", value));
        return profile;
    }

    /** Handles clicks on the item with this {@code key} (from the definition file). Registering again for the same key
     * replaces the previous handler. */
    public Gui<T> onClick(String key, Consumer<ClickContext> handler) {
        requireKey(key);
        handlers.put(key, handler);
        return this;
    }

    /** Renders the item with this {@code key} dynamically per viewer (e.g. a tracking item changing model/name when
     * the player toggles its value). The function should set name/lore and item model itself; the GUI adds no
     * appearance logic. @see #refresh */
    public Gui<T> itemFor(String key, Function<Player, ItemStack> renderer) {
        requireKey(key);
        itemRenderers.put(key, Objects.requireNonNull(renderer, "renderer"));
        return this;
    }

    /** Defines a custom placeholder usable as {@code {token}} in titles/names/lore. Resolved per viewer on every
     * {@link #refresh}. Throws for the built-in page tokens ({@link PageTokens#NAMES}). */
    public Gui<T> placeholder(String token, Function<Player, String> value) {
        Objects.requireNonNull(value, "value");
        // String.valueOf turns a null result into the text "null" instead of failing.
        return placeholderComponent(token, viewer -> Component.text(String.valueOf(value.apply(viewer))));
    }

    /** Component variant of {@link #placeholder} for placeholders carrying their own formatting (colors from a
     * placeholder API, etc.). Same validation and refresh semantics. */
    public Gui<T> placeholderComponent(String token, Function<Player, Component> value) {
        if (PageTokens.NAMES.contains(token)) {
            throw new IllegalArgumentException(
                    "'" + token + "' is a built-in page token and cannot be a custom placeholder");
        }
        placeholders.put(token, Objects.requireNonNull(value, "value"));
        return this;
    }

    /** Sets the content for a paginated GUI. Typically called with a filtered/sorted view of your source list.
     *
     * @throws IllegalStateException if the loaded definition declares no {@code content} block */
    public Gui<T> setContents(List<T> items, Function<T, ItemStack> renderer) {
        if (definition.content == null) {
            throw new IllegalStateException("GUI '" + definition.id
                    + "' is not paginated (no 'content' block in its definition)");
        }
        // The list is copied, so later changes to the caller's list show only after another
        // setContents.
        this.contents = List.copyOf(items);
        this.renderer = renderer;
        return this;
    }

    /** Handles clicks on page content items; receives the item your source list held for that slot. */
    public Gui<T> onContentClick(BiConsumer<Player, T> handler) {
        this.contentClickHandler = handler;
        return this;
    }

    /** Runs when a player opens this GUI. Register before {@link #open}; several handlers run in registration order. */
    public Gui<T> onOpen(Consumer<Player> handler) {
        openHandlers.add(Objects.requireNonNull(handler, "handler"));
        return this;
    }

    /** Runs when a player closes this GUI (including forced closes, e.g. on logout or after an {@code open:} chain). */
    public Gui<T> onClose(Consumer<Player> handler) {
        closeHandlers.add(Objects.requireNonNull(handler, "handler"));
        return this;
    }

    /** A fresh copy of the fixed item with this {@code key}, e.g. to patch its lore before opening. */
    public Optional<ItemStack> item(String key) {
        FixedItem fixed = fixedByKey.get(key);
        return fixed == null ? Optional.empty() : Optional.of(fixed.template().clone());
    }

    /** Re-renders all open instances of this GUI (dynamic items, nav flags) without reopening — for values
     * that change over time (stats, configs, clocks…). No value polling: call this when an event makes it stale. */
    public void refresh() {
        // Iterates over a copy because a session refresh may lead to sessions being untracked
        // while looping.
        for (GuiSession session : List.copyOf(openSessions)) {
            session.refresh();
        }
    }

    public void open(Player player) {
        new GuiSession(this, manager, player).open();
    }

    public String id() {
        return definition.id;
    }

    // --- package-private API for GuiSession ---

    void dispatchOpen(Player player) {
        for (Consumer<Player> handler : openHandlers) {
            handler.accept(player);
        }
    }

    void dispatchClose(Player player) {
        for (Consumer<Player> handler : closeHandlers) {
            handler.accept(player);
        }
    }

    void track(GuiSession session) {
        openSessions.add(session);
    }

    void untrack(GuiSession session) {
        openSessions.remove(session);
    }

    GuiDefinition definition() {
        return definition;
    }

    List<FixedItem> fixedItems() {
        return fixedItems;
    }

    FixedItem fixedByKey(String key) {
        return fixedByKey.get(key);
    }

    boolean isPaginated() {
        return definition.content != null;
    }

    int[] contentSlots() {
        // A paginated definition without slots yields an empty array, giving zero content cells
        // per page.
        return definition.content == null || definition.content.slots == null ? new int[0] : definition.content.slots;
    }

    ContentDefinition content() {
        return definition.content;
    }

    List<T> contents() {
        return contents;
    }

    ItemStack stackFor(FixedItem fixed, Player viewer, Map<String, String> pageTokens) {
        ItemDefinition def = fixed.def();
        // A custom item renderer replaces all definition-based rendering, tokens included.
        if (def.key != null) {
            Function<Player, ItemStack> custom = itemRenderers.get(def.key);
            if (custom != null) {
                return custom.apply(viewer);
            }
        }
        // Items with placeholders in name/lore render per viewer (fresh stack); static items reuse the template.
        if (viewer != null && hasTokens(def)) {
            return buildStack(def, viewer, pageTokens);
        }
        // Cloned so later edits to a placed stack can't change the shared template.
        return fixed.template().clone();
    }

    ItemStack renderContent(Object item) {
        if (renderer == null) {
            throw new IllegalStateException("GUI '" + definition.id + "' has content but no renderer; call setContents");
        }
        @SuppressWarnings("unchecked")
        T typed = (T) item;
        return renderer.apply(typed);
    }

    void dispatchClick(String key, ClickContext context) {
        Consumer<ClickContext> handler = handlers.get(key);
        if (handler != null) {
            handler.accept(context);
        }
    }

    void dispatchContentClick(Player player, Object item) {
        if (contentClickHandler != null) {
            @SuppressWarnings("unchecked")
            T typed = (T) item;
            contentClickHandler.accept(player, typed);
        }
    }

    private void requireKey(String key) {
        if (!fixedByKey.containsKey(key)) {
            throw new IllegalArgumentException(
                    "GUI '" + definition.id + "' has no item with key '" + key + "'");
        }
    }

    private ItemStack buildStack(ItemDefinition item, Player viewer, Map<String, String> pageTokens) {
        Material material = Material.matchMaterial(item.material);
        if (material == null) {
            throw new IllegalArgumentException(
                    "Unknown material '" + item.material + "' in GUI '" + definition.id + "', item "
                            + (item.key != null ? "'" + item.key + "'" : "(no key)"));
        }
        // A missing amount means a stack of one.
        ItemStack stack = new ItemStack(material, item.amount == null ? 1 : item.amount);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            if (item.name != null) {
                meta.displayName(renderText(item.name, viewer, pageTokens));
            }
            if (item.lore != null && !item.lore.isEmpty()) {
                meta.lore(item.lore.stream().map(line -> renderText(line, viewer, pageTokens)).toList());
            }
            if (item.customModelData != null) {
                meta.setCustomModelData(item.customModelData);
            }
            if (item.glint != null) {
                meta.setEnchantmentGlintOverride(item.glint);
            }
            if (item.hideTooltip != null) {
                meta.setHideTooltip(item.hideTooltip);
            }
            // Attributes are hidden unless hideAttributes is explicitly false.
            if (item.hideAttributes == null || item.hideAttributes) {
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            }
            // The skin applies only when the material's meta is a SkullMeta; other materials
            // ignore it.
            if (item.skin != null && meta instanceof SkullMeta skull) {
                skull.setPlayerProfile(skinProfile(item.skin));
            }
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /** A definition item plus its pre-built stack. */
    record FixedItem(ItemDefinition def, ItemStack template) {}
}
