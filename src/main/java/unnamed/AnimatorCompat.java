/*
 * Wraps a View's ViewPropertyAnimator behind a weak reference, so each builder call does nothing
 * once the view has been collected and still returns this for chaining. The property, duration,
 * interpolator and delay setters forward straight to view.animate(). setListener adapts Animator
 * callbacks to ViewActionListener, and routes them through ListenerProxy on SDK levels below 16.
 * ListenerProxy shares startAction, endAction and layerType with its owner, runs each queued
 * action once and swaps the layer type around the animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * 兼容的动画器包装类，提供对View属性动画的便捷操作和兼容性支持
 */
public final class AnimatorCompat {
    // 持有View的弱引用，避免内存泄漏
    public WeakReference<View> viewRef;
    /**
     * Run once by ListenerProxy when the animation starts, then cleared.
     */
    public Runnable startAction = null;
    /**
     * Run once by ListenerProxy when the animation ends, then cleared.
     */
    public Runnable endAction = null;
    // 记录View之前的层类型，用于动画完成后恢复
    public int layerType = View.LAYER_TYPE_NONE - 1;

    public AnimatorCompat(View view) {
        viewRef = new WeakReference<>(view);
    }

    public AnimatorCompat alpha(float alpha) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().alpha(alpha);
        }

        return this;
    }

    public void cancel() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public long getDuration() {
        View view = viewRef.get();
        // Reports 0 when the view has already been collected.
        return view != null ? view.animate().getDuration() : 0L;
    }

    public AnimatorCompat setDuration(long duration) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }

        return this;
    }

    public AnimatorCompat setInterpolator(Interpolator value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setInterpolator(value);
        }

        return this;
    }

    /**
     * 设置动画监听器，支持兼容不同Android版本
     */
    public AnimatorCompat setListener(ViewActionListener listener) {
        View view = viewRef.get();
        if (view != null) {
            // From API 16 the listener is attached directly. Below that, the caller's listener is
            // stored as a view tag and ListenerProxy is attached instead, so it can run the start
            // and end actions and the layer changes before forwarding.
            if (Build.VERSION.SDK_INT >= 16) {
                setListenerInternal(view, listener);
            } else {
                // 监听器保存在 View 的 tag 中，由 ListenerProxy 转发
                view.setTag(2113929216, listener);
                setListenerInternal(view, new ListenerProxy(this));
            }
        }
        return this;
    }

    /**
     * Maps cancel to onPress, end to onRelease and start to onHover. A null listener removes any
     * listener previously set on the animator.
     */
    public final void setListenerInternal(final View view, final ViewActionListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                public void onAnimationCancel(Animator animation) {
                    listener.onPress(view);
                }

                public void onAnimationEnd(Animator animation) {
                    listener.onRelease(view);
                }

                public void onAnimationStart(Animator animation) {
                    listener.onHover(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }

    }

    public AnimatorCompat setStartDelay(long value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setStartDelay(value);
        }

        return this;
    }

    public AnimatorCompat setUpdateListener(final AnimationUpdateListener listener) {
        final View view = viewRef.get();
        // Below API 19 this does nothing. A null listener clears an update listener set earlier.
        if (view != null && Build.VERSION.SDK_INT >= 19) {
            ValueAnimator.AnimatorUpdateListener valAnimListener = null;
            if (listener != null) {
                valAnimListener = new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        listener.onUpdate(view);
                    }
                };
            }

            view.animate().setUpdateListener(valAnimListener);
        }

        return this;
    }

    public void start() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().start();
        }

    }

    public AnimatorCompat setTranslationY(float distance) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().translationY(distance);
        }

        return this;
    }

    public AnimatorCompat setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().y(y);
        }

        return this;
    }

    /**
     * Looks up the stored tag listener on every callback, so a later setListener call changes
     * where events are forwarded.
     */
    public static class ListenerProxy implements ViewActionListener {
        public AnimatorCompat owner;
        /**
         * Cleared on start and set after the first end handling, so on old API levels the end
         * logic runs at most once per start.
         */
        public boolean startedCompat;

        public ListenerProxy(AnimatorCompat owner) {
            this.owner = owner;
        }

        public void onPress(View v) {
            ViewActionListener l = null;
            Object obj = v.getTag(2113929216);
            if (obj instanceof ViewActionListener) {
                l = (ViewActionListener) obj;
            }
            if (l != null) {
                l.onPress(v);
            }
        }

        @SuppressLint("WrongConstant")
        public void onRelease(View v) {
            // 恢复View的层类型
            if (owner.layerType > View.LAYER_TYPE_NONE - 1) {
                // A value of LAYER_TYPE_NONE - 1, that is -1, marks that no layer type is saved.
                // Resetting to that marker after restoring makes the restore happen only once.
                v.setLayerType(owner.layerType, null);
                owner.layerType = View.LAYER_TYPE_NONE - 1;
            }

            // 兼容旧版本动画实现
            if (Build.VERSION.SDK_INT >= 16 || !startedCompat) {
                if (owner.endAction != null) {
                    // The action is cleared before it runs, so it fires once per assignment, and
                    // an action that assigns a new endAction keeps the new one.
                    Runnable action = owner.endAction;
                    owner.endAction = null;
                    action.run();
                }

                ViewActionListener l = null;
                Object obj = v.getTag(2113929216);
                if (obj instanceof ViewActionListener) {
                    l = (ViewActionListener) obj;
                }
                if (l != null) {
                    l.onRelease(v);
                }
                startedCompat = true;
            }
        }

        public void onHover(View v) {
            startedCompat = false;
            // 切换View到硬件图层
            if (owner.layerType > View.LAYER_TYPE_NONE - 1) {
                // Switches to a hardware layer only when a previous layer type has been saved for
                // onRelease to restore.
                v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            // 执行开始动作
            if (owner.startAction != null) {
                Runnable action = owner.startAction;
                owner.startAction = null;
                action.run();
            }

            ViewActionListener l = null;
            Object obj = v.getTag(2113929216);
            if (obj instanceof ViewActionListener) {
                l = (ViewActionListener) obj;
            }
            if (l != null) {
                l.onHover(v);
            }
        }
    }
}
