/*
 * Shows a full-screen layout whose background fades from a start color to an end color, both
 * passed in the launching intent, and then closes itself. initViews reads the two colors, paints
 * the start color and starts the 500 ms linear animator built by createColorAnimator. On each
 * frame the animator stores its fraction in progress and repaints the background with the color
 * ScreenUtils.blendColors gives for that fraction. When the animation ends, finish is called and
 * plays a custom exit animation.
 */
package com.sd.quantum.ble.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.sd.quantum.ble.R;

import unnamed.ScreenUtils;

public class AntiSplashActivity extends BaseActivity {

    /**
     * Current animation fraction, from 0 to 1. The animator starts from this value, so it must be
     * 0 when an animator is built or the fade starts part-way.
     */
    public float progress = 0f;

    public RelativeLayout rootLayout;
    public int startColor = 0;
    public int endColor = 0;

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_anti_splash);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        Intent intent = getIntent();
        // A missing extra defaults to 0, which is a fully transparent color int.
        startColor = intent.getIntExtra("startColor", 0);
        endColor = intent.getIntExtra("endColor", 0);

        // Painted before the animator starts so the layout's own background never shows.
        rootLayout.setBackgroundColor(startColor);

        //开始消除动画
        ValueAnimator animator = createColorAnimator();

        animator.start();
    }

    public final ValueAnimator createColorAnimator() {

        // Runs from progress up to 1. For example, with progress at 0.4 the fade covers only the
        // last 60% of the blend, spread over the full 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(progress,1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Closing here ties the activity's lifetime to the animation. A cancelled
                // animation does not close the screen.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                progress = (float) animator.getAnimatedValue();

                //混合颜色
                int blendColor = ScreenUtils.blendColors(startColor, endColor, progress);

                rootLayout.setBackgroundColor(blendColor);
            }
        });

        return animator;
    }

    @Override
    public void finish() {
        super.finish();
        // The 0 gives the screen underneath no enter animation, while anim_anti_splash plays on
        // this screen as it leaves.
        overridePendingTransition(0, R.anim.anim_anti_splash);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
