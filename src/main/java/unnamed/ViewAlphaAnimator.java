/*
 * Fades a view in or out by reposting a FadeRunnable on the main-thread Handler about every 16 ms.
 * Each frame sets alpha from the time elapsed since the start, passed through a PathInterpolator.
 * ACTIVE_FADES maps each view to its running fade, so a new fade or cancelFade removes the pending
 * one first. A finished fade removes its entry and calls its end listener, while a cancelled fade
 * never does.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 使用主线程Handler实现渐显和渐隐动画的工具类
 * <p>
 * 该工具类每16毫秒更新一次View的透明度来实现渐显和渐隐动画效果
 * 支持自定义动画持续时间、插值器以及动画结束回调
 */
public final class ViewAlphaAnimator {
    
    // 默认动画持续时间（毫秒）
    private static final long DEFAULT_DURATION = 300L;
    
    // 默认插值器（线性）
    public static final PathInterpolator FADE_INTERPOLATOR = 
            new PathInterpolator(0f, 0f, 1f, 1f);
    
    // 主线程Handler
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    
    // 缓存当前活动的动画，用于在集合中查找和移除
    public static final WeakHashMap<View, FadeRunnable> ACTIVE_FADES = new WeakHashMap<>();
    
    /**
     * 动画结束回调接口
     */
    public interface AnimationEndListener {
        /**
         * 动画结束时调用
         */
        void onAnimationEnd();
    }

    /**
     * 渐显方向枚举
     */
    public enum FadeDirection {
        /**
         * IN drives alpha from 0 to 1, and OUT from 1 to 0.
         */
        IN, OUT
    }

    /**
     * 渐显/渐隐动画实现
     */
    public static class FadeRunnable implements Runnable {
        /**
         * Held weakly so a pending frame does not keep the view alive.
         */
        public final WeakReference<View> viewRef;
        /**
         * Wall-clock milliseconds at creation; each frame measures progress from this value.
         */
        public final long startTime;
        public final long duration;
        public final PathInterpolator interpolator;
        public final AnimationEndListener listener;
        @NonNull
        public final FadeDirection direction;
        
        public FadeRunnable(View view, long startTime, long duration, 
                          PathInterpolator interpolator, AnimationEndListener listener, 
                          @NonNull FadeDirection direction) {
            this.viewRef = new WeakReference<>(view);
            this.startTime = startTime;
            this.duration = duration;
            this.interpolator = interpolator;
            this.listener = listener;
            this.direction = direction;
        }

        @Override
        public void run() {
            final View view = viewRef.get();
            // A collected or detached view ends the fade at once, and the listener is still
            // called.
            if (view == null || view.getParent() == null) {
                // 视图已被回收或从父视图移除，结束动画
                finish(view);
                return;
            }
            
            final long currentTime = System.currentTimeMillis();
            final long elapsedTime = currentTime - startTime;
            
            // 计算当前动画进度
            float progress = Math.min((float) elapsedTime / duration, 1f);
            // Progress comes from elapsed time, not frame count, so a late frame catches up. With
            // duration 300 and 150 ms elapsed, progress is 0.5 and the linear default gives alpha
            // 0.5 in either direction. At 320 ms it is clamped to 1.
            float interpolatedProgress = interpolator.getInterpolation(progress);
            
            // 更新视图透明度
            if (direction == FadeDirection.IN) {
                view.setAlpha(interpolatedProgress);
            } else {
                view.setAlpha(1f - interpolatedProgress);
            }
            
            // The end alpha is written exactly, whatever the interpolator returns at 1, before
            // finish runs.
            if (progress >= 1f) {
                // 动画结束
                if (direction == FadeDirection.IN) {
                    view.setAlpha(1f);
                } else {
                    view.setAlpha(0f);
                }
                finish(view);
            } else {
                // 继续下一帧动画
                getHandler().postDelayed(this, 16); // 约60Hz刷新率
            }
        }
        
