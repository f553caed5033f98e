/*
 * Shows a short text message in a separate overlay window through the WindowManager. show attaches
 * the view once, sets the text and calls display, which sizes and places the window while it is
 * invisible. Main-thread callbacks then run showAt after 60 ms, which lifts the window by its
 * measured height and reveals it, and hide after 2.5 s, which detaches it.
 */
package com.sd.quantum.ble.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.quantum.ble.R;

import unnamed.ScreenUtils;

public class QuickFloatView extends RelativeLayout {
    public LinearLayout container;
    public TextView messageView;
    public ValueAnimator animator;
    public Context context;
    public int screenWidth;
    public WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;


    /**
     * Bound to the main looper so the delayed reveal and removal run on the UI thread, whichever
     * thread calls show.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public QuickFloatView(Context context) {
        this(context,null);
    }

    public QuickFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(this.context, R.layout.layout_overlay_message, this);
        initWindow(this.context);
        container = (LinearLayout) findViewById(R.id.message_container);
        messageView = (TextView) this.findViewById(R.id.message_text);
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        ScreenUtils.getScreenHeight(context);
        int distance = screenWidth / 9;
    }

    private void showAt(WindowManager.LayoutParams params, int y) {
        // Moves the window up by its own height so its bottom edge lands at y; for a y of 800 and
        // a height of 120, the window top goes to 680.
        params.y = y - getHeight();
        updateLayout(params);
        setVisibility(VISIBLE);
    }


    private void hideAfterDelay() {
        hide();
    }

    public void hide() {
        try {

            // Removal is attempted only while the view is attached, so a second hide does nothing.
            if (getWindowToken() != null) {
                setVisibility(GONE);
                windowManager.removeView(this);
            }
        } catch (Exception ignored) {
        }
    }

    public final void initWindow(Context context) {

        windowParams = new WindowManager.LayoutParams();
        // Not focusable and not touch-modal, so key input stays with the app underneath and
        // touches outside the overlay pass through to other windows.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;


        windowParams.dimAmount = 0.2f;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.TOP;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.alpha = 1f;
        windowParams.x = 0;
        windowParams.y = 0;

        container = findViewById(R.id.message_container);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(int offset, int y, int width, String message) {

        // Attach only when not already in a window, so repeated show calls reuse the same window
        // instead of adding it twice.
        if (this.getWindowToken() == null) {
            try {
                windowManager.addView(this, windowParams);
            } catch (Exception ignored) {
            }

        }

        if (this.messageView != null) {
            this.messageView.setText(message);
        }

        this.display(offset, y, width);

    }

    public void updateLayout(WindowManager.LayoutParams params) {
        if (this.getWindowToken() != null) {
            try {
                this.windowManager.updateViewLayout(this, params);
            } catch (Exception ignored) {
            }

        }
    }

    public final void display(int offset, int y, int width) {

        try {
            if (this.container != null) {
                this.container.setVisibility(VISIBLE);
            }

            // A negative y skips positioning and the timed reveal and hide, though the container
            // has already been made visible.
            if (this.windowManager == null || y < 0) {
                return;
            }

            WindowManager.LayoutParams params = ((WindowManager.LayoutParams) (this.getLayoutParams()));
            // A non-zero offset shifts x from half the width gap: a width of 600 on a 1080 screen
            // with an offset of 100 gives (600 - 1080) / 2 + 100 = -140, while an offset of 0 pins
            // x to 0.
            params.x = offset != 0 ? (((width- ScreenUtils.getScreenWidth(context)) / 2)  + offset) : 0;
            params.width = width;
            params.y = y;


            this.setVisibility(INVISIBLE);
            updateLayout(params);

            // reveal once the height is known, then hide again after a while
            handler.postDelayed(() -> showAt(params, y), 60L);
            // Each display call posts its own timer, so a message shown again within 2.5 s is
            // removed when the earlier timer fires.
            handler.postDelayed(this::hideAfterDelay, 2500L);

        } catch (Exception e) {
        }
    }


    @Override
    public void onDetachedFromWindow() {


        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }



}
