package dev.diego.guiforge.format;

import java.util.List;

/** A GUI file as parsed from JSON. See {@link GuiLoader#parse} for validation. */
public final class GuiDefinition {

    /**
     * Must equal GuiLoader.FORMAT_VERSION; a missing field reads as 0 and is rejected.
     */
    public int formatVersion;
    public String id;
    public String type;
    /**
     * 1 to 6; slot count is rows * 9.
     */
    public int rows;
    public String title;
    public List<ItemDefinition> items;
    /** Present only for paginated GUIs. */
    public ContentDefinition content;
}
