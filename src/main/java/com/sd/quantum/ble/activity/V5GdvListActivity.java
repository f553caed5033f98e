package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.ble.table.LocalVoiceFile;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocaleUtils;

/**
 * Encrypted recordings (GDV voice files), newest first; a tap opens the recording's detail screen.
 */
public class V5GdvListActivity extends BaseActivity {

    public ListView listView;
    public TextView emptyView;
    public final List<LocalVoiceFile> records = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void initViews() {
        super.initViews();
        boolean english = LocaleUtils.isEnglish(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(english ? "Encrypted recordings" : "加密录音");
        emptyView = new TextView(this);
        emptyView.setText(english ? "No recordings" : "暂无录音");
        listView = new ListView(this);
        root.addView(title);
        root.addView(emptyView);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openRecord(records.get(position)));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecords();
    }

    public final void loadRecords() {
        records.clear();
        records.addAll(LitePal.order("date desc").find(LocalVoiceFile.class));
        adapter.clear();
        for (LocalVoiceFile record : records) {
            adapter.add(record.getName() + "  " + record.getDate());
        }
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void openRecord(LocalVoiceFile record) {
        Intent intent = new Intent(this, V5VoiceDetailActivity.class);
        intent.putExtra("IM_UUID", record.getUuid());
        intent.putExtra("record_type", "gdv");
        startActivity(intent);
    }
}
