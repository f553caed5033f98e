/*
 * Adds a view to a LinearLayout and slides it up from below its resting place while fading it in.
 * The entry points place the view below its resting place and make it invisible, add it, then post
 * startSlideAnimation so it runs after layout. SlideHandler then drives the motion by posting
 * itself a message on the main looper every 8 ms. Each frame applies an interpolated translation
 * and alpha, and the finish listener is called once the last frame lands or the view is gone.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * 从底部向上的弹出动画管理类
 */
public final class SlideInAnimator {
    /**
     * Control points on the diagonal make this curve the identity, so progress maps straight to
     * output.
     */
    public static final PathInterpolator LINEAR_INTERPOLATOR = new PathInterpolator(0.0F, 0.0F, 1.0F, 1.0F);

    /**
     * 执行从底部向上弹出动画
     */
    public static void slideIn(LinearLayout parent,
                               View targetView,
                               LinearLayout.LayoutParams layoutParams,
                               long duration,
                               PathInterpolator interpolator) {
        slideInWithCallback(parent, targetView, layoutParams, duration, interpolator, (OnFinishListener) null);
    }

    /**
     * 执行从底部向上弹出动画，并在完成后调用回调
     */
    public static void slideInWithCallback(LinearLayout parent,
                                           final View targetView,
                                           LinearLayout.LayoutParams layoutParams,
                                           final long duration,
                                           final PathInterpolator interpolator,
                                           final OnFinishListener onFinishListener) {
        // With no parent or no view nothing is added, but the listener is still called so callers
        // get their finish notice.
        if (parent != null && targetView != null) {
            final LinearLayout.LayoutParams params = (layoutParams != null)
                    ? layoutParams
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final Context context = parent.getContext();
            // The offset is 20 dp plus the view's height; for example, at density 2.0 with a 100
            // px view this is 40 + 100 = 140 px.
            float slideDistancePx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
            int totalDistance = (int) (slideDistancePx + targetView.getHeight());

            // Set before addView so the first drawn frame is already shifted and transparent.
            targetView.setTranslationY(totalDistance);
            targetView.setAlpha(0.0F);

            parent.addView(targetView, params);

            // Posting waits until the added view has been laid out, so startSlideAnimation can
            // recompute the offset with the measured height, which may still be 0 here.
            targetView.post(() -> startSlideAnimation(targetView, context, duration, interpolator, onFinishListener));
        } else {
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
        }
    }

    public static void startSlideAnimation(View view, Context context,
                                           long duration,
                                           PathInterpolator interpolator,
                                           OnFinishListener onFinishListener) {
        float slideDistancePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        int totalDistance = (int) (slideDistancePx + view.getHeight());

        view.setTranslationY(totalDistance);

        Handler handler = new SlideHandler(view, totalDistance, duration,
                (interpolator != null) ? interpolator : LINEAR_INTERPOLATOR,
                onFinishListener);
        // The first frame is handled without delay.
        handler.sendEmptyMessage(1001);
    }

    /**
     * 获取默认的线性插值器
     */
    public static PathInterpolator getDefaultInterpolator() {
        return LINEAR_INTERPOLATOR;
    }

    /**
     * 动画完成回调接口
     */
    public interface OnFinishListener {
        void onFinish();
    }

    public static class SlideHandler extends Handler {

        private static final int MSG_ANIMATE = 1001;
        private static final int FRAME_INTERVAL_MS = 8;
        public final java.lang.ref.WeakReference<View> targetView;
        public final int distance;
        public final int totalFrames;
        public final PathInterpolator interpolator;
        public final OnFinishListener listener;

        public int frameCount = 0;

        public SlideHandler(View view, int distance, long durationMs,
                            PathInterpolator interpolator,
                            OnFinishListener listener) {
            super(Looper.getMainLooper());
            this.targetView = new java.lang.ref.WeakReference<>(view);
            this.distance = distance;
            // The frame count is the duration divided by the 8 ms step, truncated and at least 1;
            // 300 ms gives 37 frames and 5 ms gives 1.
            this.totalFrames = Math.max(1, (int) (durationMs / FRAME_INTERVAL_MS));
            this.interpolator = (interpolator != null) ? interpolator : SlideInAnimator.getDefaultInterpolator();
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (message.what != MSG_ANIMATE) return;

            View view = targetView.get();
            // A collected or detached view ends the run early. Pending frames are dropped and the
            // listener is still told the slide finished.
            if (view == null || view.getParent() == null) {
                removeCallbacksAndMessages(null);
                if (listener != null) listener.onFinish();
                return;
            }

            // Example with 37 frames and linear easing: frame 10 gives progress 10/37 ≈ 0.27, so a
            // 140 px offset becomes 140 × 0.73 ≈ 102 px at alpha 0.27.
            float progress = (float) ++frameCount / totalFrames;
            float eased = interpolator.getInterpolation(Math.min(progress, 1.0F));

            float translationY = distance * (1.0F - eased);
            float alpha = eased;

            boolean finished = frameCount >= totalFrames;
            // The last frame snaps to exactly 0 offset and full opacity, leaving no rounding from
            // the curve, and no further frames are queued.
            if (finished) {
                translationY = 0.0F;
                alpha = 1.0F;
                removeCallbacksAndMessages(null);
                if (listener != null) listener.onFinish();
            }

            view.setTranslationY(translationY);
            view.setAlpha(alpha);

            if (!finished) {
                sendEmptyMessageDelayed(MSG_ANIMATE, FRAME_INTERVAL_MS);
            }
        }
    }
}
