package unnamed;

/**
 * Interface for implementing nested scrolling children compatibly.
 */
public interface NestedScrollingChildCompat {

    /**
     * Whether nested scrolling is enabled for this child.
     */
    boolean isNestedScrollingEnabled();

    void stopNestedScroll();

}
