/*
 * Shows a scrolling page of four sections with a tab bar, along with buttons that open video
 * screens or the feedback screen. Tapping a tab scrolls to its section, and scrolling moves the
 * highlight to the tab whose section is in view, so both paths end in highlightTab over the shared
 * tabs list. Each video button opens the same player screen with a shared-element transition and a
 * key that names the video.
 */
package com.sd.quantum.ble.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.sd.quantum.ble.R;

import java.util.ArrayList;
import java.util.List;


public class V5CtpVideoActivity extends BaseActivity {
    public LinearLayout sectionIntro;
    public NestedScrollView scrollView;
    public LinearLayout sectionOne;
    public LinearLayout sectionTwo;
    public LinearLayout sectionThree;
    public TextView tabTwo;
    public TextView tabOne;
    public TextView tabThree;
    public TextView tabFour;
    /**
     * Filled in initViews; highlightTab resets every tab in this list, so each tab has to be in
     * it.
     */
    public List<TextView> tabs = new ArrayList<>();

    private void selectTab(TextView tab) {
        highlightTab(tab);
    }

    public NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {

            // Compares the scroll offset with each section's top: above sectionOne lights tabTwo
            // (which is paired with sectionIntro), up to sectionTwo lights tabOne, up to
            // sectionThree lights tabThree, and within 50 px of the bottom lights tabFour. For
            // content of 3000 px, a viewport of 1000 px and y of 1960, 40 px remain, so tabFour is
            // lit even before sectionThree is reached.
            if(y >= 0 && y < sectionOne.getY()){
                // tab1
                highlightTab(tabTwo);
            } else if(y >= sectionOne.getY() && y < sectionTwo.getY()){
                // tab2
                highlightTab(tabOne);
            } else if(y >= sectionTwo.getY() && y < sectionThree.getY()
                    && nestedScrollView.getChildAt(0).getMeasuredHeight() -nestedScrollView.getMeasuredHeight() - y > 50){
                // tab3
                highlightTab(tabThree);
            }else if(nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight() - y <= 50){
                // 最后一个
                highlightTab(tabFour);
            }
        }
    };

    @Override
    public void onOtherClick(View v, int id) {
        if(id == R.id.tv_gift){
            Intent intent2 = new Intent(V5CtpVideoActivity.this, V5FeedBackActivity.class);
            startActivity(intent2);
        } else if(id == R.id.tv_start_action){
            // Each video button passes itself as the shared element, along with its own VIDEO_KEY
            // string.
            openVideo(v, "VIDEO_TEXT_FORWARD");
        } else if(id == R.id.tv_quick_open){
            openVideo(v, "VIDEO_QUICK_OPEN");
        } else if(id == R.id.tv_third_app){
            openVideo(v, "VIDEO_THIRD_APP");
        } else if(id == R.id.tv_text_single){
            openVideo(v, "VIDEO_TEXT_DECRYPT");
        } else if(id == R.id.tv_text_update){
            openVideo(v, "VIDEO_TEXT_UPDATE");
        } else if(id == R.id.tv_tab1){
            scrollToSection(tabOne, sectionOne);
        } else if(id == R.id.tv_tab2){
            scrollToSection(tabTwo, sectionIntro);
        } else if(id == R.id.tv_tab3){
            scrollToSection(tabThree, sectionTwo);
        } else if(id == R.id.tv_tab4){
            scrollToSection(tabFour, sectionThree);
        }
    }

    // 打开视频
    public final void openVideo(View v ,String videoKey){
        Intent intent = new Intent(V5CtpVideoActivity.this, V2AccessibilityVideoActivity.class);
        // The transition name "usingVideo" must match the name on the view in the player screen,
        // or the two views won't be linked in the animation.
        ActivityOptions activityTransition = ActivityOptions.makeSceneTransitionAnimation(V5CtpVideoActivity.this, v, "usingVideo");
        intent.putExtra("VIDEO_KEY", videoKey);
        startActivity(intent, activityTransition.toBundle());
    }

    public final void scrollToSection(TextView tabOne, View tabTwo) {
        // Here tabOne is the tapped tab and tabTwo the section to show; the scroll fires the
        // listener, which may light another tab (for example by the 50 px bottom rule), so the
        // tapped tab is set again 100 ms later.
        scrollView.scrollTo(0, (int) tabTwo.getY());
        new Handler().postDelayed(() -> {
            selectTab(tabOne);
        },100);
    }

    public final void highlightTab(TextView selectTab) {
        // 高亮
        for(TextView tab : tabs){
            // Every tab gets the unselected color first, so only the tab passed in keeps the
            // selected color.
            tab.setTextColor(0xFF8C8C8C);
        }
        selectTab.setTextColor(0xFF006CFF);
    }




    @Override
    public void initViews() {
        setContentView(R.layout.activity_v5video);
        findViewById(R.id.backButton).setOnClickListener(this);
        scrollView = findViewById(R.id.scSetting);
        sectionIntro = findViewById(R.id.home_section);
        sectionOne = findViewById(R.id.section_section);
        sectionTwo = findViewById(R.id.menu_section);
        sectionThree = findViewById(R.id.setting_section);
        tabTwo = findViewById(R.id.tv_tab2);
        tabOne = findViewById(R.id.tv_tab1);
        tabThree = findViewById(R.id.tv_tab3);
        tabFour = findViewById(R.id.tv_tab4);

        tabTwo .setOnClickListener(this);
        tabOne.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);

        findViewById(R.id.tv_quick_open).setOnClickListener(this);
        findViewById(R.id.tv_third_app).setOnClickListener(this);
        findViewById(R.id.tv_start_action).setOnClickListener(this);
        findViewById(R.id.tv_text_single).setOnClickListener(this);
        findViewById(R.id.tv_text_update).setOnClickListener(this);
        findViewById(R.id.tv_gift).setOnClickListener(this);

        // This list is used only by the reset loop in highlightTab, so membership matters and
        // order does not.
        tabs.add(tabTwo);
        tabs.add(tabOne);
        tabs.add(tabThree);
        tabs.add(tabFour);

        // Registered last, because the listener reads the sections and tabs that are looked up
        // above.
        scrollView.setOnScrollChangeListener(scrollListener);
    }
}
