package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * 动画组合
 * <p>
 * 动画组合类，类似于 AnimatorSet，用于将多个 AnimationHelper 对象组合在一起，方便进行同时或依次播放等操作。
 *
 */
public class AnimationSet {
    /**
     * 存储要组合在一起的 AnimationHelper 对象列表。
     */
    public final ArrayList<AnimationHelper> animators = new ArrayList<AnimationHelper>();
    /**
     * 用于监听动画的开始、结束等事件。
     */
    public ViewAnimationListener listener;
    /**
     * 标记动画是否已经开始。
     */
    public boolean started = false;
    /**
     * 存储插值器对象，用于控制动画的变化速度。
     */
    public Interpolator interpolator;
    /**
     * 动画持续时间
     */
    public long duration = -1;
    /**
     * 匿名的 ViewAnimationListenerAdapter 类，用于实现动画监听回调逻辑。
     */
    public final ViewAnimationListenerAdapter animatorListener = new ViewAnimationListenerAdapter() {
        /**
         * 是否已经通知过动画开始。
         */
        boolean startNotified = false;
/**
         * 记录已经结束的动画数量。
         */
        int endedCount = 0;

        /**
         * 当每个动画结束时会被调用。
         * 会增加已结束动画的数量，当所有动画都结束时，通知监听器动画已结束，并重置状态。
         * @param view 关联的视图，这里未使用。
         */
        @Override
        public void onAnimationEnd(View view) {
            // The set ends when end callbacks equal animators.size(), so each animator must report
            // end exactly once. The adapter is attached on every start, so started is cleared when
            // the animations finish, with or without a listener.
            endedCount++;
            if (endedCount == animators.size()) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }

                resetState();
            }
        }

        /**
         * 动画开始时会被调用。
         * 只会通知一次动画开始，避免多次调用监听器的方法。
         * @param view 关联的视图，这里未使用。
         */
        @Override
        public void onAnimationStart(View view) {
            // Only the first start in a run is passed on; resetState clears the flag.
            if (startNotified) {
                return;
            }
            startNotified = true;
            // 第一个动画开始时回调 listener
            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }

        /**
         * 重置状态，将已结束动画数量、动画开始通知标志重置，并调用 markEnded 方法标记动画结束。
         */
        public void resetState() {
            endedCount = 0;
            startNotified = false;
            markEnded();
        }
    };

    /**
     * 停止全部动画效果
     */
    public void cancel() {
        // endedCount and startNotified are not reset here.
        if (!started) {
            return;
        }
        for (AnimationHelper animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    /**
     * 将 started 标志设置为 false，表示动画已经结束。
     */
    public void markEnded() {
        started = false;
    }

    /**
     * 添加动画到组合中。
     * 如果动画尚未开始，则将该 AnimationHelper 对象添加到 animators 列表中。
     * @param animator 要添加的 AnimationHelper 对象。
     * @return 当前 AnimationSet 对象。
     */
    public AnimationSet addAnimator(AnimationHelper animator) {
        // Ignored while running. addPair has no such check.
        if (!started) {
            animators.add(animator);
        }
        return this;
    }

    /**
     * 按顺序添加两个动画。
     * 先将第一个动画添加到列表中，然后设置第二个动画的延迟时间为第一个动画的持续时间，再将第二个动画添加到列表中。
     * @param first  要添加的第一个动画。
     * @param second 要添加的第二个动画。
     * @return 当前 AnimationSet 对象。
     */
    public AnimationSet addPair(AnimationHelper first, AnimationHelper second) {
        animators.add(first);
        // The delay is read now. For example, if first lasts 300 ms, second starts 300 ms later. A
        // later setDuration on the set changes the durations but not this delay.
        second.setStartDelay(first.getDuration());
        animators.add(second);
        return this;
    }

    /**
     * 设置动画的持续时间。
     * 只有在动画尚未开始时才可以设置持续时间。
     * @param duration 动画的持续时间。
     * @return 当前 AnimationSet 对象。
     */
    public AnimationSet setDuration(long duration) {
        if (!started) {
            // 只能在动画开始之前设置
            this.duration = duration;
        }
        return this;
    }

    /**
     * 设置动画的插值器。
     * 只有在动画尚未开始时才可以设置插值器。
     * @param interpolator 动画的插值器。
     * @return 当前 AnimationSet 对象。
     */
    public AnimationSet setInterpolator(Interpolator interpolator) {
        if (!started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    /**
     * 设置动画的监听器。
     * 只有在动画尚未开始时才可以设置监听器。
     * @param listener 动画的监听器。
     * @return 当前 AnimationSet 对象。
     */
    public AnimationSet setListener(ViewAnimationListener listener) {
        if (!started) {
            this.listener = listener;
        }
        return this;
    }

    /**
     * 开始播放组合中的动画。
     * 如果动画已经开始，则直接返回。
     * 遍历 animators 列表，为每个动画设置持续时间、插值器和监听器，并启动动画，最后将 started 标志设置为 true。
     */
    public void start() {
        if (started) {
            return;
        }
        for (AnimationHelper animator : animators) {
            // The default of -1 keeps each animator's own duration.
            if(duration >= 0){
                animator.setDuration(duration);
            }

            if(interpolator != null){
                animator.setInterpolator(interpolator);
            }

            animator.setListener(animatorListener);
            animator.start();
        }
        started = true;
    }

}
