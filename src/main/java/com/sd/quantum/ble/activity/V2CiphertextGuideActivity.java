/*
 * Runs a four-page guide whose pages depend on the BRAND_KEY extra, under a three-step progress
 * header. initViews binds the header, buttons and page container, then fills pages for the brand
 * and shows the page at currentStep. Each brand path adds exactly four pages, which matches the
 * 0..3 range of currentStep. Prev and next call changeStep, which clamps the step and calls
 * refreshStep; that swaps the page and recolors the header. The restart button on the last page
 * pops a tip panel with a scale animation and hides it after three seconds through a main-thread
 * Handler.
 */
package com.sd.quantum.ble.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.TextItem;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.TextItemRenderer;

/**
 * 文字加密的引导页面
 */
public class V2CiphertextGuideActivity extends BaseActivity {
  // 步骤1的标题和对勾
  public TextView step1Title;
  public RadioButton step1Check;
  // 步骤2的标题和对勾
  public TextView step2Title;
  public RadioButton step2Check;
  // 步骤3的标题和对勾
  public TextView step3Title;
  public RadioButton step3Check;

  // 提示弹层
  public LinearLayout tipPanel;
  // 弹窗文字
  public TextView popupText;

  // 步骤1，步骤2，步骤3的指示条
  public View step1Indicator;
  public View step2Indicator;
  public View step3Indicator;

  // 按钮
  public TextView prevButton;
  public TextView nextButton;

  // 标题文字
  public TextView brandView;

  //颜色值
  public int activeColor = 0xFF006EFE;
  // 未完成
  public int inactiveColor = 0xFF999999;

  // 设置当前步骤
  public int currentStep = 0;

  // 创建图片列表
  public List<View>  pages = new ArrayList<>();
  // 创建Handler对象
  public Handler handler = new Handler(Looper.getMainLooper()) {
  };

  // 创建一个Runnable对象
  public Runnable hideTask = null;

  // 图片填充区域
  public RelativeLayout pageContainer;


  /**
   * 显示视图
   */
  public final void showTipPanel() {
    // 已显示，则不处理
    if (tipPanel.getVisibility() == View.VISIBLE) {
      // While the panel is visible, further taps neither replay the animation nor restart the
      // three-second timer.
      return;
    }
    // 从缩放0开始显示
    tipPanel.setScaleX(0f);
    tipPanel.setScaleY(0f);
    tipPanel.setVisibility(View.VISIBLE);
    // 设置动画
    tipPanel.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    // 延时3秒隐藏
    handler.removeCallbacks(hideTask);
    // A new Runnable is stored on each show so the next call can cancel it before posting again.
    hideTask = () -> hideTipPanel();
    handler.postDelayed(hideTask, 3000);
  }

