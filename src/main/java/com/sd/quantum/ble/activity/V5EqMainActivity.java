/*
 * Hosts two tabs, a home fragment at index 0 and an equalizer list at index 1, and swaps them into
 * one container. The lists fragments, tabTexts and tabIndicators run in parallel, are indexed by
 * tab and are filled in that order by initViews. currentIndex tracks the page of the equalizer
 * list (0, 1 or 2), not the tab, and it drives the title text, the back icon and the list's edit
 * mode. Title clicks, back presses and the list's EqNumberListener callback all move that page.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sd.quantum.ble.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.EqHomeFragment;
import unnamed.EqualizerListFragment;
import unnamed.SelectableListAdapter;

@SuppressLint("NonConstantResourceId")
public class V5EqMainActivity extends BaseActivity {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<TextView> tabTexts = new ArrayList<>();
    public final List<View> tabIndicators = new ArrayList<>();

    /**
     * Page 0..2 of the equalizer list, written by updatePageTitle and by the list callback.
     */
    public int currentIndex = 0;

    public TextView titleView;

    public EqualizerListFragment equalizerFragment;

    public ImageView backButton;

    @Override
    public void onOtherClick(View view, int viewId) {
        if (viewId == R.id.id_tab_text1) {
            selectTab(0);

        } else if (viewId == R.id.id_tab_text2) {
            selectTab(1);

        } else if (viewId == R.id.id_back) {
            // Back leaves the screen only from page 0; from page 1 or 2 it returns to page 0
            // first.
            if (currentIndex == 0) {
                onBackPressed();
            } else {
                switchToPage(0);
            }

        } else if (viewId == R.id.id_title) {
            // Title clicks step from page 0 to 1, from 1 to 2 and from 2 back to 1, so they never
            // lead back to page 0.
            if (currentIndex == 0) {
                switchToPage(1);
            } else if (currentIndex == 1) {
                switchToPage(2);
            }else if (currentIndex == 2){
                switchToPage(1);
            }
        }
    }

    public final void selectTab(int index) {
        updateTabStyles(index);
        showFragment(index);
        if (index == 1) {
            // 选择音效Fragment 回到第一页
            switchToPage(0);
        }else if (index == 0 && currentIndex != 0){
            // 选择第一个Tab，但音效不在第一页
            switchToPage(0);
        }

        titleView.setVisibility(View.GONE);// 重置为不显示
    }

    public final void updateTabStyles(int selectedIndex) {
        for (int i = 0; i < tabTexts.size(); i++) {
            TextView tab = tabTexts.get(i);
            boolean select = selectedIndex == i;
            // The selected tab gets 20sp dark text with its indicator shown; every other tab gets
            // 16sp grey text with its indicator removed.
            tab.setTextSize(select ? 20 : 16);
            tab.setTextColor(select ? 0xFF292929 : 0xFF8C8C8C);
            tabIndicators.get(i).setVisibility(select ? View.VISIBLE : View.GONE);
        }
    }

    public final void switchToPage(int index) {
        updatePageTitle(index);
        // updatePageTitle has already set currentIndex to the new page, so pages 1 and 2 get
        // ic_b3m_back and page 0 gets ic_b3m_back_close.
        boolean b = currentIndex == 1 || currentIndex == 2;
        backButton.setImageResource(b ? R.drawable.ic_b3m_back : R.drawable.ic_b3m_back_close);

        // The list fragment receives the page even while the home tab is showing, for example when
        // selectTab(0) resets the page.
        equalizerFragment.updateEditMode(index);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void showFragment(int index) {

        // index must be 0 or 1; any other value makes get throw IndexOutOfBoundsException.
        Fragment fragment = fragments.get(index);

        if (fragment != null) {
            @SuppressLint("CommitTransaction")
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment was in the container, so only one tab's fragment
            // is attached at a time.
            transaction.replace(R.id.id_container, fragment);
            transaction.commit();
        }
    }


    public final void updatePageTitle(int index) {
        currentIndex = index;
        String title = SelectableListAdapter.getLabel(this, index);

        titleView.setText(title);
    }

    /**
     * A smallest value above zero shows the title. A lastClicked of 0 selects page 0; any other
     * value selects page 2 when left is true and page 1 otherwise, so (1, 3, false) shows the
     * title on page 1.
     */
    public final EqualizerListFragment.EqNumberListener eqNumberListener = new EqualizerListFragment.EqNumberListener() {
        @Override
        public void onEqNumberChanged(int smallest, int lastClicked, boolean left) {

            titleView.setVisibility(smallest > 0 ? View.VISIBLE : View.GONE);
            currentIndex = lastClicked;

            // 第一页 切换
            if (currentIndex == 0) {
                updatePageTitle(0);
                return;
            }
            updatePageTitle(left ? 2 : 1);
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(getColor(R.color.theme_bg_color));
        setContentView(R.layout.eq_main_actvity_layout);

        TextView tab1 = findViewById(R.id.id_tab_title1);
        TextView tab2 = findViewById(R.id.id_tab_title2);
        View indicator1 = findViewById(R.id.id_tab_indicator1);
        View indicator2 = findViewById(R.id.id_tab_indicator2);

        titleView = findViewById(R.id.id_title);
        backButton = findViewById(R.id.id_back);


        tabTexts.add(tab1);
        tabTexts.add(tab2);
        tabIndicators.add(indicator1);
        tabIndicators.add(indicator2);

        // The order of these adds fixes the tab indices that showFragment uses.
        fragments.add(new EqHomeFragment());

        // 音效
        equalizerFragment = new EqualizerListFragment();
        equalizerFragment.setEqNumberListener(eqNumberListener);
        fragments.add(equalizerFragment);


        findViewById(R.id.id_tab_text1).setOnClickListener(this);
        findViewById(R.id.id_tab_text2).setOnClickListener(this);
        titleView.setOnClickListener(this);
        findViewById(R.id.id_back).setOnClickListener(this);

        // The screen starts on the home tab at page 0 with the title hidden.
        selectTab(0);

    }
}
