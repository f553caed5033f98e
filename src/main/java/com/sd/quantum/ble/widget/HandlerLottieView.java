/*
 * Plays a Lottie animation by advancing its progress from a main-thread Handler every 16ms,
 * instead of relying on the base view's own animation. playAnimation starts a chain of messages
 * that FrameHandler reposts while playing is true, and each message adds a step derived from
 * animationDuration and speed and passes the value to setProgress. Pausing, resetting and
 * detaching remove pending messages, which ends the chain. Visibility callbacks pause playback
 * when the view or its window is hidden.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.sd.quantum.ble.R;

import java.lang.ref.WeakReference;

/**
 * 通过Handler按约16ms一帧自行推进进度来驱动Lottie动画
 */
public class HandlerLottieView extends LottieAnimationView {
    public float progress = 0f;
    public float speed = 1.0f;
    public boolean loop = true;
    public boolean playing = false;
    public boolean playOnAttach = false;
    public int animationDuration = 1000; // 单位ms
    public FrameHandler frameHandler;

    public static class FrameHandler extends Handler {
        /**
         * The weak reference lets pending messages refer to the view without keeping it alive once
         * it is released.
         */
        public final WeakReference<HandlerLottieView> viewRef;

        public FrameHandler(HandlerLottieView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            HandlerLottieView view = viewRef.get();
            if (view == null) return;
            if (msg.what == 1001 && view.playing) {
                // Speed and duration are read on every tick, so changes take effect during
                // playback; with 1000ms and speed 1 each tick adds 0.016, and progress reaches 1.0
                // on the 63rd tick.
                float speedPerFrame = 16.0f / view.animationDuration * view.speed;
                view.progress += speedPerFrame;
                if (view.progress >= 1.0f) {
                    // Looping snaps back to 0 without carrying the overshoot; a single run holds
                    // the last frame and clears playing, which also stops the reposting below.
                    if (view.loop) {
                        view.progress = 0f;
                    } else {
                        view.progress = 1.0f;
                        view.playing = false;
                    }
                }
                view.setProgress(view.progress);
                if (view.playing) sendEmptyMessageDelayed(1001, 16);
            }
        }
    }

    public HandlerLottieView(@NonNull Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public HandlerLottieView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public HandlerLottieView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The handler must exist before resetAnimation runs, because that method removes messages
        // from it.
        frameHandler = new FrameHandler(this);
        setRepeatCount(0);
        resetAnimation();
        setProgress(0);
        try {
            // Settings are read by index from the BatteryView styleable; any exception while
            // reading is swallowed and the field defaults remain.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BatteryView, defStyleAttr, 0);
            loop = ta.getBoolean(2, loop);
            animationDuration = ta.getInteger(3, animationDuration);
            playOnAttach = ta.getBoolean(0, playOnAttach);
            ta.recycle();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playOnAttach) {
            startPlayback();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetAnimation();
        frameHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // View的可见性变化
        StringBuilder log = new StringBuilder();
        log.append("View可见性变化：");
        log.append(visibility == VISIBLE ? "可见" : "不可见");
        if (visibility == VISIBLE) {
            startPlayback();
        } else {
            pauseAnimation();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 窗口的可见性变化
        StringBuilder log = new StringBuilder();
        log.append("窗口可见性变化：");
        log.append(visibility == VISIBLE ? "可见" : "不可见");
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            startPlayback();
        } else {
            pauseAnimation();
        }
    }

    public void setAnimationDuration(int durationMs) {
        this.animationDuration = durationMs;
    }

    @Override
    public boolean isAnimating() {
        return playing;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void setSpeed(float speed) {
        // Only stores the value for the tick arithmetic; the base class's speed is not set.
        this.speed = speed;
    }

    @Override
    public void pauseAnimation() {
        this.playing = false;
        frameHandler.removeMessages(1001);
    }

    @Override
    public void playAnimation() {
        // A call while playing is ignored; otherwise playback restarts from progress 0, so a pause
        // followed by play does not resume where it stopped.
        if (playing) return;
        progress = 0f;
        playing = true;
        frameHandler.sendEmptyMessage(1001);
    }

    public final void startPlayback() {
    }

    public void resetAnimation() {
        playing = false;
        progress = 0f;
        setProgress(progress);  // 重设动画状态为起始帧
        frameHandler.removeMessages(1001);
    }

    public static void applyConfig(HandlerLottieView view, float speed, int durationMs, boolean loop) {
        view.setLoop(loop);
        view.setSpeed(speed);
        view.setAnimationDuration(durationMs);
        // Because playAnimation ignores calls while playing, a running view keeps its position and
        // picks up the new settings on its next tick.
        view.playAnimation();
    }
}
