/*
 * Restyles a MorphingButton between two looks: an animated circle showing only an icon, and a wide
 * rounded bar with text. The two label styles can also move the button to sit centered with a
 * bottom margin. Static fields hold settings shared by every caller. Each method needs an Activity
 * both for resources and for converting dp to pixels.
 */
package com.sd.quantum.ble.mpbutton;

import android.app.Activity;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import unnamed.MorphCallback;
import unnamed.ScreenUtils;

public class MorphButtonStyler {
    public static boolean enabled = true;
    /**
     * Read only by the label styles. At 0 or below, the button's layout rules are left untouched.
     */
    public static int bottomMargin;

    public static MorphCallback morphHelper;

    /**
     * Morphs over 400 ms into an 88dp square with a 50dp corner radius. Since 50dp is more than
     * half of 88dp (44dp), the corners meet and the button is drawn round, showing a 35dp icon
     * with no text. Normal and pressed states use the same color resource.
     */
    public static void applyCircleStyle(Activity activity, MorphingButton btnMorph, MorphingAnimation.Listener listenerCallback) {
        btnMorph.morph(MorphingButton.Params.create()
                .duration(400)
                .cornerRadius(ScreenUtils.dpToPx(activity, 50))
                .width(ScreenUtils.dpToPx(activity, 88))
                .height(ScreenUtils.dpToPx(activity, 88))
                .color(activity.getColor(2131099784))
                .colorPressed(activity.getColor(2131099784))
                .icon(2131231163)
                .iconOnly(true)
                .iconSize(ScreenUtils.dpToPx(activity, 35))
                .animationListener(listenerCallback)
                .background(ContextCompat.getDrawable(activity, 2131231301)));
    }

    /**
     * The duration of 0 makes the change immediate. The width is the screen width minus 60dp, so
     * on a 1080px-wide screen at density 3 it is 1080 − 180 = 900px. The height is 54dp.
     */
    public static void applyLabelStyle(Activity activity, MorphingButton btnMorph, MorphingAnimation.Listener listenerCallback, String text) {
        btnMorph.morph(MorphingButton.Params.create()
                .duration(0)
                .cornerRadius(ScreenUtils.dpToPx(activity, 40))
                .width(ScreenUtils.getScreenWidth(activity) - ScreenUtils.dpToPx(activity, 60))
                .height(ScreenUtils.dpToPx(activity, 54))
                .color(activity.getColor(2131099784))
                .colorPressed(activity.getColor(2131099784))
                .icon(0)
                .iconOnly(false)
                .animationListener(listenerCallback)
                .background(ContextCompat.getDrawable(activity, 2131231301))
                .text(text)
        );

        // Clears the icon on the button directly, in addition to the icon(0) passed through the
        // params.
        btnMorph.setIcon(0);

        // Pin the button above the bottom edge with the configured margin
        if (bottomMargin > 0) {
            // The cast needs the button's parent to be a RelativeLayout, or it throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnMorph.getLayoutParams();
            // Drops any BELOW anchor so the button is no longer positioned under another view,
            // then centers it horizontally with only a bottom margin.
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            // The params are reapplied so the new rules and margin take effect in layout.
            btnMorph.setLayoutParams(layoutParams);
        }
    }

    /**
     * Gives the same full-width 54dp bar as applyLabelStyle, but keeps an icon beside the text and
     * does not call setIcon(0) afterwards.
     */
    public static void applyLabelStyleWithIcon(Activity activity, MorphingButton btnMorph, MorphingAnimation.Listener listenerCallback, String text) {
        btnMorph.morph(MorphingButton.Params.create()
                .duration(0)
                .cornerRadius(ScreenUtils.dpToPx(activity, 40))
                .width(ScreenUtils.getScreenWidth(activity) - ScreenUtils.dpToPx(activity, 60)) //widthFull
                .height(ScreenUtils.dpToPx(activity, 54)) //heightFull
                .color(activity.getColor(2131099784))
                .colorPressed(activity.getColor(2131099784))
                .icon(2131231164)
                .iconOnly(false)
                .animationListener(listenerCallback)
                .background(ContextCompat.getDrawable(activity, 2131231301))
                .text(text)
        );

        // Pin the button above the bottom edge with the configured margin
        if (bottomMargin > 0) {
            // This uses the same RelativeLayout cast as applyLabelStyle, so it fails the same way
            // when the parent is a different layout type.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnMorph.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            btnMorph.setLayoutParams(layoutParams);
        }
    }

}
