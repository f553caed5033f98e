/*
 * Shows one corpus type with its text items: read-only for PRESET and CORPUS sources, editable for
 * the user's own types. initViews reads COMMON_TEXT_TYPE. PRESET takes titles and texts from
 * QuoteLibrary, CORPUS reads LocalCorpusType and LocalCorpusItem by code, and anything else loads
 * or creates a LocalChatType with its LocalChatItem rows through LitePal. In edit mode, added or
 * edited items stay in chatItems until saveType writes the type and each item, while item and type
 * deletions hit the database at once. A type whose using field is "1" cannot be deleted.
 */
package com.sd.quantum.ble.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalChatItem;
import com.sd.quantum.ble.table.LocalChatType;
import com.sd.quantum.ble.table.LocalCorpusItem;
import com.sd.quantum.ble.table.LocalCorpusType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import unnamed.AppConstants;
import unnamed.ChatItemAdapter;
import unnamed.DialogHelper;
import unnamed.InputDialog;
import unnamed.LocaleUtils;
import unnamed.QuoteLibrary;
import unnamed.SimpleTextWatcher;
import unnamed.TextTables;
import unnamed.TimeFormatter;

public class V3EditCTextActivity extends BaseActivity {

    /**
     * Holds the add_item view, which is shown and clickable only in edit mode.
     */
    public View backButton;

    public EditText contentInput;

    public TextView titleText;

    public View saveButtonBackground;

    public View deleteButton;

    public ListView itemListView;

    /**
     * Key of the type shown. It is a uuid for user types, a QuoteLibrary key for PRESET, a corpus
     * code for CORPUS, and a fresh random value for a new type.
     */
    public String typeUuid = "";

    /**
     * Set only in edit mode; it stays null for PRESET and CORPUS.
     */
    public LocalChatType chatType = null;

    /**
     * Working copy of the items; in edit mode this is what saveType persists.
     */
    public List<LocalChatItem> chatItems = new ArrayList<>();

    public ChatItemAdapter itemAdapter = null;

    /**
     * Chinese defaults, used until loadStringResources replaces them at the end of initViews.
     */
    public String emptyNameMessage = "语料库名称不能为空";

    public String emptyContentMessage = "语料库内容不能为空";

    public String inputHintMessage = "请输入伪装内容";
    public String inUseMessage = "该语料库正在使用中,不可删除！";
    public String duplicateNameMessage = "语料库名称存在重复";

    /**
     * Set by setEditMode; updateSaveButton repaints only while it is true.
     */
    public boolean editable = false;

    /**
     * A click on an item in the adapter deletes that item.
     */
    public final ChatItemAdapter.OnItemClickListener itemClickListener = this::deleteItem;

    private void finishAfterMissingType() {
        finish();
    }

    private void finishAfterSave() {
        finish();
    }

    private void updateSaveBackground(boolean enabled) {
        saveButtonBackground.setBackgroundResource(enabled ? R.drawable.btn_blue : R.drawable.btn_gray);
    }

    private void saveItem(LocalChatItem chatItem, String content) {
        // Empty input is rejected with a message, and nothing is added or changed.
        if (TextUtils.isEmpty(content)) {
            showMessage(emptyContentMessage, false);
            return;
        }

        saveItemText(chatItem, content);
    }

    @Override
    public void onOtherClick(View clickedView, int viewId) {
        // These three ids get click listeners only in setEditMode(true), so these actions exist
        // only for user types.
        if (viewId == R.id.add_item) {
            showInputDialog(null, "");
            return;
        }
        if (viewId == R.id.delete) {
            deleteType();
            return;
        }
        if (viewId == R.id.btn_next) {
            saveType();
        }
    }

    /**
     * 删除语料项
     */
    public final void deleteItem(LocalChatItem item) {
        // An in-use type keeps all of its items.
        if (isTypeInUse()) {
            showMessage(inUseMessage, false);
            return;
        }
        // With one item left, deleting it instead removes the whole type after confirmation, so a
        // type is not emptied this way.
        if (chatItems.size() > 1) { // 保留至少一条
            // The row is removed from the database now, not at the next save.
            item.delete();
            chatItems.remove(item);
            itemAdapter.updateItems(chatItems);
        } else {
            deleteType();
        }
    }

