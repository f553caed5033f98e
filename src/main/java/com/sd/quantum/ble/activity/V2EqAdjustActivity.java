/*
 * Shows fixed equalizer presets as tappable rows and a horizontal list of user-saved presets read
 * from the local LitePal table, and sends the chosen curve to the earbuds through EqualizerUtils.
 * A tap on a fixed row goes through applyPreset and then applyEqData, which sends either byte
 * packets or gain values depending on ConnectionStatus.budGeneration; updateSelection then moves
 * the highlight. Type "1" marks a fixed preset named by an id string, and any other type is
 * treated as a saved preset whose id is matched against each list item's uuid through
 * selectedUuid. On start the stored per-device record is replayed and sent by loadDeviceEq, while
 * on resume only the highlight is restored.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.gaia.data.EqData;
import com.sd.quantum.ble.table.LocalEarbudEqualizer;
import com.sd.quantum.ble.table.LocalEqualizer;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.BleGattClient;
import unnamed.ConnectionStatus;
import unnamed.DeviceAddress;
import unnamed.EqualizerUtils;
import unnamed.ScreenUtils;

public class V2EqAdjustActivity extends BaseActivity {

    /**
     * Row backgrounds of the fixed presets; resetHighlights repaints every entry to the unselected
     * shape, so a row missing here would keep its selected background after another preset is
     * chosen.
     */
    private List<View> stateViews = new ArrayList<>();
    /**
     * Check marks of the fixed presets; resetHighlights hides every visible entry before a new one
     * is shown.
     */
    private List<View> checkViews = new ArrayList<>();
    /**
     * User-saved presets backing PresetAdapter, newest first; loadEqList replaces the whole list
     * instead of editing it.
     */
    private List<LocalEqualizer> equalizers = new ArrayList<>();
    private View stomBg;
    private View rookBg;
    private View popBg;
    private View pastralBg;
    private View rBgBg;
    private View jazzBg;
    private View gakBg;

    private View yakBg;
    private View highEnhanceBg;
    private View highWeakenBg;
    private View stomCb;
    private View rookCb;
    private View popCb;
    private View pastralCb;
    private View rBgCb;
    private View jazzCb;
    private View gakCb;

    private View yakCb;
    private View highEnhanceCb;
    private View highWeakenCb;
    private View defaultBg;
    private View defaultCb;
    /**
     * Uuid of the highlighted saved preset; an empty value means no list item is highlighted,
     * because onBindViewHolder rejects it before comparing.
     */
    private String selectedUuid = "";
    private RecyclerView rvPreset;
    private PresetAdapter adapter;

    @Override
    public void initView() {
        super.initView();
        ScreenUtils.setupWindow(this);
        setContentView(R.layout.activity_v2_eq_adjust_1);

        defaultBg = findViewById(R.id.ll_2402);
        rookBg = findViewById(R.id.ll_2403);
        popBg = findViewById(R.id.ll_2404);
        pastralBg = findViewById(R.id.ll_2405);
        rBgBg = findViewById(R.id.ll_2406);
        jazzBg = findViewById(R.id.ll_2407);
        gakBg = findViewById(R.id.ll_2408);
        yakBg = findViewById(R.id.ll_2409);
        stomBg = findViewById(R.id.ll_2410);
        // The two high-pitch rows and their check marks are looked up by literal id values; the
        // same literals are the case labels in onViewClick, so both places must change together.
        highEnhanceBg = findViewById(2131362511);
        highWeakenBg = findViewById(2131362512);

        defaultCb = findViewById(R.id.iv_1402);
        rookCb = findViewById(R.id.iv_1403);
        popCb = findViewById(R.id.iv_1404);
        pastralCb = findViewById(R.id.iv_1405);
        rBgCb = findViewById(R.id.iv_1406);
        jazzCb = findViewById(R.id.iv_1407);
        gakCb = findViewById(R.id.iv_1408);
        yakCb = findViewById(R.id.iv_1409);
        stomCb = findViewById(R.id.iv_1410);
        highEnhanceCb = findViewById(2131362928);
        highWeakenCb = findViewById(2131362929);

        // Registering every row lets resetHighlights clear the previous selection whichever preset
        // was active.
        stateViews.add(defaultBg);
        stateViews.add(rookBg);
        stateViews.add(popBg);
        stateViews.add(pastralBg);
        stateViews.add(rBgBg);
        stateViews.add(jazzBg);
        stateViews.add(gakBg);
        stateViews.add(yakBg);
        stateViews.add(stomBg);
        stateViews.add(highEnhanceBg);
        stateViews.add(highWeakenBg);

        checkViews.add(defaultCb);
        checkViews.add(rookCb);
        checkViews.add(popCb);
        checkViews.add(pastralCb);
        checkViews.add(rBgCb);
        checkViews.add(jazzCb);
        checkViews.add(gakCb);
        checkViews.add(yakCb);
        checkViews.add(stomCb);
        checkViews.add(highEnhanceCb);
        checkViews.add(highWeakenCb);

        // This activity is the click listener for each row; the view ids set here are the keys
        // matched in onViewClick.
        defaultBg.setOnClickListener(this);
        rookBg.setOnClickListener(this);
        popBg.setOnClickListener(this);
        pastralBg.setOnClickListener(this);
        rBgBg.setOnClickListener(this);
        jazzBg.setOnClickListener(this);
        gakBg.setOnClickListener(this);
        yakBg.setOnClickListener(this);
        stomBg.setOnClickListener(this);
        highEnhanceBg.setOnClickListener(this);
        highWeakenBg.setOnClickListener(this);
        findViewById(R.id.iv_2402).setOnClickListener(this);
        findViewById(R.id.tv_customEq).setOnClickListener(this);

        rvPreset = (RecyclerView) findViewById(R.id.rv_preset);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        rvPreset.setLayoutManager(manager);
        // The adapter must exist before loadEqList and loadDeviceEq run, since both end up calling
        // adapter.notifyDataSetChanged.
        adapter = new PresetAdapter(this);
        rvPreset.setAdapter(adapter);

        // Loading the list first means a saved-preset uuid applied by loadDeviceEq can match an
        // item when rows are bound.
        loadEqList();
        loadDeviceEq();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading picks up presets saved or deleted in V2EqCustomActivity; restoreSelection then
        // re-highlights from the stored record without sending anything to the earbuds.
        loadEqList();
        restoreSelection();
    }

    @Override
    public void onViewClick(View v, int id) {
        // Every fixed preset uses type "1" and an id string that updateSelection maps back to its
        // row; both the packet list and the int array are passed so applyEqData can choose the
        // form by budGeneration.
        String eqid,eqType;
        switch (id) {
            case R.id.ll_2402:
                eqid = "EQ_DEFAULT_ID";
                eqType = "1";
                applyPreset(EqData.EQ_DEFAULT, EqData.EQ_DEFAULT_ZK, v, defaultCb, eqType, eqid);
                break;
            case R.id.ll_2403:
                eqid = "EQ_ROCK_ID";
                eqType = "1";
                applyPreset(EqData.EQ_ROCK, EqData.EQ_ROCK_ZK, v, rookCb, eqType, eqid);
                break;
            case R.id.ll_2404:
                eqid = "EQ_POP_ID";
                eqType = "1";
                applyPreset(EqData.EQ_POP, EqData.EQ_POP_ZK, v, popCb, eqType, eqid);
                break;
            case R.id.ll_2405:
                eqid = "EQ_COUNTRY_ID";
                eqType = "1";
                applyPreset(EqData.EQ_COUNTRY, EqData.EQ_COUNTRY_ZK, v, pastralCb, eqType, eqid);
                break;
            case R.id.ll_2406:
                eqid = "EQ_R_B_ID";
                eqType = "1";
                applyPreset(EqData.EQ_R_B, EqData.EQ_R_B_ZK, v, rBgCb, eqType, eqid);
                break;
            case R.id.ll_2407:
                eqid = "EQ_JAZZ_ID";
                eqType = "1";
                applyPreset(EqData.EQ_JAZZ, EqData.EQ_JAZZ_ZK, v, jazzCb, eqType, eqid);
                break;
            case R.id.ll_2408:
                eqid = "EQ_LOW_PITCH_ENHANCE_ID";
                eqType = "1";
                applyPreset(EqData.EQ_LOW_PITCH_ENHANCE, EqData.EQ_LOW_PITCH_ENHANCE_ZK, v, gakCb, eqType, eqid);
                break;
            case R.id.ll_2409:
                eqid = "EQ_LOW_PITCH_WEAKEN_ID";
                eqType = "1";
                applyPreset(EqData.EQ_LOW_PITCH_WEAKEN, EqData.EQ_LOW_PITCH_WEAKEN_ZK, v, yakCb, eqType, eqid);
                break;
            case R.id.ll_2410:
                eqid = "EQ_CLASSICAL_ID";
                eqType = "1";
                applyPreset(EqData.EQ_CLASSICAL, EqData.EQ_CLASSICAL_ZK, v, stomCb, eqType, eqid);
                break;
            case 2131362511:
                eqid = "EQ_HIGH_PITCH_ENHANCE_ID";
                eqType = "1";
                applyPreset(EqData.EQ_HIGH_PITCH_ENHANCE, EqData.EQ_HIGH_PITCH_ENHANCE_ZK, v, highEnhanceCb, eqType, eqid);
                break;
            case 2131362512:
                eqid = "EQ_HIGH_PITCH_WEAKEN_ID";
                eqType = "1";
                applyPreset(EqData.EQ_HIGH_PITCH_WEAKEN, EqData.EQ_HIGH_PITCH_WEAKEN_ZK, v, highWeakenCb, eqType, eqid);
                break;
            case R.id.tv_customEq:
                startActivity(new Intent(this, V2EqCustomActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the preset, then highlights the tapped row and clears selectedUuid so no saved item
     * stays marked; applyEqData has already highlighted the row for the same id, so this repeats
     * that result for the given bg and cb.
     */
    private void applyPreset(List<byte[]> bytes, int[] values, View bg, View cb, String eqType, String eqid) {
        applyEqData(bytes, values, eqType, eqid);
        resetHighlights();
        bg.setBackgroundResource(R.drawable.shape_14267ad_8);
        cb.setVisibility(View.VISIBLE);
        selectedUuid = "";
        adapter.notifyDataSetChanged();
    }

    private void applyEqData(List<byte[]> bytes, int[] values, String eqType, String eqId) {
        // Generation 2 receives the int gain array through applyValues; every other generation
        // value gets the prebuilt byte packets.
        if (ConnectionStatus.budGeneration.get() != 2) {
            EqualizerUtils.applyPackets(bytes, eqType, eqId);
        } else {
            EqualizerUtils.applyValues(values, eqType, eqId);
        }
        // The highlight follows the type and id that were just sent, so callers do not set it
        // themselves.
        updateSelection(eqType, eqId);
    }

    /**
     * Clears only the fixed-preset markers; the saved-list highlight is driven by selectedUuid and
     * is left untouched.
     */
    private void resetHighlights() {
        for (View bg : stateViews) {
            bg.setBackgroundResource(R.drawable.shape_d8e4e9_8);
        }
        for (View cb : checkViews) {
            if (cb.getVisibility() == View.VISIBLE) {
                cb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For example, type "1" with "EQ_JAZZ_ID" highlights jazzBg and jazzCb and returns, leaving
     * selectedUuid as it was; type "2" with "ab12" clears the fixed markers and sets selectedUuid
     * to "ab12", so the matching list item draws as selected. An unknown type "1" id clears every
     * fixed marker and highlights nothing.
     */
    private void updateSelection(String eqType, String eqId) {
        // An exception while clearing highlights is swallowed so the selection below is still
        // applied.
        try {
            resetHighlights();
        } catch (Exception e) {
        }
        if ("1".equals(eqType)) {
            View targetBg = null;
            View targetCb = null;
            if ("EQ_DEFAULT_ID".equals(eqId)) {
                targetBg = defaultBg;
                targetCb = defaultCb;
            } else if ("EQ_LOW_PITCH_WEAKEN_ID".equals(eqId)) {
                targetBg = yakBg;
                targetCb = yakCb;
            } else if ("EQ_LOW_PITCH_ENHANCE_ID".equals(eqId)) {
                targetBg = gakBg;
                targetCb = gakCb;
            } else if ("EQ_HIGH_PITCH_WEAKEN_ID".equals(eqId)) {
                targetBg = highWeakenBg;
                targetCb = highWeakenCb;
            } else if ("EQ_HIGH_PITCH_ENHANCE_ID".equals(eqId)) {
                targetBg = highEnhanceBg;
                targetCb = highEnhanceCb;
            } else if ("EQ_ROCK_ID".equals(eqId)) {
                targetBg = rookBg;
                targetCb = rookCb;
            } else if ("EQ_R_B_ID".equals(eqId)) {
                targetBg = rBgBg;
                targetCb = rBgCb;
            } else if ("EQ_JAZZ_ID".equals(eqId)) {
                targetBg = jazzBg;
                targetCb = jazzCb;
            } else if ("EQ_POP_ID".equals(eqId)) {
                targetBg = popBg;
                targetCb = popCb;
            } else if ("EQ_COUNTRY_ID".equals(eqId)) {
                targetBg = pastralBg;
                targetCb = pastralCb;
            } else if ("EQ_CLASSICAL_ID".equals(eqId)) {
                targetBg = stomBg;
                targetCb = stomCb;
            }
            if (targetBg != null && targetCb != null) {
                try {
                    targetBg.setBackgroundResource(R.drawable.shape_14267ad_8);
                    targetCb.setVisibility(View.VISIBLE);
                }catch (Exception ignored){}
            }
            // A fixed preset never changes selectedUuid here; applyPreset clears it separately.
            return;
        }

        try {
            selectedUuid = eqId;
            adapter.notifyDataSetChanged();
        }catch (Exception ignored){}
    }

    /**
     * Reads the record stored for the current device address and only refreshes highlights,
     * sending nothing; with no address or no record the current highlight stays as it is.
     */
    private void restoreSelection() {
        String mac = DeviceAddress.getAddress();
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        LocalEarbudEqualizer record = LitePal.where("mac_address = ?", mac)
                .findFirst(LocalEarbudEqualizer.class);
        if (record == null) {
            return;
        }
        updateSelection(record.getEq_type(), record.getEq_id());
    }

    /**
     * Replays the stored curve: the saved gain string is parsed to values and turned into packets,
     * and both are handed to applyEqData so the form matching the earbud generation is sent and
     * the highlight follows the stored type and id.
     */
    private void loadDeviceEq() {
        String mac= "";
        // The device address comes from DeviceAddress when state is 1 and from BleGattClient
        // otherwise. An empty address skips the restore entirely.
        if (ConnectionStatus.state == 1) {
            mac = DeviceAddress.getAddress();
        } else {
            mac = BleGattClient.targetAddress;
        }
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        LocalEarbudEqualizer record = LitePal.where("mac_address = ?", mac)
                .findFirst(LocalEarbudEqualizer.class);
        if (record == null) {
            return;
        }
        String eqValue = record.getEq_value();
        String eqType = record.getEq_type();
        String eqId = record.getEq_id();
        int[] values = EqualizerUtils.parseEqString(eqValue);
        List<byte[]> bytes = EqualizerUtils.buildPackets(values);
        applyEqData(bytes, values, eqType, eqId);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadEqList() {
        // Ordering by create_time descending puts the newest preset at position 0 of the
        // horizontal list.
        equalizers = LitePal.order("create_time desc").find(LocalEqualizer.class);
        adapter.notifyDataSetChanged();
    }

    /**
     * Used for a tapped saved preset: it caches the gains in EqData.EQ_CACHED_VALUE so
     * V2EqCustomActivity opens with the same curve, marks the uuid, and sends the values as type
     * "2" without checking budGeneration.
     */
    private void setEqValues(int[] gains, String uuid) {
        resetHighlights();
        EqData.EQ_CACHED_VALUE = gains;
        selectedUuid = uuid;
        adapter.notifyDataSetChanged();
        EqualizerUtils.applyValues(gains, "2", uuid);
    }

    /**
     * Selection is computed on each bind from selectedUuid, so every change to selectedUuid is
     * followed by notifyDataSetChanged.
     */
    private class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {
        private LayoutInflater inflater;

        PresetAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PresetViewHolder(inflater.inflate(R.layout.item_preset, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PresetViewHolder holder, @SuppressLint("RecyclerView") int position) {
            LocalEqualizer equalizer = equalizers.get(position);
            holder.nameText.setText(equalizer.getName());
            // An empty selectedUuid never matches, even an item whose uuid is also empty.
            boolean selected = !TextUtils.isEmpty(selectedUuid) && selectedUuid.equals(equalizer.getUuid());
            holder.selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.itemView.setBackgroundResource(selected ? R.drawable.shape_14267ad_8
                    : R.drawable.shape_d8e4e9_8);

            // Tapping an item parses its stored gain string and applies it through setEqValues.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalEqualizer item = equalizers.get(position);
                    int[] values = EqualizerUtils.parseEqString(item.getEq_value());
                    setEqValues(values, item.getUuid());
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the database row, then reloads the whole list so positions are
                    // rebuilt from the table.
                    equalizers.get(position).delete();
                    loadEqList();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero items.
            return equalizers == null ? 0 : equalizers.size();
        }

        private class PresetViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView nameText;
            ImageView deleteButton;
            TextView selectedMark;

            PresetViewHolder(View root) {
                super(root);
                itemView = root;
                nameText = root.findViewById(R.id.tv_name);
                deleteButton = root.findViewById(R.id.iv_delete);
                selectedMark = root.findViewById(R.id.tv_selected);
            }
        }
    }
}
