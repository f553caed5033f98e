/*
 * Shows a scrolling help page split into four sections under a strip of four tabs. Tapping a tab
 * jumps to its section, and scrolling recolours the tab whose section is in view. Picture taps do
 * one of three things: open the video page with a shared-element transition, open the guide page
 * for one brand, or show a hint for other brands. initViews binds the views and fills the tab
 * list, so it must run before any click or scroll reaches this class.
 */
package com.sd.quantum.ble.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.sd.quantum.ble.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogHelper;
import unnamed.ScreenUtils;

public class V2AccessibilityActivity extends BaseActivity {

    private NestedScrollView scrollView;
    private LinearLayout firstSection, secondSection, thirdSection, fourthSection;

    private TextView firstTab, secondTab, thirdTab, fourthTab;
    /**
     * Order is first to fourth tab. highlightTab greys every tab in this list, so a tab left out
     * here would keep whatever colour it had before.
     */
    private List<TextView> tabViews = new ArrayList<>();

    /**
     * selectedColor is replaced by R.color.blue in initViews when that resource resolves.
     * normalColor stays the fixed grey used for unselected tabs.
     */
    private int selectedColor = 0xff006efe,normalColor = 0xff999999;

    /**
     * This default is overwritten with the localized string in initViews. The text is shown for
     * the other, medium and more brand pictures.
     */
    private String otherBrandHint = "请参考其他品牌的手机";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        ScreenUtils.setupWindow(this);

        setContentView(R.layout.activity_v2_accessibility);

        scrollView = findViewById(R.id.scroll_view);
        firstSection = findViewById(R.id.first_section);
        secondSection = findViewById(R.id.second_section);
        thirdSection = findViewById(R.id.third_section);
        fourthSection = findViewById(R.id.fourth_section);

        firstTab = findViewById(R.id.first_tab);
        secondTab = findViewById(R.id.second_tab);
        thirdTab = findViewById(R.id.third_tab);
        fourthTab = findViewById(R.id.last_tab);

        TextView bottomHintTextView = findViewById(R.id.bottom_hint_tv);


        // 绑定点击事件
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        findViewById(R.id.feedback_tv).setOnClickListener(this);
        findViewById(R.id.back_image_view).setOnClickListener(this);
        findViewById(R.id.quick_open_iv).setOnClickListener(this);
        findViewById(R.id.third_app_install_iv).setOnClickListener(this);
        findViewById(R.id.text_forward_iv).setOnClickListener(this);
        findViewById(R.id.text_decryption_iv).setOnClickListener(this);
        findViewById(R.id.change_text_iv).setOnClickListener(this);
        findViewById(R.id.redmi_iv).setOnClickListener(this);
        findViewById(R.id.xiaomi_iv).setOnClickListener(this);
        findViewById(R.id.honor_iv).setOnClickListener(this);
        findViewById(R.id.huawei_iv).setOnClickListener(this);
        findViewById(R.id.vivo_iv).setOnClickListener(this);
        findViewById(R.id.more_iv).setOnClickListener(this);
        findViewById(R.id.medium_iv).setOnClickListener(this);
        findViewById(R.id.other_iv).setOnClickListener(this);


        // 初始化 tab 列表
        tabViews.add(firstTab);
        tabViews.add(secondTab);
        tabViews.add(thirdTab);
        tabViews.add(fourthTab);
        otherBrandHint = getString(R.string.refer_other_brand_phone_criper);
        // 添加滚动监听
        scrollView.setOnScrollChangeListener(scrollListener);

