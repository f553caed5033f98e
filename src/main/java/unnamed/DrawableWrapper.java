/*
 * Forwards every Drawable operation to a single wrapped Drawable and registers itself as that
 * child's callback, so the child's invalidate and schedule requests are re-raised as its own.
 * Tint, hotspot and auto-mirror calls go through DrawableHelper rather than straight to the child.
 * Almost every method dereferences wrapped without a null check, so a child must be set before the
 * wrapper is drawn or queried.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable implements Drawable.Callback {
    public Drawable wrapped;

    public DrawableWrapper(Drawable drawable) {
        setWrapped(drawable);
    }

    public Drawable getWrapped() {
        return wrapped;
    }

    /**
     * The old child's callback is cleared first so it can no longer invalidate this wrapper; the
     * constructor also goes through here, so the first child is attached the same way.
     */
    public void setWrapped(Drawable drawable) {
        Drawable drawable2 = this.wrapped;
        if (drawable2 != null) {
            drawable2.setCallback(null);
        }
        this.wrapped = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        this.wrapped.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return this.wrapped.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return this.wrapped.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.wrapped.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return this.wrapped.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return this.wrapped.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return this.wrapped.getOpacity();
    }

    @Override
    public boolean getPadding(Rect rect) {
        return this.wrapped.getPadding(rect);
    }

    @Override
    public int[] getState() {
        return this.wrapped.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return this.wrapped.getTransparentRegion();
    }

    /**
     * Which child asked does not matter; the wrapper invalidates itself so its own host redraws.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableHelper.isAutoMirrored(this.wrapped);
    }

    @Override
    public boolean isStateful() {
        return this.wrapped.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        this.wrapped.jumpToCurrentState();
    }

    /**
     * Setting the wrapper's bounds lands here, which keeps the child's bounds equal to the
     * wrapper's.
     */
    @Override
    public void onBoundsChange(Rect rect) {
        this.wrapped.setBounds(rect);
    }

    /**
     * Reports a level change only when the child reports one.
     */
    @Override
    public boolean onLevelChange(int i) {
        return this.wrapped.setLevel(i);
    }

    /**
     * Forwarded through the wrapper's own callback, so the host schedules the child's animation
     * frames.
     */
    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long j) {
        scheduleSelf(runnable, j);
    }

    @Override
    public void setAlpha(int i) {
        this.wrapped.setAlpha(i);
    }

    @Override
    public void setAutoMirrored(boolean z) {
        DrawableHelper.setAutoMirrored(this.wrapped, z);
    }

    @Override
    public void setChangingConfigurations(int i) {
        this.wrapped.setChangingConfigurations(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.wrapped.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean z) {
        this.wrapped.setDither(z);
    }

    @Override
    public void setFilterBitmap(boolean z) {
        this.wrapped.setFilterBitmap(z);
    }

    @Override
    public void setHotspot(float f, float f2) {
        DrawableHelper.setHotspot(this.wrapped, f, f2);
    }

    @Override
    public void setHotspotBounds(int i, int i2, int i3, int i4) {
        DrawableHelper.setHotspotBounds(this.wrapped, i, i2, i3, i4);
    }

    @Override
    public boolean setState(int[] iArr) {
        return this.wrapped.setState(iArr);
    }

    @Override
    public void setTint(int i) {
        DrawableHelper.setTint(this.wrapped, i);
    }

    @Override
    public void setTintList(ColorStateList colorStateList) {
        DrawableHelper.setTintList(this.wrapped, colorStateList);
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        DrawableHelper.setTintMode(this.wrapped, mode);
    }

    @Override
    public boolean setVisible(boolean z, boolean z2) {
        // Both are always evaluated, so the child's visibility follows the wrapper's even when
        // super reports a change.
        return super.setVisible(z, z2) | this.wrapped.setVisible(z, z2);
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        // Mirrors scheduleDrawable, cancelling through the wrapper's own callback.
        unscheduleSelf(runnable);
    }
}
