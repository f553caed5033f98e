package unnamed;

/**
 * Touches on the A-Z index bar (BubbleScroller); pos is the letter's index 0..25.
 */
public interface BubbleScrollListener {

    /** The finger moved along the bar; percent is its position from top (0) to bottom (1). */
    void onLetterScrolled(float percent, int pos);

    /** The finger went down on the bar. */
    void onLetterTouched(int pos);
}
