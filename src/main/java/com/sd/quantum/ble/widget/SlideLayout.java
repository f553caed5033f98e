/*
 * A horizontal container that places its children side by side at one shared width and lets the
 * user drag the row between two rest positions: fully left (page 0) or fully right (any other
 * page). onMeasure sets pageWidth, which layout, the scroll limit and the snap target all read, so
 * scrolling depends on a prior measure pass. Dragging scrolls directly; releasing picks a page by
 * fling speed or by position and animates there through the Scroller, which computeScroll advances
 * frame by frame. Every scroll step reports the current page and a 0..1 fraction of the maximum
 * scroll to the listener.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlideLayout extends ViewGroup {
    public int currentPage = 0;
    public float lastX;
    public int pageWidth; // (宽度 - 70dp) / 4
    public int touchSlop;
    public Scroller scroller;
    public VelocityTracker velocityTracker;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    public OnPageChangeListener listener;
    public float downX; // ACTION_DOWN时的X坐标

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final int dp2px(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 90dp at density 2.75 is 247.5 +
        // 0.5, giving 248.
        return (int) (dp * scale + 0.5f);
    }

    public final void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private int getMaxScrollX() {
        if (getChildCount() == 0)
            return 0; // 如果没有 child，最大滚动距离就是0

        // Content width is every child at pageWidth plus 90dp, the sum of the margins onLayout
        // gives six children (45dp left, 45dp right). With six children, pageWidth 218, density 3
        // and width 1080: 1308 + 270 - 1080 = 498.
        return Math.max(0, getChildCount() * pageWidth + dp2px(getContext(), 90) - getWidth());
    }

    // 用于计算滚动百分比并回调
    public final void notifyPageScrolled() {
        if (listener != null) {
            float percent = 0f;
            int max = getMaxScrollX();
            if (max > 0) {
                // With a maximum of 498 and scrollX 249, percent is 0.5; currentPage is the last
                // snap target and does not change during a drag.
                percent = (float)getScrollX() / max;
            }
            listener.onPageScrolled(currentPage, percent);
        }
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation runs; the invalidate below schedules another frame,
        // which calls computeScroll again until the scroll finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // 动画期间也回调滚动百分比
            notifyPageScrolled();
            invalidate();
        }
    }

    // 滚动到指定页：0 滚到最左，其他滚到最右
    public final void scrollToPage(int page) {
        currentPage = page;

        int targetScroll = 0;
        // Any non-zero page snaps to the right end.
        if (page != 0)
            targetScroll = getMaxScrollX();

        int delta = targetScroll - getScrollX();
        // Animates over 400 ms from the current offset; invalidate starts the computeScroll loop.
        scroller.startScroll(getScrollX(), 0, delta, 0, 400);
        invalidate();
    }


    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0)
            return false; // 无 child 不拦截

        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 记录按下位置，同时初始化 lastX，不消费事件（让子 View 也有机会处理）
            downX = ev.getX();
            lastX = ev.getX();

            // A touch during a snap stops the animation where it is, so the drag continues from
            // that offset.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false lets children still receive the down event.
            return false;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            // 当水平移动超过 touchSlop 时拦截，进入拖动逻辑
            float dx = ev.getX() - downX;
            // Measured from downX, the total distance since the press; once this returns true, the
            // remaining events go to onTouchEvent.
            if (Math.abs(dx) > touchSlop) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            return false;
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
            // UP/CANCEL 不强制拦截，交由 onTouchEvent 处理（但 ViewGroup 可能已经拦截，onTouchEvent会收到）
            return false;
        }

        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Gone children take no space; x only advances past visible ones.
            if (child.getVisibility() == GONE) continue;

            int childWidth = pageWidth;
            int childHeight = child.getMeasuredHeight();
            // Centres each child vertically in the container.
            int top = (getMeasuredHeight() - childHeight) / 2;
            int leftMargin = 5;
            int rightMargin = 5;

            // Margins depend on the index alone: child 0 gets 20dp on the left, child 5 gets 20dp
            // on the right, and every other side gets 5dp.
            if (i == 0) {
                leftMargin = 20;
            } else if (i != 5) {
                leftMargin = 5;
            } else {
                leftMargin = 5;
                rightMargin = 20;
            }
            int dpLeftMargin = dp2px(getContext(), leftMargin);
            int dpRightMargin = dp2px(getContext(), rightMargin);

            child.getLayoutParams().width = pageWidth;
            child.requestLayout();

            int left = x + dpLeftMargin;
            int right = left + childWidth;
            child.layout(left, top, right, top + childHeight);
            // The next child starts after this child's right margin and then adds its own left
            // margin, so adjacent children are 10dp apart.
            x = left + childWidth + dpRightMargin;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With width 1080px at density 3, 70dp is 210px and pageWidth is round(870 / 4) = 218.
        if (getChildCount() > 0) {
            // 让所有子 View 的宽度一致（用于分页计算）
            // pageWidth = （总宽度 - 70dp）/ 4
            pageWidth = Math.round((width - dp2px(getContext(), 70f)) / 4f);
            int maxChildHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;

                // 宽度固定为 pageWidth
                int widthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
                // 高度按子布局测量，保留对子 xml 中高度/wrap/match 的支持
                measureChild(child, widthSpec, heightMeasureSpec);
                maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            }

            // 如果高度未指定为精确值，使用最大 child 高度作为容器高度
            if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
                height = maxChildHeight;
            }
        }

        // Width is always the spec size, even when the parent leaves it unspecified.
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0)
            return false;

        // The tracker is obtained on first use and recycled on up or cancel, so each gesture
        // starts with a fresh one.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时记录坐标，并确保拿到事件序列（返回 true 表示后续 MOVE/UP 都交给本 View）
                downX = ev.getX();
                lastX = ev.getX();

                if (!scroller.isFinished())
                    scroller.abortAnimation();

                return true;

            case MotionEvent.ACTION_MOVE:
                // 计算拖动并滚动
                float dx = ev.getX() - lastX;
                lastX = ev.getX();

                int old = getScrollX();
                int target = (int) (old - dx);

                int maxX = getMaxScrollX();
                // Clamps to [0, max]: with a maximum of 498, a target of -12 becomes 0 and 510
                // becomes 498.
                if (target < 0)
                    target = 0;
                else if (target > maxX)
                    target = maxX;

                scrollTo(target, 0);
                // 拖动过程中回调滚动百分比
                notifyPageScrolled();
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);

                // 结束时根据速度或位置决定吸附到 0 或 maxX
                velocityTracker.computeCurrentVelocity(2000, maxFlingVelocity);
                int xvel = (int) velocityTracker.getXVelocity();

                int current = getScrollX();
                int mid = getMaxScrollX() / 2;

                int destPage = 0;
                if (Math.abs(xvel) > minFlingVelocity) {
                    // A rightward fling returns to the left end (page 0); a leftward fling goes to
                    // the right end (page 1).
                    destPage = (xvel > 0) ? 0 : 1;
                } else {
                    // Otherwise the nearer end wins: with a maximum of 498, mid is 249 and scrollX
                    // 300 snaps to page 1.
                    destPage = (current > mid) ? 1 : 0;
                }

                scrollToPage(destPage);

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                return true;
        }

        // Any other action is consumed as well.
        return true;
    }

    public void setCurrentPage(int page) {
        // Asking for the page already set does nothing, even when the offset sits between the two
        // ends after a drag.
        if (page != currentPage) {
            scrollToPage(page);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public interface OnPageChangeListener {
        /**
         * position is the current page; positionOffset is scrollX as a fraction of the maximum
         * scroll.
         */
        void onPageScrolled(int position, float positionOffset);
    }

}
