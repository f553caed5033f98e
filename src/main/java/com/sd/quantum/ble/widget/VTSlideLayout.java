/*
 * Stacks a full-width SlideLayout above a SlideView centred 16dp below it, and forwards each
 * page-change offset from the first to setProgress on the second. The accessors expose both
 * children and pass current-page reads and writes through to the SlideLayout.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class VTSlideLayout extends LinearLayout {
    public SlideLayout slideLayout;
    public SlideView slideView;
    public int slideMargin;

    public VTSlideLayout(Context context) {
        this(context, null);
    }

    public VTSlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTSlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化界面
        initViews(context);
    }

    /**
     * The children are created and added in this order, so the SlideLayout is child 0 and the
     * SlideView child 1.
     */
    public final void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // 初始化滑动布局
        slideMargin = dpToPx(context, 16);
        slideLayout = new SlideLayout(context);
        LayoutParams slideLayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        slideLayout.setLayoutParams(slideLayParams);
        addView(slideLayout);

        // 初始化指示器布局
        slideView = new SlideView(context);
        LayoutParams slideViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        slideViewParams.topMargin = slideMargin;
        slideViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        slideView.setLayoutParams(slideViewParams);
        addView(slideView);

        // Only positionOffset is forwarded; the page index is not passed on.
        slideLayout.setOnPageChangeListener((position, positionOffset) -> {
            slideView.setProgress(positionOffset);
        });
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 16dp at density
     * 1.5 gives 24.
     */
    public final int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public int getCurrentPage() {
        return slideLayout.getCurrentPage();
    }

    public SlideLayout getSlideLayout() {
        return slideLayout;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public void setCurrentPage(int currentPage) {
        this.slideLayout.setCurrentPage(currentPage);
    }
}
