/*
 * Shows one drop-down popup, held in static fields, that lists text sources and records which one
 * the user picks. The list has a garbled-text entry, then custom corpora or built-in presets, then
 * saved chat types. initPopup must run first: it stores the activity, overlay and listener,
 * inflates the layout, builds the rows through reloadItems and shows the popup. A row tap goes
 * through selectItem, which saves the choice with LitePal and the settings helpers, rebuilds the
 * rows, updates the title and callback, then hides the popup. Showing and hiding fade the popup
 * and the overlay together, with the delayed steps posted on one main-thread handler.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V2TextCommonActivity;
import com.sd.quantum.ble.table.LocalChatType;
import com.sd.quantum.ble.table.LocalCorpusType;

import java.util.LinkedHashMap;
import java.util.List;

import org.litepal.LitePal;

public class ChatPopupManager {
    /**
     * All state is static, so one popup exists at a time and each initPopup call replaces the
     * previous activity, views and listener.
     */
    public static PopupWindow popupWindow;
    public static Activity activity;
    public static ImageView overlayImage;
    /**
     * Main-looper handler used for every delayed step: the overlay click hookup, the dismiss after
     * the fade-out and the edit-screen launch.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static LinearLayout itemContainer;
    public static SelectionListener callback;
    public static TextView titleView;

    public static void initPopup(Activity parentActivity, ImageView overlayView, View anchor, SelectionListener listener) {
        activity = parentActivity;
        overlayImage = overlayView;
        callback = listener;

        // 加载主布局
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.list_popup_8, null);
        itemContainer = popupView.findViewById(R.id.linear);
        titleView = popupView.findViewById(R.id.textView);
        // Reuses the title that selectItem stored in a static field, so a reopened popup shows the
        // current choice.
        titleView.setText(CorpusNameResolver.currentChineseTitle);

        // image2 closes the popup and then opens the edit screen; image3 only closes it.
        popupView.findViewById(R.id.image2).setOnClickListener(view -> onEditClick(parentActivity, view));
        popupView.findViewById(R.id.image3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
            }
        });
        // 初始化 PopupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither focusable nor outside-touchable, so taps outside do not dismiss the window.
        // Closing goes through the close button, a row tap or the overlay listener that showPopup
        // sets.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setClippingEnabled(true);

        // itemContainer is filled only here and in selectItem, so the rows must be built before
        // the first show.
        reloadItems();
        showPopup(anchor);
    }

    public static PopupWindow getPopupWindow() {
        return popupWindow;
    }
    public static void showPopup(View anchor) {
        // 1. 确保 PopupWindow 未显示
        if (popupWindow == null || popupWindow.isShowing()) return;

        // 2. 宽度适配 - 带布局监听
        adjustWidth(anchor);
        // 3. 显示遮罩层
        showOverlay();
        // 4. 设置消失监听
        setDismissListener();

        // 5. 生命周期检查
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        // 6. 初始化内容视图
        final View popupContent = popupWindow.getContentView();
        // Content starts fully transparent so the custom fade-in below begins from zero instead of
        // appearing at full opacity.
        popupContent.setAlpha(0f);

        // 7. 配置动画样式
        popupWindow.setAnimationStyle(0); // 明确关闭系统动画

        // 8. 显示 PopupWindow
        popupWindow.showAsDropDown(
                anchor,
                0,
                -anchor.getHeight() - 15,
                1
        );
        // 9. 自定义渐显动画
        ViewAlphaAnimator.fadeIn(popupContent);
        ViewAlphaAnimator.fadeIn(overlayImage);

        // 10. 延迟设置点击监听
        handler.postDelayed(ChatPopupManager::setOverlayClickListener, 300);
    }
    /**
     * Matches the popup width to the anchor. If the anchor has not been laid out yet (width 0), it
     * waits for the next global layout, removes the listener so it fires once, and then applies
     * the measured width.
     */
    public static void adjustWidth(View anchor) {
        if (anchor.getWidth() > 0) {
            popupWindow.setWidth(anchor.getWidth());
        } else {
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    getPopupWindow().setWidth(anchor.getWidth());
                }
            });
        }
    }
    /**
     * Every dismissal of the window, whatever its cause, also hides the overlay through this
     * listener.
     */
    public static void setDismissListener() {
        popupWindow.setOnDismissListener(() -> hideOverlay());
    }
    /**
     * Runs only while the popup is showing. It clears the overlay listener first, so further
     * overlay taps during the fade post no more dismissals. It then fades both views out from full
     * opacity and dismisses the window 300 ms later through dismissPopup, whose dismiss listener
     * hides the overlay.
     */
    public static void hidePopup() {
        if (popupWindow == null || !popupWindow.isShowing()) return;

        // 移除当前事件监听器，避免重复触发
        overlayImage.setOnClickListener(null);

        // 先恢复为完全不透明，作为渐隐动画的起点
        View popupContent = popupWindow.getContentView();
        popupContent.setAlpha(1f);
        overlayImage.setAlpha(1f);
        // 启动渐隐动画
        ViewAlphaAnimator.fadeOut(popupContent);
        ViewAlphaAnimator.fadeOut(overlayImage);

        // 延迟隐藏，确保动画完成
        handler.postDelayed(ChatPopupManager::dismissPopup, 300);
    }

    /**
     * Assumes initPopup has created the window; it is called only from the delayed post in
     * hidePopup.
     */
    public static void dismissPopup() {
        popupWindow.dismiss();
    }

    public static void showOverlay() {
        if (overlayImage == null) return;
        overlayImage.setVisibility(View.VISIBLE);
    }

    public static void hideOverlay() {
        if (overlayImage == null) return;
        overlayImage.setVisibility(View.GONE);
        // On API 31 (VERSION_CODES.S) and later this clears any render effect on the overlay;
        // older versions reset its background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            overlayImage.setRenderEffect(null);
        } else {
            overlayImage.setBackgroundResource(android.R.color.transparent);
            overlayImage.setBackgroundColor(0x80000000);
        }
    }

    /**
     * Rebuilds every row from the database on each call. Row order is the garbled item, then
     * either custom corpora (sorted by code) or locale-specific presets, then chat types with the
     * newest update first.
     */
    public static void reloadItems() {
        itemContainer.removeAllViews();

        List<LocalCorpusType> corpusList = LitePal.order("code").find(LocalCorpusType.class);
        // Remains the highlighted key unless the text-encrypt-show setting is off. With that
        // setting on, the garbled row is the one highlighted.
        String selectedKey = "messy_code";
        if (corpusList != null && !corpusList.isEmpty()) {
            // 自定义语料分支
            String presetQuoteTypeKey = SettingsHelper.getQuoteType(activity);
            // In the custom-corpus branch, an empty saved key, or one that is a key of the Chinese
            // preset titles, becomes "tssc".
            if (TextUtils.isEmpty(presetQuoteTypeKey) || QuoteLibrary.chineseTitles.containsKey(presetQuoteTypeKey)) {
                presetQuoteTypeKey = "tssc";
            }
            final String presetKey1 =  presetQuoteTypeKey;
            if (!SettingsHelper.isTextEncryptShow(activity)) {
                selectedKey = presetKey1;
            }
            addGarbledItem(selectedKey);
            for (LocalCorpusType corpus : corpusList) {
                View itemView = createItemView(corpus.getName(), corpus.getCode(), selectedKey, true, "", false);
                itemContainer.addView(itemView);
            }

            List<LocalChatType> chatList = LitePal.order("update_time desc").find(LocalChatType.class);
            for (LocalChatType chatType : chatList) {
                // Chat rows use their uuid both as identifier and as firstValue. The non-empty
                // firstValue is what sends a tap on them to the chat branch of selectItem.
                View itemView = createItemView(chatType.getName(), chatType.getUuid(), selectedKey, false, chatType.getUuid(), "1".equals(chatType.getUsing()));
                itemContainer.addView(itemView);
            }
        } else {
            // 预设语料分支
            String savedQuoteTypeKey = SettingsHelper.getQuoteType(activity);
            // In the preset branch, an empty saved key or "tssc" becomes "POETRY".
            if (TextUtils.isEmpty(savedQuoteTypeKey) || "tssc".equals(savedQuoteTypeKey)) {
                savedQuoteTypeKey = "POETRY";
            }
            LinkedHashMap<String, String> titles = LocaleUtils.isEnglish(activity) ? QuoteLibrary.englishTitles : QuoteLibrary.chineseTitles;
            if (!SettingsHelper.isTextEncryptShow(activity)) {
                selectedKey = savedQuoteTypeKey;
            }
            final String presetKey2 = selectedKey;
            addGarbledItem(presetKey2);
            // A LinkedHashMap iterates in insertion order, so presets appear in the order the
            // title map was filled.
            titles.forEach((code, title) -> addPresetItem(presetKey2, code, title));

            List<LocalChatType> chatList = LitePal.order("update_time desc").find(LocalChatType.class);
            for (LocalChatType chatType : chatList) {
                View itemView = createItemView(chatType.getName(), chatType.getUuid(), presetKey2, false, chatType.getUuid(), "1".equals(chatType.getUsing()));
                itemContainer.addView(itemView);
            }
        }
    }

    /**
     * The fixed identifier "messy_code" is what selectItem checks to set the garbled flag.
     */
    public static void addGarbledItem(String identifier) {
        String title = LocaleUtils.isEnglish(activity) ? "Garbled Text" : "乱码";
        View garbledItem = createItemView(title, "messy_code", identifier, false, "", false);
        itemContainer.addView(garbledItem);
    }

    public static void addPresetItem(String presetKey, String code, String title) {
        View presetItem = createItemView(title, code, presetKey, false, "", false);
        itemContainer.addView(presetItem);
    }

    /**
     * A row is highlighted when its identifier equals the current key, or when it is the chat type
     * marked using and the key is "CUSTOM". For example, with key "CUSTOM" the chat type whose
     * using is "1" shows the check image and the selected background. The click handler captures
     * identifier, kind, title and firstValue for selectItem.
     */
    public static View createItemView(String title, String identifier, String presetKey, boolean isCustomCorpus, String firstValue, boolean isUsing) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_8, null);
        TextView textView = itemView.findViewById(R.id.textView);
        textView.setText(title);

        ImageView imageView = itemView.findViewById(R.id.image1);
        boolean isSelected = (identifier != null && identifier.equals(presetKey)) || (isUsing && "CUSTOM".equals(presetKey));
        imageView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        textView.setTextColor(isSelected ? 0xFFFFFFFF : 0xFF000000);
        itemView.setBackground(isSelected ? activity.getDrawable(R.drawable.list_item_bg_multi) : new ColorDrawable(0));
        itemView.setOnClickListener(view -> onItemClick(identifier, isCustomCorpus, title, firstValue, view));
        return itemView;
    }

    public static void onItemClick(String code, boolean isCustomCorpus, String title, String firstValue, View view) {
        selectItem(code, isCustomCorpus, title, firstValue);
    }

    public static void selectItem(String code, boolean isCustomCorpus, String title, String firstValue) {
        // 重置所有正在使用的聊天类型
        ContentValues values = new ContentValues();
        values.put("using", "0");
        String whereClause = "using= ?";
        // LitePal condition arrays hold the where clause first and its arguments after it. This
        // one clears using on every chat type currently marked "1".
        String[] conditions = {whereClause, "1"};
        LitePal.updateAll(LocalChatType.class, values, conditions);
        // An empty firstValue means a garbled, preset or corpus row. The garbled flag is true only
        // for "messy_code".
        if (TextUtils.isEmpty(firstValue)) {
            boolean isGarbledText = "messy_code".equals(code);
            ChatHistoryHelper.saveSelection(activity, isGarbledText, isCustomCorpus, code, title);
        } else {
            try {
                // A chat row is saved as the quote type "CUSTOM" with the chat's name, then marked
                // using so the next reloadItems highlights it. If no row matches the uuid, the
                // resulting exception is caught and nothing is saved for that row.
                LocalChatType localChatType = LitePal.where("uuid = ?", firstValue).findFirst(LocalChatType.class);
                if (code != null) {
                    ChatHistoryHelper.saveSelection(activity, false, false, "CUSTOM", localChatType.getName());
                    localChatType.setUsing("1").save();
                }
            } catch (Exception e) {
            }

        }

        // The rebuild runs after the database update so the highlight follows the new choice. The
        // static title keeps it for the next initPopup.
        reloadItems();
        titleView.setText(title);
        CorpusNameResolver.currentChineseTitle = title;
        if (callback != null) {
            callback.onSelected(title);
        }
        hidePopup();
    }

    public static void setOverlayClickListener() {
        overlayImage.setOnClickListener(view -> onOverlayClick(view));
    }

    public static void onOverlayClick(View view) {
        hidePopup();
    }

    public static void onEditClick(Activity activity, View view) {
        hidePopup();
        // hidePopup dismisses after 300 ms. Waiting 360 ms on the same handler starts the edit
        // screen after that dismissal has run.
        handler.postDelayed(() -> openTextActivity(activity), 360);
    }

    public static void openTextActivity(Activity activity) {
        Intent intent = new Intent(activity, V2TextCommonActivity.class);
        activity.startActivity(intent);
    }
}
