package dev.diego.guiforge.format;

/** A paginated-GUI content area: the slots items are distributed over. */
public final class ContentDefinition {

    /** Slots the content items fill, in reading order (must avoid explicit items). */
    public int[] slots;
    /** Decorative fill: {@code empty} or {@code filler}. */
    public String fill;
    /** Item key used as filler when {@link #fill} is {@code filler}. */
    public String filler;
    /** Behaviour of a nav arrow on the first/last page: {@code hide} or {@code keep}. */
    public String navOnEdge;
    /**
     * Item keys for the previous and next arrows; each must name an existing item key when set.
     */
    public NavDefinition nav;

    public static final class NavDefinition {
        public String prev;
        public String next;
    }
}
