/*
 * Shrinks pages vertically as they move from the center: the scale is 1 minus the offset, never
 * below 0.8, and fixed at 0.8 when out of bounds.
 */
package unnamed;

import android.view.View;

public class ScaleYTransformer extends BasePageTransformer {

    @Override
    public void transformOutOfBounds(View page, float position) {
        // 当位于侧边时，固定使用最小的缩放比例
        page.setScaleY(0.8f);
    }

    @Override
    public void transformLeft(View page, float position) {
        // 根据滑动偏移量进行缩放
        page.setScaleY(Math.max(0.8f, 1.0f - Math.abs(position)));
    }

    @Override
    public void transformRight(View page, float position) {
        // 根据滑动偏移量进行缩放
        page.setScaleY(Math.max(0.8f, 1.0f - Math.abs(position)));
    }
}
