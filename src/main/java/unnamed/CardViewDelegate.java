/*
 * Implements the card delegate by keeping a RoundRectDrawable as the host's drawable: initialize
 * creates and installs it, and every getter and setter afterwards reads it back through
 * getCardBackground. Radius, max elevation and corner-padding changes are followed by
 * updatePadding, which pushes the new size and margins to the host. initStatic separately installs
 * a painter, shared by all RoundRectDrawable instances, that fills rounded rectangles out of arcs
 * and rectangles.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CardViewDelegate implements CardDelegate {
    /**
     * Scratch rectangle reused for each corner arc, so a draw call allocates no rectangles.
     */
    public final RectF tempRect = new RectF();

    public CardViewDelegate() {
    }

    @Override
    public void initStatic() {
        // The painter goes into a static field of RoundRectDrawable, so this affects every such
        // drawable, and every draw uses this delegate's tempRect.
        RoundRectDrawable.sPainter = new RoundRectDrawable.Painter() {
            @Override
            public void draw(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                // Worked example: bounds 0,0,100,60 with radius 10 give insetLeft 79 and insetTop
                // 39, which are the distances between neighbouring corner centres less one pixel.
                float edgeRadius = 2.0f * cornerRadius;
                float insetLeft = bounds.width() - edgeRadius - 1.0f;
                float insetTop = bounds.height() - edgeRadius - 1.0f;
                // Radii under one pixel skip the corner arcs and strips, and only the middle
                // rectangle is drawn.
                if (cornerRadius >= 1.0f) {
                    float shift = cornerRadius + 0.5f;
                    tempRect.set(-shift, -shift, shift, shift);
                    // Each corner is drawn as the same top-left quarter wedge after a move along
                    // the rotated x axis and a 90 degree turn; with the example numbers the
                    // centres land at 10.5,10.5, then 89.5,10.5, then 89.5,49.5, then 10.5,49.5.
                    int checkpoint = canvas.save();
                    canvas.translate(bounds.left + shift, bounds.top + shift);
                    canvas.drawArc(tempRect, 180.0f, 90.0f, true, paint);
                    canvas.translate(insetLeft, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(tempRect, 180.0f, 90.0f, true, paint);
                    canvas.translate(insetTop, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(tempRect, 180.0f, 90.0f, true, paint);
                    canvas.translate(insetLeft, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(tempRect, 180.0f, 90.0f, true, paint);
                    // The saved transform has to be restored first, because the strips below are
                    // given in unrotated bounds coordinates.
                    canvas.restoreToCount(checkpoint);
                    // Top and bottom strips between the corner wedges, widened by one pixel on
                    // each side so they overlap the arcs.
                    canvas.drawRect(bounds.left + shift - 1.0f, bounds.top,
                            bounds.right - shift + 1.0f, bounds.top + shift, paint);
                    canvas.drawRect(bounds.left + shift - 1.0f, bounds.bottom - shift,
                            bounds.right - shift + 1.0f, bounds.bottom, paint);
                }
                // Middle band across the full width between the corner rows; in the example it
                // spans y 10 to 50.
                canvas.drawRect(bounds.left, bounds.top + cornerRadius,
                        bounds.right, bounds.bottom - cornerRadius, paint);
            }
        };
    }

    @Override
    public void initialize(DrawableHost drawableHost, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        // The drawable must be the host background before updatePadding runs, because
        // updatePadding reads it back through getCardBackground.
        RoundRectDrawable background = this.createBackground(context, backgroundColor, radius, elevation, maxElevation);
        background.setCornerPaddingEnabled(drawableHost.isVisible());
        drawableHost.setBackground(background);
        this.updatePadding(drawableHost);
    }

    @Override
    public void setRadius(DrawableHost drawableHost, float radius) {
        this.getCardBackground(drawableHost).setCornerRadius(radius);
        this.updatePadding(drawableHost);
    }

    @Override
    public float getRadius(DrawableHost drawableHost) {
        return this.getCardBackground(drawableHost).getCornerRadius();
    }

    @Override
    public void setMaxElevation(DrawableHost drawableHost, float maxElevation) {
        this.getCardBackground(drawableHost).setMaxShadowSize(maxElevation);
        this.updatePadding(drawableHost);
    }

    @Override
    public float getMaxElevation(DrawableHost drawableHost) {
        return this.getCardBackground(drawableHost).getMaxShadowSize();
    }

    @Override
    public float getMinWidth(DrawableHost drawableHost) {
        return this.getCardBackground(drawableHost).getMinWidth();
    }

    @Override
    public float getMinHeight(DrawableHost drawableHost) {
        return this.getCardBackground(drawableHost).getMinHeight();
    }

    /**
     * Uses the drawable's padding as the host margins and its minimum size, rounded up, as the
     * host size; e.g. a minimum width of 20.3 becomes 21.
     */
    @Override
    public void updatePadding(DrawableHost drawableHost) {
        Rect rect = new Rect();
        this.getCardBackground(drawableHost).getPadding(rect);
        drawableHost.setSize((int) Math.ceil((double) this.getMinWidth(drawableHost)), (int) Math.ceil((double) this.getMinHeight(drawableHost)));
        drawableHost.setMargins(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void setBackgroundColor(DrawableHost drawableHost, ColorStateList color) {
        this.getCardBackground(drawableHost).setColor(color);
    }

    @Override
    public ColorStateList getBackgroundColor(DrawableHost drawableHost) {
        return this.getCardBackground(drawableHost).getColor();
    }

    /**
     * Unlike the radius and max elevation setters, changing the shadow size does not run
     * updatePadding.
     */
    @Override
    public void setElevation(DrawableHost drawableHost, float elevation) {
        this.getCardBackground(drawableHost).setShadowSize(elevation);
    }

    @Override
    public float getElevation(DrawableHost drawableHost) {
        return this.getCardBackground(drawableHost).getShadowSize();
    }

    /**
     * Reapplies the corner-padding flag from the host's current visibility and recomputes size and
     * margins.
     */
    @Override
    public void initializeMax(DrawableHost drawableHost) {
        this.getCardBackground(drawableHost).setCornerPaddingEnabled(drawableHost.isVisible());
        this.updatePadding(drawableHost);
    }

    public final RoundRectDrawable createBackground(Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        return new RoundRectDrawable(context.getResources(), backgroundColor, radius, elevation, maxElevation);
    }

    /**
     * Precondition: the host's drawable must be a RoundRectDrawable, otherwise the cast throws
     * ClassCastException.
     */
    public final RoundRectDrawable getCardBackground(DrawableHost drawableHost) {
        return (RoundRectDrawable) drawableHost.getDrawable();
    }

    @Override
    public void onInitialize(DrawableHost host) {

    }
}
