/*
 * Shows a greeting screen with two entry points, one opening V5SttListActivity and the other
 * opening V5DeepSeekActivity. Each entry point has an icon view and a label view that lead to the
 * same screen. The wave animation is configured half a second after setup, and closing the screen
 * plays a slide-out animation.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.HandlerLottieView;

import unnamed.GreetingProvider;

public class V5AiAssistantActivity extends BaseActivity {

    public TextView greetingView;

    @Override
    public void initViews() {
        // Feature id 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView,
        // which is why it comes first.
        supportRequestWindowFeature(1);
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = window.getDecorView().getSystemUiVisibility();
        // Clearing the light-status-bar flag draws the status bar icons in light colours over the
        // transparent bar.
        window.getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.v5_ai_assistant_activity);
        greetingView = findViewById(R.id.tv_hi);
        findViewById(R.id.v_audition).setOnClickListener(this);
        findViewById(R.id.v_ai).setOnClickListener(this);
        findViewById(R.id.v_audition_label).setOnClickListener(this);
        findViewById(R.id.v_ai_label).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        showGreeting();
        HandlerLottieView lottieView = findViewById(R.id.wavesView);
        // The 500 ms postDelayed on the view itself runs playLottie on the main thread after the
        // view has been laid out.
        lottieView.postDelayed(() -> V5AiAssistantActivity.playLottie(lottieView), 500);
    }

    public final void showGreeting() {
        String greeting = GreetingProvider.getGreetingPrefix(this);
        String prompt = getString(R.string.hi_i_am_deepseek);
        // The text is the localized greeting prefix followed directly by the prompt string, with
        // no separator.
        String content = greeting + prompt;
        greetingView.setText(content);
        greetingView.requestFocus();
    }

    @Override
    public void onOtherClick(View view, int id) {
        if (id == R.id.v_audition || id == R.id.v_audition_label) {
            startActivity(new Intent(this, V5SttListActivity.class));
        } else if (id == R.id.v_ai || id == R.id.v_ai_label) {
            startActivity(new Intent(this, V5DeepSeekActivity.class));
        }
    }

    public static void playLottie(HandlerLottieView lottieView) {
        float speed = 1.0f;
        int delayMs = 1000;
        boolean custom = false;
        // HandlerLottieView.applyConfig receives a speed of 1.0, a delay of 1000 ms and custom set
        // to false.
        HandlerLottieView.applyConfig(lottieView, speed, delayMs, custom);
    }

    @Override
    public void finish() {
        super.finish();
        // An enter animation of 0 means no animation for the screen below; only translate_desent
        // plays as this one leaves.
        overridePendingTransition(0, R.anim.translate_desent);
    }

}
