/*
 * A Scroller that ignores any requested duration and runs every startScroll for the duration given
 * at construction, which can be changed later through the public field.
 */
package unnamed;

import android.content.Context;
import android.widget.Scroller;

/**
 * Both startScroll overloads pass this.duration to the parent; the five-argument one must write
 * this.duration because its parameter shadows the field.
 */
public class FixedDurationScroller extends Scroller {
    /**
     * 控制滑动的总时长（毫秒），值越大滑动越慢
     */
    public int duration = 800; // 默认800ms

    public FixedDurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    /**
     * 重写startScroll方法，强制使用固定时长
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // 调用父类方法时，使用固定时长替换原来的duration
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * 重写startScroll方法的另一个重载（可指定duration，但我们强制使用固定值）
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // 即使传入了duration，也强制使用我们设置的duration
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