        // If the colour lookup throws, the error is logged and selectedColor keeps its default
        // value.
        try {
            selectedColor = getColor(R.color.blue);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Every matched branch returns. An id not listed here gets only the base class handling.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_image_view) {
            onBackPressed();
            return;
        } else if (id == R.id.feedback_tv) {
            Intent intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);
            return;
        } else if (id == R.id.quick_open_iv) {
            openVideo(v, "VIDEO_QUICK_OPEN");
            return;
        } else if (id == R.id.third_app_install_iv) {
            openVideo(v, "VIDEO_THIRD_APP");
            return;
        } else if (id == R.id.vivo_iv) {
            openBrandGuide("VIVO");
            return;
        } else if (id == R.id.huawei_iv) {
            openBrandGuide("HUAWEI");
            return;
        } else if (id == R.id.xiaomi_iv) {
            openBrandGuide("XIAOMI");
            return;
        } else if (id == R.id.redmi_iv) {
            openBrandGuide("REDMI");
            return;
        } else if (id == R.id.honor_iv) {
            openBrandGuide("HONOR");
            return;
        } else if (id == R.id.other_iv || id == R.id.medium_iv || id == R.id.more_iv) {
            showMessage(otherBrandHint, false);
            return;
        } else if (id == R.id.change_text_iv) {
            openVideo(v, "VIDEO_TEXT_UPDATE");
            return;
        } else if (id == R.id.text_decryption_iv) {
            openVideo(v, "VIDEO_TEXT_DECRYPT");
            return;
        } else if (id == R.id.text_forward_iv) {
            openVideo(v, "VIDEO_TEXT_FORWARD");
            return;
        } else if (id == R.id.first_tab) {
            scrollToSection(firstTab, firstSection);
            return;
        } else if (id == R.id.second_tab) {
            scrollToSection(secondTab, secondSection);
            return;
        } else if (id == R.id.third_tab) {
            scrollToSection(thirdTab, thirdSection);
            return;
        } else if (id == R.id.last_tab) {
            scrollToSection(fourthTab, fourthSection);
            return;
        }
    }

    /**
     * Starts the guide page with the brand string as the BRAND_KEY extra. There is no transition
     * animation here, unlike openVideo.
     */
    private void openBrandGuide(String brandKey) {
        Intent intent = new Intent(this, V2CiphertextGuideActivity.class);
        intent.putExtra("BRAND_KEY", brandKey);
        startActivity(intent);
    }

    private void openVideo(View transitionTargetView, String videoKey) {
        Intent intent = new Intent(this, V2AccessibilityVideoActivity.class);
        // The tapped view becomes the shared element named "usingVideo". Android pairs shared
        // elements by that name, so the video page's view needs the same transition name for the
        // animation to connect.
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, transitionTargetView, "usingVideo");
        Bundle options = transitionActivityOptions.toBundle();
        intent.putExtra("VIDEO_KEY", videoKey);
        startActivity(intent, options);
    }

    /**
     * Maps the scroll offset to a band between section y positions, assuming those y values share
     * scrollY's coordinates. For example, with second and third sections at 800 and 1600, scrollY
     * 1000 falls in the second band.
     */
    NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            // The first band starts at 0. A negative scrollY skips every band and ends in the
            // final else.
            if (scrollY >= 0 && scrollY < secondSection.getY()) {
                highlightTab(firstTab);
            } else if (scrollY >= secondSection.getY() && scrollY < thirdSection.getY()) {
                highlightTab(secondTab);
            } else if (scrollY >= thirdSection.getY() && scrollY < fourthSection.getY()) {
                // 距底部不超过50像素时高亮最后一个 tab
                int bottomDistance = v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() - scrollY;
                // The bottom distance is content height minus viewport height minus scrollY. For
                // example, 3000 - 1000 - 1960 = 40, which is ≤ 50, so the fourth tab lights even
                // though the fourth section's top is not reached. This covers a last section too
                // short to scroll to its own top.
                if (bottomDistance > 50) {
                    highlightTab(thirdTab);
                } else {
                    highlightTab(fourthTab);
                }
            } else {

                // This branch is reached past the fourth section's top, or on negative scrollY. It
                // lights the fourth tab only near the bottom; otherwise the current highlight is
                // left unchanged.
                int bottomDistance = v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() - scrollY;
                if (bottomDistance <= 50) {
                    highlightTab(fourthTab);
                }
            }
        }
    };

    /**
     * Resets all tabs to normalColor, then colours the chosen one, so exactly one tab is selected
     * after each call.
     */
    private void highlightTab(TextView selectedTab) {
        for (TextView tab : tabViews) {
            tab.setTextColor(normalColor);
        }
        selectedTab.setTextColor(selectedColor);
    }

    private void scrollToSection(TextView textView, View targetView) {
        // The float y is truncated to whole pixels.
        int targetY = (int) targetView.getY();
        // scrollTo triggers the scroll listener, which may pick a different tab, for example when
        // the content cannot scroll as far as targetY.
        scrollView.scrollTo(0, targetY);
        // 延迟100毫秒后再执行高亮
        new Handler().postDelayed(()->{highlightTabAfterScroll(textView);},100);
    }

    /**
     * This runs 100 ms after the jump, so the tapped tab's highlight replaces whatever the scroll
     * listener chose.
     */
    private void highlightTabAfterScroll(TextView selectedTab) {
        highlightTab(selectedTab);
    }
}
