package dev.diego.guiforge.format;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * One item entry of a GUI file: a placed element.
 *
 * <p>Every key is optional except {@code material} and {@code slots}.
 */
public final class ItemDefinition {

    /**
     * Optional; needed only for items referenced by content.filler or nav.
     */
    public String key;
    /** Either an array of slot indices or one of the patterns {@code border}, {@code filler}, {@code empty}. */
    public JsonElement slots;
    /** Filled by {@link GuiLoader#validate}: the concrete slots the item occupies. */
    public transient int[] resolvedSlots;

    public String material;
    public Integer amount;
    public String name;
    public List<String> lore;
    public Integer customModelData;
    public Boolean glint;
    public Boolean hideTooltip;
    public Boolean hideAttributes;
    /** Skin texture for player heads: a textures.minecraft.net texture URL or the hash. */
    public String skin;
    public Boolean locked;
    public String action;
}
