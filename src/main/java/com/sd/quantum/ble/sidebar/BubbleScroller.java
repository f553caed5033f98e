/*
 * Draws a vertical A-Z index and turns touches on it into letter positions for a
 * BubbleScrollListener. onDraw splits the height into 26 equal cells and enlarges the one at
 * currentIndex. onTouchEvent maps the finger's Y to a cell index and stores it through
 * setCurrentIndex, which redraws, before telling the listener. Callers can also move the highlight
 * from outside with setCurrentIndex or setCurrentLetter.
 */
package com.sd.quantum.ble.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.BubbleScrollListener;

/**
 * A-Z index bar: the letters stand evenly from top to bottom, the current one drawn larger in the
 * accent colour. Touching or dragging along the bar reports the letter under the finger.
 */
public class BubbleScroller extends View {

    public static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BubbleScrollListener listener;
    /**
     * Index into LETTERS of the highlighted letter; any value outside 0..25, such as -1 from
     * indexOf, matches no cell, so nothing is highlighted.
     */
    private int currentIndex = 0;

    public BubbleScroller(Context context) {
        this(context, null);
    }

    public BubbleScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScrollerListener(BubbleScrollListener listener) {
        this.listener = listener;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    /** A letter outside A-Z (such as the "0" group of pinned regions) highlights none. */
    public void setCurrentLetter(String letter) {
        setCurrentIndex(LETTERS.indexOf(letter));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length();
        // Text size is 80% of the cell height, capped at 80% of the width so letters fit a narrow
        // bar; the current letter is drawn 1.2 times larger.
        float size = Math.min(cell * 0.8f, getWidth() * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            boolean current = i == currentIndex;
            paint.setColor(current ? 0xFF2D7CF6 : Color.GRAY);
            paint.setTextSize(current ? size * 1.2f : size);
            // The baseline is the cell top plus (cell + size) / 2, which puts it half a text size
            // below the cell's middle, so the glyph sits roughly centred in its cell.
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f, cell * i + (cell + size) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Y becomes a 0..1 fraction of the height, clamped so drags above or below the bar stay on
        // the first or last letter; Math.max(1, ...) avoids dividing by a zero height.
        float percent = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
        // Example with height 520: y = 130 gives percent 0.25 and index 6 ('G'); y at the very
        // bottom gives 26, which is capped to 25.
        int index = Math.min(LETTERS.length() - 1, (int) (percent * LETTERS.length()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setCurrentIndex(index);
                if (listener != null) {
                    listener.onLetterTouched(index);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // During a drag the listener hears only when the finger crosses into a new letter,
                // not on every move event.
                if (index != currentIndex) {
                    setCurrentIndex(index);
                    if (listener != null) {
                        listener.onLetterScrolled(percent, index);
                    }
                }
                return true;
            default:
                // Up and cancel go to View's default handling and leave the last letter
                // highlighted.
                return super.onTouchEvent(event);
        }
    }
}