  /**
   * Resetting the scale to zero leaves the panel ready for the next grow animation.
   */
  private void hideTipPanel() {
    tipPanel.setVisibility(View.GONE);
    tipPanel.setScaleX(0f);
    tipPanel.setScaleY(0f);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  // 重启tip的点击事件
  public static void onRestartTipClick(V2CiphertextGuideActivity activity) {
    activity.showTipPanel();
  }

  /**
   * The step moves by i and is clamped to 0..3, the valid indexes into pages. For example, next at
   * step 3 gives 4, which becomes 3, and prev at 0 gives -1, which becomes 0.
   */
  public final void changeStep(int i) {
    //更新步骤
    currentStep = currentStep + i;
    //最小为零
    currentStep = Math.max(0, currentStep);
    //最大为3
    currentStep = Math.min(3, currentStep);
    //刷新步骤
    refreshStep();
  }

  @Override
  public void initViews() {
    super.initViews();
    setContentView(R.layout.activity_cci2_guide);

    // 找到文本id
    TextView titleView = findViewById(R.id.bt_title);

    // 找到文本id
    step1Title = findViewById(R.id.step1_title);
    step2Title = findViewById(R.id.step2_title);
    step3Title = findViewById(R.id.step3_title);

    // 找到tip文本内容
    popupText = findViewById(R.id.popup_text);
    // 找到布局
    tipPanel = findViewById(R.id.popup_layout);

    RadioButton prompt = findViewById(R.id.popup_prompt);

    // 步骤1的对勾
    step1Check = findViewById(R.id.step1_check);
    step2Check = findViewById(R.id.step2_check);
    step3Check = findViewById(R.id.step3_check);

    // 步骤1 指示条下方的条
    step1Indicator = findViewById(R.id.step1_indicator);
    step2Indicator = findViewById(R.id.step2_indicator);
    step3Indicator = findViewById(R.id.step3_indicator);

    // 上一页的按钮
    prevButton = findViewById(R.id.prev_button);
    // 下一页按钮
    nextButton = findViewById(R.id.next_button);

    // 品牌文字
    brandView = findViewById(R.id.brand_text);

    // 找到图片填充区
    pageContainer = findViewById(R.id.page_container);


    // 获得品牌信息
    String brandName = getIntent().getStringExtra("BRAND_KEY");
    // pages must be filled before refreshStep runs, because it indexes pages.get(currentStep).
    brandView.setText(brandName);
    // 添加对应品牌的Page页面
    addPagesForBrand(brandName);
    // 刷新步骤
    refreshStep();

    //finish按钮
    findViewById(R.id.bt_guide_back).setOnClickListener(this);
    //解析
    findViewById(R.id.bt_resolve).setOnClickListener(this);
    //上一步
    prevButton.setOnClickListener(this);
    //下一步
    nextButton.setOnClickListener(this);

    // tip 弹窗文字
    String tipContent = "出现弹窗";
    // The popup text is rendered as a single red text item.
    TextItemRenderer.render(popupText, List.of(
            new TextItem(tipContent, 0, Color.RED)));

  }

  /**
   * 添加品牌对应的界面
   * @param brandName
   */
  public final void addPagesForBrand(String brandName) {
    // The brand checks are exact and case-sensitive, and a null extra falls through to the default
    // pages because equals is called on the literal.
    if ("HUAWEI".equals(brandName) || "HONOR".equals(brandName) ) {
      // 华为 / 荣耀
      addHuaweiPages();
    } else if ("XIAOMI".equals(brandName) || "REDMI".equals(brandName) ) {
      // 小米 / 红米
      addXiaomiPages();
    } else if ("OPPO".equals(brandName)) {
      // OPPO
      addOppoPages();
    } else {
      // 默认处理
      //其他 手机，直接开启无障碍
      addDefaultPages();
    }
  }

  //其他手机 开启无障碍快捷
  public final void addDefaultPages() {
    // The default order is the accessibility page, the shortcut page, an inflated layout and the
    // restart page.
    pages.add(createAccessibilityPage());
    pages.add(createShortcutPage());
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_zf, null));
    pages.add(createRestartPage());
  }
  //华为用户引导
  public final void addHuaweiPages() {
    //按照引导
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_hw, null));
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_hw2, null));
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_hw3, null));
    //重启按钮页面
    pages.add(createRestartPage());
  }
  // 小米用户引导
  public final void addXiaomiPages() {
    // 步骤1
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_xm, null));
    // 步骤2
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_xm2, null));
    // 步骤3
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_xm3, null));
    //重启按钮页面
    pages.add(createRestartPage());
  }
  // OPPO 用户引导
  public final void addOppoPages() {
    // 步骤1 oppo
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_oppo, null));
    // 步骤2
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_oppo2, null));
    // 步骤3
    pages.add(LayoutInflater.from(this).inflate(R.layout.activity_cci2_sgf_oppo3, null));
    //重启按钮页面
    pages.add(createRestartPage());
  }

  //开启无障碍按钮
  public final View createAccessibilityPage() {
    // Any exception while styling the title is ignored, so the inflated page is still returned.
    View view = LayoutInflater.from(this).inflate(R.layout.activity_cci2_step2, null);
    // 标题
    try {
      TextView textView = view.findViewById(R.id.accessibility_title);
      List<TextItem> textItems = List.of(
              new TextItem("无障碍快捷方式", 0, activeColor));
      TextItemRenderer.render(textView, textItems);
    } catch (Exception ignored) {
    }
    // 返回视图
    return view;
  }

  //开启快捷方式按钮
  public final View createShortcutPage() {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_cci2_step3, null);
    // 标题
    try {
      TextView textView = view.findViewById(R.id.shortcut_title);
      List<TextItem> textItems = List.of(
              new TextItem("快捷方式服务", 0, activeColor));
      TextItemRenderer.render(textView, textItems);
    } catch (Exception ignored) {
    }
    // 返回视图
    return view;
  }

  //创建动态的视图
  public final View createRestartPage() {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_cci2_step4, null);
    // 标题
    try {
      // This step3_title is looked up inside the inflated page, not in the activity's header field
      // with the same id.
      TextView title = view.findViewById(R.id.step3_title);

      List<TextItem> textItems = List.of(
              new TextItem("重启手机", 0, activeColor),
              new TextItem("请先看完本页所有的指引图内容之后，再重启手机。", 0, Color.RED));
      TextItemRenderer.render(title, textItems);

      TextView conTitle = view.findViewById(R.id.restart_content);

      List<TextItem> conItems = List.of(
              new TextItem("长按2个音量键", 0, activeColor),
              new TextItem("文字加密已启用", 0, Color.RED));
      TextItemRenderer.render(conTitle, conItems);
    } catch (Exception ignored) {

    }

    // The listener is set outside the try, so the button is wired even if styling the texts
    // failed.
    View restartButton = view.findViewById(R.id.restart_button);
    restartButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        V2CiphertextGuideActivity.onRestartTipClick(V2CiphertextGuideActivity.this);
      }
    });
    // 返回视图
    return view;
  }

  /**
   * At 0 only prev is hidden, and at 3 only next is hidden. changeStep moves one step at a time,
   * so any move away from an end passes through the else branch and makes both buttons visible
   * again.
   */
  public final synchronized void refreshStep() {
    if (currentStep == 0) {
      prevButton.setVisibility(View.GONE);
    } else if (currentStep == 3) {
      nextButton.setVisibility(View.GONE);
    } else {
      prevButton.setVisibility(View.VISIBLE);
      nextButton.setVisibility(View.VISIBLE);
    }
    updateStepColors();
    // The page views are reused, so the current one must be detached before a page is added;
    // addView rejects a view that already has a parent.
    pageContainer.removeAllViews();
    pageContainer.addView(pages.get(currentStep));
  }

  /**
   * 更新颜色
   */
  public final void updateStepColors() {

    // Every header step up to currentStep is active and checked. At currentStep 2, for example,
    // the first two indicators and titles use activeColor and are checked, while the third stays
    // inactive.
    switch (currentStep) {
      case 0:
        step1Indicator.setBackgroundColor(inactiveColor);
        step2Indicator.setBackgroundColor(inactiveColor);
        step3Indicator.setBackgroundColor(inactiveColor);
        step1Title.setTextColor(inactiveColor);
        step2Title.setTextColor(inactiveColor);
        step3Title.setTextColor(inactiveColor);
        step1Check.setChecked(false);
        step2Check.setChecked(false);
        step3Check.setChecked(false);
        break;
      case 1:
        step1Indicator.setBackgroundColor(activeColor);
        step2Indicator.setBackgroundColor(inactiveColor);
        step3Indicator.setBackgroundColor(inactiveColor);
        step1Title.setTextColor(activeColor);
        step2Title.setTextColor(inactiveColor);
        step3Title.setTextColor(inactiveColor);
        step1Check.setChecked(true);
        step2Check.setChecked(false);
        step3Check.setChecked(false);
        break;
      case 2:
        step1Indicator.setBackgroundColor(activeColor);
        step2Indicator.setBackgroundColor(activeColor);
        step3Indicator.setBackgroundColor(inactiveColor);
        step1Title.setTextColor(activeColor);
        step2Title.setTextColor(activeColor);
        step3Title.setTextColor(inactiveColor);
        step1Check.setChecked(true);
        step2Check.setChecked(true);
        step3Check.setChecked(false);
        break;
      case 3:
        step1Indicator.setBackgroundColor(activeColor);
        step2Indicator.setBackgroundColor(activeColor);
        step3Indicator.setBackgroundColor(activeColor);
        step1Title.setTextColor(activeColor);
        step2Title.setTextColor(activeColor);
        step3Title.setTextColor(activeColor);
        step1Check.setChecked(true);
        step2Check.setChecked(true);
        step3Check.setChecked(true);
        break;

    }

  }


  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      // The back and resolve buttons both just close the guide.
      case R.id.bt_guide_back:
      case R.id.bt_resolve:
        //返回
        onBackPressed();
        break;
      case R.id.next_button:
        changeStep(1);
        break;

      case R.id.prev_button:
        changeStep(-1);
        break;

    }
  }

}
