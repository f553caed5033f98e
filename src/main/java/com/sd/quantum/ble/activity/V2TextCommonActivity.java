/*
 * Rebuilds the list on every onResume, so corpora that were added or edited in V3EditCTextActivity
 * appear on return. The rows come from LitePal: downloaded corpora ordered by code or, when there
 * are none, the preset titles for the current language, followed by the account's own chat types,
 * newest first. Each row passes its type and id to V3EditCTextActivity as extras.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalChatType;
import com.sd.quantum.ble.table.LocalCorpusType;

import java.util.List;

import org.litepal.LitePal;

import unnamed.LocaleUtils;
import unnamed.QuoteLibrary;

/**
 * The cover-text corpora, listed as the chat-protection popup lists them (downloaded corpora or
 * the presets, then the account's own): a row opens it in V3EditCTextActivity, add makes a new one.
 */
public class V2TextCommonActivity extends BaseActivity {

    public LinearLayout itemContainer;

    @Override
    public void initViews() {
        setStatusBarDefaultColor();
        setContentView(R.layout.activity_text_common);
        itemContainer = findViewById(R.id.linear);
        // Back is handled by the back-id list in BaseActivity.onClick; the add button reaches
        // onOtherClick.
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.add_item).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
    }

    @Override
    public void onOtherClick(View view, int id) {
        if (id == R.id.add_item) {
            startActivity(new Intent(this, V3EditCTextActivity.class));
        }
    }

    public void reloadItems() {
        // Clearing first stops repeated onResume calls from stacking duplicate rows.
        itemContainer.removeAllViews();
        List<LocalCorpusType> corpusList = LitePal.order("code").find(LocalCorpusType.class);
        if (!corpusList.isEmpty()) {
            for (LocalCorpusType corpus : corpusList) {
                addItem(corpus.getName(), "CORPUS", corpus.getCode());
            }
        } else {
            (LocaleUtils.isEnglish(this) ? QuoteLibrary.englishTitles : QuoteLibrary.chineseTitles)
                    .forEach((code, title) -> addItem(title, "PRESET", code));
        }
        for (LocalChatType chatType : LitePal.order("update_time desc").find(LocalChatType.class)) {
            // The account's own entries pass a null type, so getStringExtra("COMMON_TEXT_TYPE")
            // returns null in the editor.
            addItem(chatType.getName(), null, chatType.getUuid());
        }
    }

    private void addItem(String title, String type, String uuid) {
        // The container is given as the parent with attachToRoot false, so the row gets its layout
        // params; addView attaches it afterwards.
        View itemView = LayoutInflater.from(this).inflate(R.layout.list_item_8, itemContainer, false);
        ((TextView) itemView.findViewById(R.id.textView)).setText(title);
        itemView.findViewById(R.id.image1).setVisibility(View.GONE);
        itemView.setOnClickListener(v -> startActivity(new Intent(this, V3EditCTextActivity.class)
                .putExtra("COMMON_TEXT_TYPE", type).putExtra("COMMON_TEXT_TYPE_UUID", uuid)));
        itemContainer.addView(itemView);
    }
}
