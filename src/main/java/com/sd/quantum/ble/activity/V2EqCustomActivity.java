/*
 * Lets the user shape a curve on EqView, send it to the earbuds as it changes, reset it and save
 * it under a name as a LocalEqualizer row; saved rows appear in a horizontal list, and tapping one
 * loads and sends that curve. setEqValues keeps eqValues and EqData.EQ_CACHED_VALUE on the same
 * array, sets selectedUuid, refreshes the list and then calls EqualizerUtils.applyValues with type
 * "2". Saving runs showNameDialog, then confirmSave, saveEq and loadPresets.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.gaia.data.EqData;
import com.sd.quantum.ble.table.LocalEarbudEqualizer;
import com.sd.quantum.ble.table.LocalEqualizer;
import com.sd.quantum.ble.widget.EqView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import unnamed.DeviceAddress;
import unnamed.EqualizerUtils;
import unnamed.MessageIds;
import unnamed.ScreenUtils;
import unnamed.TimeFormatter;

public class V2EqCustomActivity extends BaseActivity {
    private EqView eqView;
    private RecyclerView recyclerView;
    private CustomPresetAdapter adapter;
    private AlertDialog dialog;
    private EditText nameInput;

    /**
     * Current curve, which saveEq encodes; initView replaces it with the shared cached array, so
     * this field and EqData.EQ_CACHED_VALUE refer to one array until setEqValues assigns another.
     */
    private int[] eqValues = new int[10];
    /**
     * Uuid of the highlighted saved preset; empty means no item is marked.
     */
    private String selectedUuid = "";
    private List<LocalEqualizer> presets = new ArrayList<>();
    /**
     * Replaced in initView by a string resource.
     */
    private String nameTooLongMsg = "名称不能大于10个字符";

    /**
     * Each change from EqView is sent at once with flush false, because the view already shows
     * these values, and with an empty uuid, so no saved preset stays marked after an edit.
     */
    private final EqView.EqValueListener eqValueListener = new EqView.EqValueListener() {
        @Override
        public void onValuesChanged(int[] values) {
            setEqValues(values,false, "");
        }
    };

    @Override
    public void initView() {
        super.initView();
        ScreenUtils.setupWindow(this);
        setContentView(R.layout.activity_v2_eq_custom_0);

        eqView = (EqView) findViewById(R.id.eqv_equilibrium);
        recyclerView = (RecyclerView) findViewById(R.id.rv_preset);

        eqView.setEqValueListener(eqValueListener);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_eqRestart).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        nameTooLongMsg = getString(R.string.custom_name_length_max);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new CustomPresetAdapter(this);
        recyclerView.setAdapter(adapter);

        // The editor starts from the curve last set by either activity through
        // EqData.EQ_CACHED_VALUE.
        eqValues = EqData.EQ_CACHED_VALUE;
        eqView.setEqData(EqData.EQ_CACHED_VALUE);
        // Presets are loaded before restoreSelection so the stored uuid can match an item when
        // rows are bound.
        loadPresets();
        restoreSelection();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onViewClick(View v, int id) {
        switch (id) {
            case R.id.tv_eqRestart:
                // Reset sends ten zero gains, redraws the view and clears the list highlight.
                setEqValues(new int[10],true, "");
                break;
            case R.id.tv_save:
                showNameDialog();
                break;
            default:
                break;
        }
    }

    /**
     * flush is true only when the values come from outside the view (a reset or a tapped preset),
     * so EqView is redrawn; drags pass false. The uuid sent with type "2" is empty for an unsaved
     * curve.
     */
    private void setEqValues(int[] eqValues,boolean flush, String uuid) {
        this.eqValues = eqValues;
        EqData.EQ_CACHED_VALUE = eqValues;
        if(flush){
            eqView.setEqData(eqValues);
        }
        selectedUuid = uuid;
        adapter.notifyDataSetChanged();
        EqualizerUtils.applyValues(eqValues, "2", uuid);
    }

    /**
     * Highlights the stored preset for the current device only when its type is "2"; a stored
     * fixed preset of type "1" leaves the list unmarked.
     */
    private void restoreSelection() {
        String mac = DeviceAddress.getAddress();
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        LocalEarbudEqualizer localEarbudEqualizer = LitePal.where("mac_address = ?", mac).findFirst(LocalEarbudEqualizer.class);
        if (localEarbudEqualizer == null) {
            return;
        }
        String eqType = localEarbudEqualizer.getEq_type();
        if ("2".equals(eqType)) {
            this.selectedUuid = localEarbudEqualizer.getEq_id();
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadPresets() {
        // Newest first, the same order as the list in V2EqAdjustActivity.
        presets = LitePal.order("create_time desc").find(LocalEqualizer.class);
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog is shown before its window is adjusted; the window gets a transparent background,
     * is centred, spans the screen width from ScreenUtils and wraps its content in height.
     */
    public void showNameDialog() {
        dialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_eq_name, null);
        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        dialog.show();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.width = ScreenUtils.getScreenWidth(this);
            window.setAttributes(attrs);
        }

        nameInput = (EditText) dialogView.findViewById(R.id.et_input);
        // Pre-filled with the default preset name, with the cursor placed at the end of the
        // trimmed text.
        nameInput.setText(getString(R.string.preset_name));
        nameInput.setSelection(nameInput.getText().toString().trim().length());
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(v);
            }
        });
        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSave(v);
            }
        });
    }

    /**
     * The trimmed name must be non-empty and at most ten characters, otherwise a message is shown
     * and the dialog stays open; for example "  Bass  " trims to "Bass" (four characters), so the
     * dialog closes, the preset is saved and the list reloads.
     */
    private void confirmSave(View v) {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage(MessageIds.nameEmpty, false);
            return;
        }
        if (name.length() > 10) {
            showMessage(nameTooLongMsg, false);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        saveEq(name);
        loadPresets();
    }

    private void dismissDialog(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stores the current eqValues encoded by toEqString, together with a random UUID whose dashes
     * are removed (32 hex characters), version "01" and the current time; the new row is not
     * selected and nothing is sent.
     */
    private void saveEq(String name) {
        String encoded = EqualizerUtils.toEqString(eqValues);
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        new LocalEqualizer()
                .setEq_value(encoded)
                .setUuid(uuid)
                .setVersion("01")
                .setName(name)
                .setCreate_time(TimeFormatter.now())
                .save();
    }

    /**
     * Mirrors PresetAdapter in V2EqAdjustActivity, except that a tap passes flush true so EqView
     * shows the loaded curve.
     */
    private class CustomPresetAdapter extends RecyclerView.Adapter<CustomPresetAdapter.CustomPresetViewHolder> {
        private LayoutInflater inflater;

        CustomPresetAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public CustomPresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CustomPresetViewHolder(inflater.inflate(R.layout.item_preset, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CustomPresetViewHolder holder, @SuppressLint("RecyclerView") int position) {
            LocalEqualizer equalizer = presets.get(position);
            holder.nameText.setText(equalizer.getName());
            boolean selected = !TextUtils.isEmpty(selectedUuid) && selectedUuid.equals(equalizer.getUuid());
            holder.selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.itemView.setBackgroundResource(selected ? R.drawable.shape_14267ad_8
                    : R.drawable.shape_d8e4e9_8);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalEqualizer item = presets.get(position);
                    int[] values = EqualizerUtils.parseEqString(item.getEq_value());
                    setEqValues(values,true, item.getUuid());
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the database row, then reloads every preset so positions are
                    // rebuilt.
                    presets.get(position).delete();
                    loadPresets();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero items.
            return presets == null ? 0 : presets.size();
        }

        private class CustomPresetViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView nameText;
            ImageView deleteButton;
            TextView selectedMark;

            CustomPresetViewHolder(View root) {
                super(root);
                itemView = root;
                nameText = root.findViewById(R.id.tv_name);
                deleteButton = root.findViewById(R.id.iv_delete);
                selectedMark = root.findViewById(R.id.tv_selected);
            }
        }
    }
}
