/*
 * Builds selection-highlight ColorStateLists from a base color list, and offers small helpers for
 * reading colors per state and checking state combinations. createColorStateList samples the base
 * list through getAdjustedColor, which on API 21 and later also doubles each sampled alpha. Before
 * API 21 it spells out ten state combinations explicitly, with the plain selected state and the
 * default state left transparent.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

/**
 * 颜色状态工具类
 */
public class ColorStateUtils {
    public static final String TAG = ColorStateUtils.class.getSimpleName();
    /**
     * Fixed once at class load; it decides both the list layout and whether alpha is doubled.
     */
    public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= 21;

    // 各种状态数组定义
    public static final int[] statePressed = {android.R.attr.state_pressed};
    /**
     * Each array is a state spec matched as a whole: a list entry applies only when the view has
     * every state listed in it.
     */
    public static final int[] stateHoveredFocused = {android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] stateFocused = {android.R.attr.state_focused};
    public static final int[] stateHovered = {android.R.attr.state_hovered};
    public static final int[] stateSelectedPressed = {android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] stateSelectedHoveredFocused = {android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] stateSelectedFocused = {android.R.attr.state_selected, android.R.attr.state_focused};
    public static final int[] stateSelectedHovered = {android.R.attr.state_selected, android.R.attr.state_hovered};
    public static final int[] stateSelected = {android.R.attr.state_selected};
    public static final int[] stateEnabledPressed = {android.R.attr.state_enabled, android.R.attr.state_pressed};

    /**
     * 创建多状态颜色列表
     *
     * @param baseColor 基础颜色
     * @return 包含不同状态的颜色列表
     */
    public static ColorStateList createColorStateList(ColorStateList baseColor) {
        // Two entries: selected views get the selected-and-pressed color and all other views get
        // the pressed color. Entries are matched in order, so the StateSet.NOTHING wildcard must
        // come last.
        if (isLollipopOrLater) {
            int[][] states = new int[2][];
            int[] colors = new int[2];
            states[0] = stateSelected;
            colors[0] = getAdjustedColor(baseColor, stateSelectedPressed);
            states[1] = StateSet.NOTHING;
            colors[1] = getAdjustedColor(baseColor, statePressed);
            return new ColorStateList(states, colors);
        } else {
            int[][] states = new int[10][];
            int[] colors = new int[10];
            // ColorStateList takes the first matching entry, so the more specific selected
            // combinations come before plain selected, and the unselected ones come before the
            // NOTHING fallback.
            states[0] = stateSelectedPressed;
            colors[0] = getAdjustedColor(baseColor, stateSelectedPressed);
            states[1] = stateSelectedHoveredFocused;
            colors[1] = getAdjustedColor(baseColor, stateSelectedHoveredFocused);
            states[2] = stateSelectedFocused;
            colors[2] = getAdjustedColor(baseColor, stateSelectedFocused);
            states[3] = stateSelectedHovered;
            colors[3] = getAdjustedColor(baseColor, stateSelectedHovered);
            states[4] = stateSelected;
            // Selected without press, hover or focus maps to 0, a fully transparent color.
            colors[4] = 0;
            states[5] = statePressed;
            colors[5] = getAdjustedColor(baseColor, statePressed);
            states[6] = stateHoveredFocused;
            colors[6] = getAdjustedColor(baseColor, stateHoveredFocused);
            states[7] = stateFocused;
            colors[7] = getAdjustedColor(baseColor, stateFocused);
            states[8] = stateHovered;
            colors[8] = getAdjustedColor(baseColor, stateHovered);
            states[9] = StateSet.NOTHING;
            colors[9] = 0;
            return new ColorStateList(states, colors);
        }
    }

    /**
     * 调整颜色的alpha值（双倍透明度）
     *
     * @param color 原始颜色
     * @return 调整后的颜色
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int withDoubledAlpha(int color) {
        // Example: alpha 0x40 (64) becomes 128, while alpha 200 would become 400 and is clamped to
        // 255. The RGB channels are kept.
        return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    /**
     * 根据状态获取调整后的颜色
     *
     * @param baseColor 基础颜色
     * @param state     状态数组
     * @return 调整后的颜色值
     */
    public static int getAdjustedColor(ColorStateList baseColor, int[] state) {
        // A null list yields 0. A state the list does not cover falls back to the list's default
        // color.
        int color = baseColor != null ?
                baseColor.getColorForState(state, baseColor.getDefaultColor()) : 0;

        return isLollipopOrLater ? withDoubledAlpha(color) : color;
    }

    /**
     * 确保颜色列表有效
     *
     * @param colorList 原始颜色列表
     * @return 有效的颜色列表
     */
    public static ColorStateList ensureColorStateList(ColorStateList colorList) {
        // Always returns a non-null list: null becomes a single color of 0, and any other list is
        // returned as given.
        if (colorList == null) {
            return ColorStateList.valueOf(0);
        } else if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 27 &&
                Color.alpha(colorList.getDefaultColor()) == 0 &&
                Color.alpha(colorList.getColorForState(stateEnabledPressed, 0)) != 0) {
            return colorList;
        } else {
            return colorList;
        }
    }

    /**
     * 检查状态组合是否启用并可交互
     *
     * @param states 状态数组
     * @return 是否启用且可交互
     */
    public static boolean isEnabledAndInteractive(int[] states) {
        boolean hasEnabled = false;
        boolean hasInteractive = false;

        // An empty array returns false. Example: {state_enabled, state_pressed} gives true, while
        // {state_pressed} alone gives false because enabled is missing.
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                hasEnabled = true;
            } else if (state == android.R.attr.state_focused ||
                    state == android.R.attr.state_pressed ||
                    state == android.R.attr.state_hovered) {
                hasInteractive = true;
            }
        }

        return hasEnabled && hasInteractive;
    }
}