        /**
         * Runs once for each fade that reaches its end or loses its view. With a null view the map
         * entry is left to the weak keys, and visibility is never changed here.
         */
        public final void finish(@Nullable View view) {
            // 从活动动画集合中移除
            if (view != null) {
                getActiveFades().remove(view);
            }
            
            // 调用回调
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    /**
     * 渐显动画（透明度从0到1）
     *
     * @param view 需要执行渐显动画的View
     */
    public static void fadeIn(@Nullable View view) {
        animateIn(view, DEFAULT_DURATION, FADE_INTERPOLATOR, null);
    }

    /**
     * 渐显动画（可自定义持续时间）
     *
     * @param view 需要执行渐显动画的View
     * @param duration 动画持续时间（毫秒）
     */
    public static void fadeInWithDuration(@Nullable View view, long duration) {
        animateIn(view, duration, FADE_INTERPOLATOR, null);
    }

    /**
     * 渐显动画（完整版）
     *
     * @param view 需要执行渐显动画的View
     * @param duration 动画持续时间（毫秒）
     * @param interpolator 动画插值器
     * @param listener 动画结束回调
     */
    public static void animateIn(@Nullable View view, long duration, 
                                @Nullable PathInterpolator interpolator, 
                                @Nullable AnimationEndListener listener) {
        // A null or detached view, or one that is already fully opaque, gets no animation, and the
        // listener is called at once. An opaque view also has any running fade cancelled and is
        // made visible.
        if (view == null || view.getParent() == null || view.getAlpha() >= 1f) {
            if (view != null && view.getAlpha() >= 1f) {
                cancelFade(view);
                view.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }
        
        // 如果没有提供插值器，使用默认插值器
        if (interpolator == null) {
            interpolator = FADE_INTERPOLATOR;
        }
        
        // 使用默认持续时间如果传入的是负数
        if (duration < 0) {
            // Only negative durations are replaced; 0 is kept.
            duration = DEFAULT_DURATION;
        }
        
        // 取消正在进行的动画
        cancelFade(view);
        
        // 设置初始状态
        view.setAlpha(0f);
        // Combined with the alpha reset just above, every fade-in starts from transparent, so a
        // half-visible view first jumps to alpha 0.
        view.setVisibility(View.VISIBLE);
        
        // 创建并开始渐显动画
        FadeRunnable fadeRunnable = new FadeRunnable(view, System.currentTimeMillis(), duration, 
                interpolator, listener, FadeDirection.IN);
        
        // 保存到活动动画集合
        ACTIVE_FADES.put(view, fadeRunnable);
        
        // 开始动画
        MAIN_HANDLER.post(fadeRunnable);
    }

    /**
     * 渐隐动画（透明度从1到0）
     *
     * @param view 需要执行渐隐动画的View
     */
    public static void fadeOut(@Nullable View view) {
        animateOut(view, DEFAULT_DURATION, FADE_INTERPOLATOR, null);
    }

    /**
     * 渐隐动画（完整版）
     *
     * @param view 需要执行渐隐动画的View
     * @param duration 动画持续时间（毫秒）
     * @param interpolator 动画插值器
     * @param listener 动画结束回调
     */
    public static void animateOut(@Nullable View view, long duration, 
                                 @Nullable PathInterpolator interpolator, 
                                 @Nullable AnimationEndListener listener) {
        // Null or detached views, and views already at alpha 0, skip the fade and call the
        // listener at once. Visibility is left alone, so a faded-out view stays VISIBLE at alpha
        // 0.
        if (view == null || view.getParent() == null || view.getAlpha() <= 0f) {
            if (view != null && view.getAlpha() <= 0f) {
                cancelFade(view);
            }
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }
        
        // 如果没有提供插值器，使用默认插值器
        if (interpolator == null) {
            interpolator = FADE_INTERPOLATOR;
        }
        
        // 使用默认持续时间如果传入的是负数
        if (duration < 0) {
            duration = DEFAULT_DURATION;
        }
        
        // 取消正在进行的动画
        cancelFade(view);
        
        // 设置初始状态
        view.setAlpha(1f);
        // Every fade-out starts from full opacity, so a partly faded view first jumps back to
        // alpha 1.
        view.setVisibility(View.VISIBLE);
        
        // 创建并开始渐隐动画
        FadeRunnable fadeRunnable = new FadeRunnable(view, System.currentTimeMillis(), duration, 
                interpolator, listener, FadeDirection.OUT);
        
        // 保存到活动动画集合
        ACTIVE_FADES.put(view, fadeRunnable);
        
        // 开始动画
        MAIN_HANDLER.post(fadeRunnable);
    }

    /**
     * 取消视图上的渐显/渐隐动画
     *
     * @param view 需要取消动画的View
     */
    public static void cancelFade(@Nullable View view) {
        // Removes the pending frame and the map entry without calling the listener, so a cancelled
        // fade never reports an end. A view with no fade is left as it is.
        if (view == null) return;
        
        FadeRunnable fadeRunnable = ACTIVE_FADES.get(view);
        if (fadeRunnable != null) {
            MAIN_HANDLER.removeCallbacks(fadeRunnable);
        }
        
        ACTIVE_FADES.remove(view);
    }
    
    /**
     * 获取主线程Handler
     */
    public static Handler getHandler() {
        return MAIN_HANDLER;
    }
    
    /**
     * 获取活动动画集合
     */
    public static WeakHashMap getActiveFades() {
        // Returns the raw WeakHashMap that finish uses to drop a view's entry.
        return ACTIVE_FADES;
    }
}
