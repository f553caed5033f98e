/*
 * Lets a view inside a CoordinatorLayout be dragged vertically and then flung. The intercept
 * handler k detects a drag once movement passes touch slop. The touch handler D then moves the
 * view by each pointer delta through applyOffset. On release, the VelocityTracker's speed starts
 * an OverScroller fling that FlingRunnable steps once per animation frame. Subclasses supply the
 * offset limits, whether a drag may start, how an offset is applied and what happens when a fling
 * ends. Both handlers share the active pointer, last y, dragging flag and tracker.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DragFlingBehavior<V extends View> extends OffsetBehavior<V> {
    /**
     * The fling currently posted to the view, kept so a new fling can cancel it.
     */
    public Runnable flingRunnable;
    public OverScroller scroller;

    public boolean dragging;
    public int lastTouchY;
    public int activePointerId = INVALID_POINTER;
    /**
     * Read from ViewConfiguration on the first event seen by either handler; -1 means it has not
     * been read yet.
     */
    public int touchSlop = -1;

    private static final int INVALID_POINTER = -1;

    public VelocityTracker velocityTracker;

    public abstract int getMaxDragOffset(V view);

    public abstract int getMinDragOffset(V view);

    public abstract int getTopBottomOffset();

    public abstract boolean canDrag(V child);

    public abstract int applyOffset(final CoordinatorLayout coordinatorLayout,
                            final V child, final int newOffset, final int minOffset, final int maxOffset);

   public abstract void onFlingFinished(CoordinatorLayout parent, V layout);

    public DragFlingBehavior() {
        super();
    }

    public DragFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 触摸事件处理
    @Override
    public boolean D(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int downX = (int) ev.getX();
                int downY = (int) ev.getY();

                // A down outside the child, or when canDrag refuses, returns false without
                // tracking anything.
                if (parent.isPointInChildBounds(child, downX, downY) && canDrag(child)) {
                    lastTouchY = downY;
                    activePointerId = ev.getPointerId(0);
                    initVelocityTracker();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // If the tracked pointer is missing from this event, the move is rejected.
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == INVALID_POINTER) {
                    return false;
                }
                final int y = (int) ev.getY(pointerIndex);
                // dy is positive when the finger moves up. When it first exceeds slop, the slop is
                // subtracted so the view does not jump. For example, with slop 8, a 20 px move up
                // gives a first step of 12.
                int dy = lastTouchY - y;
                if (!dragging) {
                    if (Math.abs(dy) > touchSlop) {
                        dragging = true;
                        if (dy > 0) {
                            dy -= touchSlop;
                        } else {
                            dy += touchSlop;
                        }
                    }
                }

                if (dragging) {
                    lastTouchY = y;
                    // The range passed is getMaxDragOffset as the minimum and 0 as the maximum, so
                    // drag offsets stay between those two values.
                    scrollByOffset(parent, child, dy,
                            getMaxDragOffset(child), 0);
                }

                break;
            case MotionEvent.ACTION_UP:
                //增加惯性
                if (velocityTracker != null) {
                    // The release event is added before the speed is computed so the final motion
                    // counts. The fling then runs from minus getMinDragOffset up to 0, with
                    // velocity in pixels per second.
                    velocityTracker.addMovement(ev);

                    // 确定当前单位(例如，像素每秒)并计算速度。
                    velocityTracker.computeCurrentVelocity(1000);
                    float yVelocity =  velocityTracker.getYVelocity(activePointerId);
                    fling(parent,child,- getMinDragOffset(child), 0, yVelocity);

                }
            // ACTION_UP has no break and falls through here, so release and cancel share the reset
            // of drag state and the tracker.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                activePointerId = INVALID_POINTER;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }

        // The tracker is null after up or cancel, so only down and move events are recorded.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        return true;
    }

    /**
     * One tracker is reused for the whole gesture and is recycled on up or cancel.
     */
    public final void initVelocityTracker() {
        if (velocityTracker == null) {
            //使用VelocityTracker来记录滑动的速度
            velocityTracker = VelocityTracker.obtain();
        }
    }

    public class FlingRunnable implements Runnable {
        public final CoordinatorLayout layout;
        public final V view;

        public FlingRunnable(CoordinatorLayout layout, V view) {
            this.layout = layout;
            this.view = view;
        }

        @Override
        public void run() {
            // Each frame advances the scroller and applies its y through scrollTo with no
            // clamping. The runnable posts itself again until the scroller finishes, then calls
            // onFlingFinished.
            if (view != null && scroller != null) {
                // 1. 计算下一帧的滚动位移
                if (scroller.computeScrollOffset()) {
                    // 应用滚动偏移到View
                    int newOffset = scroller.getCurrY();
                    scrollTo(layout, view, newOffset);

                    // 2. 继续下一个动画帧
                    ViewCompat.postOnAnimation(view, this);
                } else {
                    // 动画结束
                    onFlingFinished(layout, view);
                }
            }
        }
    }

    /**
     * Any fling in progress is cancelled first so only one runnable drives the view. The new fling
     * starts at getTopAndBottomOffset, with x locked at 0 and y kept between minOffset and
     * maxOffset.
     */
    public final boolean fling(CoordinatorLayout layout, V child, int minOffset, int maxOffset, float velY) {
        // 1. 停止之前的 fling 动画
        if (flingRunnable != null) {
            child.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }

        // 2. 初始化 OverScroller
        if (scroller == null) {
            scroller = new OverScroller(child.getContext());
        }

        // 3. 启动 fling 动画
        scroller.fling(
                0, getTopAndBottomOffset(), // 起始位置（x, y）
                0, Math.round(velY), // 速度（x, y）
                0, 0, // x 轴范围（禁止 x 轴滚动）
                minOffset, maxOffset // y 轴范围
        );

        // If the scroller already reports itself finished, onFlingFinished runs at once and false
        // is returned.
        if (scroller.computeScrollOffset()) {
            // 4. 启动动画帧回调
            ViewCompat.postOnAnimation(child, flingRunnable = new FlingRunnable(layout, child));
            return true;
        } else {
            onFlingFinished(layout, child);
            return false;
        }
    }

    public final int scrollByOffset(CoordinatorLayout layout, V child,
                               int dy, int minOffset, int maxOffset) {
        // The new offset is the current offset minus dy; for example, offset 0 with dy 12 asks for
        // -12, and applyOffset clamps that to the given range.
        return applyOffset(layout, child, getTopBottomOffset() - dy, minOffset, maxOffset);
    }

    public int scrollTo(CoordinatorLayout layout, V child, int offset) {
        return applyOffset(layout, child, offset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    // 触摸事件拦截
    @Override
    public boolean k(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        // Once a drag is under way, moves are taken immediately so D receives them.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every down clears dragging, so each gesture starts undecided even when the child
                // cannot be dragged.
                dragging = false;
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                if (canDrag(child) && parent.isPointInChildBounds(child, x, y)) {
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    initVelocityTracker();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final int activePointerId = this.activePointerId;
                if (activePointerId == INVALID_POINTER) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }
                final int my = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(my - lastTouchY);
                // Interception starts when vertical travel passes slop in either direction;
                // lastTouchY is reset so D measures from this point.
                if (yDiff > touchSlop) {
                    dragging = true;
                    lastTouchY = my;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                this.activePointerId = INVALID_POINTER;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        // Events are taken from the child only after a drag has been recognised.
        return dragging;
    }
}
