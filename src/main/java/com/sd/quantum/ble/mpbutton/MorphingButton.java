/*
 * Each morph installs the background, clears the label and icon, and stores the new target size,
 * radius and colour. It then either applies them at once or runs a MorphingAnimation whose end
 * callback calls finishMorph. finishMorph clears the busy flag and restores either a centred icon
 * or the saved padding with the icon and text. The two GradientDrawables live as long as the
 * button and every morph reuses them, so a later morph animates from the colour and radius the
 * previous one left.
 */
package com.sd.quantum.ble.mpbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A button that morphs between shapes (a full-width label, a circle with an icon only) by
 * animating its size, corner radius and colour; see MorphButtonStyler for the shapes used.
 */
public class MorphingButton extends Button {
    /**
     * Drawn in the unpressed state; MorphingAnimation changes it in place, so this one instance
     * serves every morph.
     */
    private final GradientDrawable shapeNormal = new GradientDrawable();
    /**
     * Not animated: it jumps to the target colour and radius at the start of each morph.
     */
    private final GradientDrawable shapePressed = new GradientDrawable();
    /**
     * Target width of the last morph; setIcon centres the icon against this value, not the current
     * on-screen width.
     */
    private int width;
    private int height;
    /**
     * color and cornerRadius start at 0, so the first animated morph starts from colour 0 and
     * square corners.
     */
    private int color;
    private int cornerRadius;
    private int iconSize;
    /**
     * Set while an animation runs and cleared only by finishMorph; while it is true, morph returns
     * at once.
     */
    private boolean animationInProgress;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public MorphingButton(Context context) {
        super(context);
        // Called from every constructor so the padding from XML or the style is captured before
        // any morph changes it.
        keepPadding();
    }

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepPadding();
    }

    public MorphingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keepPadding();
    }

    /** The padding of the layout is given back whenever the button shows text again. */
    private void keepPadding() {
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }

    /**
     * Morphs into the shape of params; a duration of 0 applies it at once. A call made while an
     * animation runs is ignored.
     */
    public void morph(Params params) {
        // A second morph during an animation is dropped, not queued, so its animationListener
        // never fires.
        if (animationInProgress) {
            return;
        }
        shapePressed.setColor(params.colorPressed);
        shapePressed.setCornerRadius(params.cornerRadius);
        if (params.background != null) {
            setBackground(params.background);
        } else {
            StateListDrawable states = new StateListDrawable();
            // The pressed state goes first because StateListDrawable picks the first matching
            // entry, and WILD_CARD matches every state.
            states.addState(new int[]{android.R.attr.state_pressed}, shapePressed);
            states.addState(StateSet.WILD_CARD, shapeNormal);
            setBackground(states);
        }
        // Stored before finishMorph loads the icon, so loadIcon uses the new size.
        iconSize = params.iconSize;
        // The label and icon stay hidden for the whole morph and come back only in finishMorph.
        setText(null);
        setCompoundDrawables(null, null, null, null);

        // Start values take the laid-out size, but the radius and colour come from the previous
        // target, not from the drawable.
        int[] from = {getWidth(), getHeight(), cornerRadius, color};
        int[] to = {params.width, params.height, params.cornerRadius, params.color};
        width = params.width;
        height = params.height;
        cornerRadius = params.cornerRadius;
        color = params.color;

        // Duration 0 sets the shape and size directly and finishes synchronously, inside this
        // call.
        if (params.duration == 0) {
            shapeNormal.setColor(params.color);
            shapeNormal.setCornerRadius(params.cornerRadius);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = params.width;
            layoutParams.height = params.height;
            setLayoutParams(layoutParams);
            finishMorph(params);
        } else {
            animationInProgress = true;
            // With a background drawable the shape passed is null, so only the size animates.
            new MorphingAnimation(this, params.background == null ? shapeNormal : null, params.duration,
                    () -> finishMorph(params), from, to).start();
        }
    }

    private void finishMorph(Params params) {
        // Cleared first so that an animationListener called at the end may start the next morph.
        animationInProgress = false;
        if (params.iconOnly) {
            setIcon(params.icon);
        } else {
            // Restores the padding kept at construction, undoing any centring padding setIcon set.
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // Icon 0 means none, so the drawables cleared by morph stay cleared.
            if (params.icon != 0) {
                setCompoundDrawables(loadIcon(params.icon), null, null, null);
            }
            // A null text leaves the button without a label, because morph set the text to null.
            if (params.text != null) {
                setText(params.text);
            }
        }
        if (params.animationListener != null) {
            params.animationListener.onAnimationEnd();
        }
    }

    /** Shows the icon alone, centred in the button; 0 removes the icon. */
    public void setIcon(int icon) {
        if (icon == 0) {
            setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable drawable = loadIcon(icon);
        // Centres the icon through the left padding: a width of 120 and an icon 48 wide give (120
        // - 48) / 2 = 36.
        int padding = (width - drawable.getBounds().width()) / 2;
        setCompoundDrawables(drawable, null, null, null);
        // Top, right and bottom padding become 0; finishMorph puts the kept values back when the
        // text returns.
        setPadding(padding, 0, 0, 0);
    }

    private Drawable loadIcon(int icon) {
        Drawable drawable = getContext().getDrawable(icon);
        // An iconSize above 0 forces a square of that size; otherwise the drawable's own size is
        // used.
        int w = iconSize > 0 ? iconSize : drawable.getIntrinsicWidth();
        int h = iconSize > 0 ? iconSize : drawable.getIntrinsicHeight();
        // Bounds must be set because setCompoundDrawables draws with the drawable's bounds as they
        // are.
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    /**
     * Fluent builder in which every setter returns this. Unset fields stay 0, false or null, so
     * duration 0 and no icon are the defaults.
     */
    public static class Params {
        private int cornerRadius;
        private int width;
        private int height;
        private int color;
        private int colorPressed;
        private int duration;
        private int icon;
        private boolean iconOnly;
        private int iconSize;
        private String text;
        private Drawable background;
        private MorphingAnimation.Listener animationListener;

        public static Params create() {
            return new Params();
        }

        public Params cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Params width(int width) {
            this.width = width;
            return this;
        }

        public Params height(int height) {
            this.height = height;
            return this;
        }

        public Params color(int color) {
            this.color = color;
            return this;
        }

        public Params colorPressed(int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public Params duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Params icon(int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * When true, finishMorph shows only the centred icon and ignores text.
         */
        public Params iconOnly(boolean iconOnly) {
            this.iconOnly = iconOnly;
            return this;
        }

        public Params iconSize(int iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        public Params text(String text) {
            this.text = text;
            return this;
        }

        /** A drawable worn instead of the plain rounded shape of color and cornerRadius. */
        public Params background(Drawable background) {
            this.background = background;
            return this;
        }

        public Params animationListener(MorphingAnimation.Listener animationListener) {
            this.animationListener = animationListener;
            return this;
        }
    }
}