    /**
     * 删除整个语料库类型
     */
    public final void deleteType() {
        if (isTypeInUse()) {
            showMessage(inUseMessage, false);
            return;
        }

        DialogHelper.showMessageDialog(
                V3EditCTextActivity.this,
                AppConstants.DELETE_TYPE_MESSAGE,
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The type row and all its items are removed, and unsaved changes in
                        // chatItems are lost. The screen closes one second later.
                        LitePal.deleteAll(LocalChatType.class, "uuid = ?", typeUuid);
                        LitePal.deleteAll(LocalChatItem.class, "type_uuid = ?", typeUuid);
                        showMessage(AppConstants.TYPE_DELETED_MESSAGE, false);
                        new Handler().postDelayed(() -> finish(), 1000);
                    }
                }
        );
    }


    /**
     * 加载多语言字符串资源。
     */
    public final void loadStringResources() {
        emptyNameMessage = getString(R.string.library_error1);
        emptyContentMessage = getString(R.string.library_error2);
        String errorDefault = getString(R.string.library_error3);
        inUseMessage = getString(R.string.library_error4);
        duplicateNameMessage = getString(R.string.library_error5);
        inputHintMessage = getString(R.string.tx_input_hint);
    }

    /**
     * 检查当前语料库类型是否正在使用中
     * 根据 LocalChatType 的 using 字段判断是否被使用
     *
     * @return 如果正在使用返回 true，否则返回 false
     */
    public final boolean isTypeInUse() {
        // This looks up the stored row, so a new type that was never saved is not found and counts
        // as not in use.
        LocalChatType type = LitePal.where("uuid = ?", typeUuid)
                .findFirst(LocalChatType.class);
        if (type != null && "1".equals(type.getUsing())) {
            showMessage(inUseMessage, false);
            return true;
        }
        return false;
    }

    /**
     * 保存类型名称和语料列表
     */
    public final void saveType() {
        // Checks run in order: a name is present, there is at least one item, then the name is
        // unique among other types.
        String name = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage(emptyNameMessage, false);
            return;
        }

        if (chatItems == null || chatItems.isEmpty()) {
            showMessage(emptyContentMessage, false);
            return;
        }

        // 校验名称不能重复
        long duplicateCount = LitePal.where("uuid != ? and name = ?", typeUuid, name)
                .count(LocalChatType.class);
        if (duplicateCount > 0) {
            showMessage(duplicateNameMessage, false);
            return;
        }

        String updateTime = TimeFormatter.now();
        // The type and each item are saved separately, so an item added through saveItemText is
        // first written here.
        chatType.setUpdate_time(updateTime).setName(name).save();

        for (LocalChatItem item : chatItems) {
            item.save();
        }

        showMessage(AppConstants.SAVE_SUCCESS_MESSAGE, false);
        // Closing is delayed one second after the success message.
        new Handler().postDelayed(() -> finishAfterSave(), 1000);
    }

    /**
     * 保存或新增某条语料内容
     */
    public final void saveItemText(LocalChatItem existingItem, final String content) {
        String now = TimeFormatter.now();

        if (existingItem == null) {
            // 新增
            LocalChatItem newItem = new LocalChatItem();
            // A new item gets a 32-character hex uuid, a random UUID with its dashes removed, and
            // links to the type through typeUuid.
            String newUuid = UUID.randomUUID().toString().replaceAll("-", "");
            newItem.setSend_text(content)
                    .setUuid(newUuid)
                    .setCreate_time(now)
                    .setUpdate_time(now)
                    .setType_uuid(typeUuid);
            // New items go in first, but the sort below sets the final order by LocalChatItem's
            // own ordering.
            chatItems.add(0, newItem);
        } else {
            // 编辑
            existingItem.setUpdate_time(now).setSend_text(content);
        }

        Collections.sort(chatItems);
        itemAdapter.updateItems(chatItems);

        // The list stays hidden while empty and appears once the first item is added.
        if (chatItems.isEmpty()) {
            itemListView.setVisibility(View.GONE);
        } else {
            itemListView.setVisibility(View.VISIBLE);
        }

        updateSaveButton();
    }

    /**
     * 更新保存按钮背景
     */
    public final void updateSaveButton() {
        // Enabled means a non-blank name and at least one item; a name of only spaces trims to
        // empty and keeps the gray background. Only the look changes, and saveType checks the same
        // conditions again.
        boolean enabled = !TextUtils.isEmpty(contentInput.getText().toString().trim())
                && chatItems != null && !chatItems.isEmpty();
        if (editable) {
            runOnUiThread(() -> updateSaveBackground(enabled));
        }
    }

    @Override
    public void initViews() {
        // The views are looked up before setEditMode, which changes their visibility and
        // listeners.
        setStatusBarDefaultColor();
        setContentView(R.layout.activity_edit_c_text);
        itemListView = findViewById(R.id.item_list_view);
        saveButtonBackground = findViewById(R.id.btn_next);
        deleteButton = findViewById(R.id.delete);
        backButton = findViewById(R.id.add_item);
        titleText = findViewById(R.id.title_name);
        findViewById(R.id.title_back).setOnClickListener(this);
        contentInput = findViewById(R.id.content_input);

        // The uuid may be absent, in which case edit mode creates a new type.
        typeUuid = getIntent().getStringExtra("COMMON_TEXT_TYPE_UUID");
        String sourceType = getIntent().getStringExtra("COMMON_TEXT_TYPE");
        if ("PRESET".equals(sourceType)) {
            setEditMode(false);
            // 预设语料库，数据写死在代码中
            boolean isEn = LocaleUtils.isEnglish(this);
            // The locale picks the title map, and both maps are keyed by typeUuid.
            String title = (isEn ? QuoteLibrary.englishTitles : QuoteLibrary.chineseTitles).get(typeUuid);
            contentInput.setText(title);
            contentInput.setEnabled(false);
            titleText.setText(title);
            String[] rawArray = QuoteLibrary.textsByCategory.get(typeUuid);
            // 英文环境下诗词类使用英文文本
            if (isEn && "POETRY".endsWith(typeUuid)) {
                rawArray = TextTables.englishProverbs;
            }
            // With no texts for the key, no adapter is set and the list stays empty.
            if (rawArray != null) {
                chatItems = new ArrayList<>();
                for (String raw : rawArray) {
                    LocalChatItem chatItem = new LocalChatItem();
                    chatItem.setSend_text(raw);
                    chatItems.add(chatItem);
                }
                itemAdapter = new ChatItemAdapter(this, chatItems, false);
                itemListView.setAdapter(itemAdapter);
            }
        } else if ("CORPUS".equals(sourceType)) {
            setEditMode(false);
            contentInput.setEnabled(false);
            // CORPUS types are matched by code. If the type is missing the name stays blank, but
            // its items can still load.
            LocalCorpusType commonCorpusType = LitePal
                    .where("code = ?", typeUuid)
                    .findFirst(LocalCorpusType.class);
            if (commonCorpusType != null) {
                String name = commonCorpusType.getName();
                contentInput.setText(name);
                titleText.setText(name);
            }
            List<LocalCorpusItem> itemList = LitePal.where("type_code = ?", typeUuid)
                    .find(LocalCorpusItem.class);
            if (itemList != null && !itemList.isEmpty()) {
                chatItems = new ArrayList<>();
                for (LocalCorpusItem item : itemList) {
                    LocalChatItem chatItem = new LocalChatItem();
                    chatItem.setSend_text(item.getCorpus_text());
                    chatItems.add(chatItem);
                }
                itemAdapter = new ChatItemAdapter(this, chatItems, false);
                itemListView.setAdapter(itemAdapter);
            }
        } else {
            setEditMode(true);
            if (!TextUtils.isEmpty(typeUuid)) {
                chatType = LitePal.where("uuid = ?", typeUuid)
                        .findFirst(LocalChatType.class);
                // A uuid with no stored type shows a message and closes the screen after one
                // second.
                if (chatType == null) {
                    showMessage(AppConstants.TYPE_MISSING_MESSAGE, false);

                    new Handler().postDelayed(() -> finishAfterMissingType(), 1000);
                    return;
                }
                String name = chatType.getName();
                contentInput.setText(name);
                // Stored items come newest first by update_time.
                chatItems = LitePal.order("update_time desc")
                        .where("type_uuid = ?", typeUuid)
                        .find(LocalChatItem.class);
                if (chatItems == null) {
                    chatItems = new ArrayList<>();
                }
            } else {
                // A new type is built in memory with using 0 and language CHINESE, and it is
                // written only when saveType succeeds.
                typeUuid = UUID.randomUUID().toString().replaceAll("-", "");
                chatItems = new ArrayList<>();
                String now = TimeFormatter.now();
                chatType = new LocalChatType()
                        .setUuid(typeUuid)
                        .setCreate_time(now)
                        .setUpdate_time(now)
                        .setUsing("0")
                        .setLanguage_name("CHINESE");
            }
            if (chatItems.isEmpty()) {
                itemListView.setVisibility(View.GONE);
            }
            // Only the editable adapter gets the delete-on-click listener.
            itemAdapter = new ChatItemAdapter(this, chatItems, true);
            itemListView.setAdapter(itemAdapter);
            itemAdapter.setOnItemClickListener(itemClickListener);
            updateSaveButton();
        }

        // The early return for a missing type skips this call, so that path keeps the Chinese
        // default messages.
        loadStringResources();
    }

    public final void setEditMode(boolean isEdit) {
        editable = isEdit;
        deleteButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        saveButtonBackground.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        backButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        if (isEdit) {
            saveButtonBackground.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            // 使用统一 SimpleTextWatcher 监听输入
            contentInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateSaveButton();
                }
            });
        }
    }

    /**
     * 弹出输入框对话框
     */
    public final void showInputDialog(LocalChatItem item, String existingText) {
        // The entered text goes to saveItem, which rejects empty input. The add button passes
        // null, so a new item is created.
        InputDialog.showInputDialog(this, "", inputHintMessage, existingText, content -> saveItem(item, content));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

}
