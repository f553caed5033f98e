/*
 * Keeps a compound button's tint list and tint mode and applies them to its button drawable, and
 * loads the drawable and tint settings from XML attributes. Each setter stores its value, sets its
 * has-flag and reapplies. applyButtonDrawable works on a mutated drawable and restores the
 * button's drawable state before setting it back. skipOrApply alternates: one call applies, the
 * next only clears the flag.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.R;

public class ButtonTintHelper {
    public final CompoundButton compoundButton;
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;
    public boolean hasButtonTint = false;
    public boolean hasButtonTintMode = false;
    public boolean skipNextApply;

    public ButtonTintHelper(CompoundButton compoundButton) {
        this.compoundButton = compoundButton;
    }

    public void applyButtonDrawable() {
        Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(this.compoundButton);
        // Nothing is done until at least one setter has run, and a button with no drawable is
        // skipped.
        if (buttonDrawable != null && (this.hasButtonTint || this.hasButtonTintMode)) {
            // mutate() gives the drawable its own state, so the tint does not spread to other
            // views that share the same drawable resource.
            buttonDrawable = DrawableCompat2.wrap(buttonDrawable).mutate();
            if (this.hasButtonTint) {
                DrawableCompat2.setTintList(buttonDrawable, this.buttonTintList);
            }
            if (this.hasButtonTintMode) {
                DrawableCompat2.setTintMode(buttonDrawable,this.buttonTintMode);
            }
            // Without this the new drawable would draw its default state, not checked or pressed,
            // until the button's next state change.
            if (buttonDrawable.isStateful()) {
                buttonDrawable.setState(this.compoundButton.getDrawableState());
            }
            this.compoundButton.setButtonDrawable(buttonDrawable);
        }
    }

    public int addDrawableWidth(int changeToWidth) {
        // Only below API 17 is the drawable's intrinsic width added: 100 with a 32-pixel drawable
        // gives 132. From 17 on the value is returned unchanged.
        if (Build.VERSION.SDK_INT < 17) {
            Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(this.compoundButton);
            if (buttonDrawable != null) {
                changeToWidth += buttonDrawable.getIntrinsicWidth();
            }
        }
        return changeToWidth;
    }

    public ColorStateList getButtonTintList() {
        return this.buttonTintList;
    }

    public PorterDuff.Mode getButtonTintMode() {
        return this.buttonTintMode;
    }

    public void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        Context context = this.compoundButton.getContext();
        int[] compoundButtonStyleRes = R.styleable.CompoundButton;
        StyledAttributes obtainStyledAttributes2 = StyledAttributes.obtainStyledAttributes(context, attributeSet, compoundButtonStyleRes, defStyleAttr, 0);
        CompoundButton compoundButton = this.compoundButton;
        ViewCompat.saveAttributeDataForStyleable(compoundButton, compoundButton.getContext(), compoundButtonStyleRes, attributeSet, obtainStyledAttributes2.getWrappedTypeArray(), defStyleAttr, 0);
        try {
            boolean buttonDrawableLoaded = false;
            // buttonCompat is tried first; android:button is read only when buttonCompat is
            // absent, is zero, or names a resource that was not found.
            int attr = R.styleable.CompoundButton_buttonCompat;
            if (obtainStyledAttributes2.hasValue(attr)) {
                int buttonId;
                if ((buttonId = obtainStyledAttributes2.getResourceId(attr, 0)) != 0) {
                    try {
                        this.compoundButton.setButtonDrawable(AppCompatResources.getDrawable(this.compoundButton.getContext(), buttonId));
                        buttonDrawableLoaded = true;
                    }
                    catch (Resources.NotFoundException e) {
                        // A missing resource is not an error here; it just falls back to
                        // android:button.
                        buttonDrawableLoaded = false;
                    }
                }
            }
            if (!buttonDrawableLoaded && obtainStyledAttributes2.hasValue(attr = R.styleable.CompoundButton_android_button)) {
                int drawable;
                if ((drawable = obtainStyledAttributes2.getResourceId(attr, 0)) != 0) {
                    this.compoundButton.setButtonDrawable(AppCompatResources.getDrawable(this.compoundButton.getContext(), drawable));
                }
            }
            if (obtainStyledAttributes2.hasValue(attr = R.styleable.CompoundButton_buttonTint)) {
                CompoundButtonCompat.setButtonTintList(this.compoundButton, obtainStyledAttributes2.getColorStateList(attr));
            }
            if (obtainStyledAttributes2.hasValue(attr = R.styleable.CompoundButton_buttonTintMode)) {
                // -1 is the fallback when the attribute can't be read, and null is the default
                // mode passed to parseTintMode.
                CompoundButtonCompat.setButtonTintMode(this.compoundButton, DrawableUtils.parseTintMode(obtainStyledAttributes2.getInt(attr, -1), null));
            }
        }
        finally {
            // Recycled in finally so the styled attributes are released even when loading a
            // drawable throws.
            obtainStyledAttributes2.recycle();
        }
    }

    public void skipOrApply() {
        if (this.skipNextApply) {
            this.skipNextApply = false;
            return;
        }
        // The flag is set before applying, so the next call skips: calls go apply, skip, apply.
        this.skipNextApply = true;
        applyButtonDrawable();
    }

    public void setButtonTintList(ColorStateList buttonTintList) {
        this.buttonTintList = buttonTintList;
        this.hasButtonTint = true;
        applyButtonDrawable();
    }

    public void setButtonTintMode(PorterDuff.Mode buttonTintMode) {
        this.buttonTintMode = buttonTintMode;
        this.hasButtonTintMode = true;
        applyButtonDrawable();
    }
}
