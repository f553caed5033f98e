package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class ScreenUtils {

    /**
     * 像素转换
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds positive results to nearest, e.g. 3dp at density 1.5
        // is 4.5, which gives 5.
        return (int)(TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 计算不同比例下，单颜色的值
     * @param colorA 颜色部分A
     * @param colorB 颜色部分B
     * @param rate 比例
     */
    public static int blendComponent(int colorA, int colorB, float rate) {
        // Linear mix where rate 0 gives A and rate 1 gives B. Only the upper bound of 255 is
        // clamped. A=0, B=255, rate 0.5 gives 127.5, which rounds to 128.
        return Math.min(Math.round(colorA * (1.f - rate) + colorB * rate), 0xFF);
    }

    /**
     * 两个颜色混合时的颜色，范围：[colorFrom, colorTo]
     * @param colorFrom 超始颜色
     * @param colorTo 结束颜色
     * @param rate 比例
     * @return 返回两个颜色内插颜色
     */
    public static int blendColors(int colorFrom, int colorTo, float rate) {
        // Each channel, alpha included, is blended on its own.
        int a = blendComponent(Color.alpha(colorFrom), Color.alpha(colorTo), rate);
        int r = blendComponent(Color.red(colorFrom), Color.red(colorTo), rate);
        int g = blendComponent(Color.green(colorFrom), Color.green(colorTo), rate);
        int b = blendComponent(Color.blue(colorFrom), Color.blue(colorTo), rate);
        return Color.argb(a, r, g, b);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Dialogs take 8/9 of the screen width. */
    public static int getDialogWidth(Context context) {
        return getScreenWidth(context) / 9 * 8;
    }

    /**
     * Lets the activity's content run under the status bar (full-screen previews), keeping the
     * status bar itself visible.
     */
    public static void setupWindow(android.app.Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

}
