/*
 * Lets the user manage locally stored cipher seeds and push one to the connected earbud. Seeds
 * live in LitePal tables. loadSeeds reads them into the shared seeds list, and filterSeeds narrows
 * them by name on a background executor before handing the result to SeedListAdapter on the UI
 * thread. Tapping a row opens a bottom sheet whose confirm leads to a detail dialog; that dialog
 * sends the seed through EarbudController and waits on cipherCallback. A reply with code 1 stores
 * the choice per device address in LocalEarbudCipher and updates AppMessage and the badge, while
 * the edit, delete and manage-mode flows each write to the database and then force a reload
 * through filterSeeds.
 */
package com.sd.quantum.ble.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalEarbudCipher;
import com.sd.quantum.ble.widget.CornerLabelView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.litepal.LitePal;

import unnamed.AppMessage;
import unnamed.ChecksumUtils;
import unnamed.DeviceAddress;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.ScreenUtils;
import unnamed.SeedListAdapter;
import unnamed.SerialCallback;
import unnamed.SimpleTextWatcher;
import unnamed.ToastUtil;

public class CipherUpdateActivity extends BaseActivity {
    public BottomSheetDialog seedSheet;
    public View seedSheetView;
    public BottomSheetDialog deleteSheet;
    // 弹窗内控件
    public EditText nameInput, codeInput;
    /**
     * Accepts only ASCII letters and digits, at least one; saveSeed uses it, so a code like "a1B"
     * passes and "a-1" is rejected.
     */
    public Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
    // 弹窗
    public AlertDialog detailDialog;
    public AlertDialog editDialog;
    public View editDialogView;
    /**
     * Row callbacks from SeedListAdapter; only onSelect acts, shifting the row position by one so
     * that 0 stays reserved for the built-in default entry handled in onClick.
     */
    public SeedListAdapter.SeedActionListener itemListener = new SeedListAdapter.SeedActionListener() {
        @Override
        public void onSelect(int position, LocalCipherSeed seed) {
            showSeedSheet(position + 1, seed);
        }

        @Override
        public void onEdit(int position, LocalCipherSeed seed) {
        }

        @Override
        public void onShare(int position, LocalCipherSeed seed) {
        }

        @Override
        public void onDelete(int position, LocalCipherSeed seed) {
        }

        @Override
        public void onLimitReached() {
        }
    };
    public ListView listView;
    public EditText searchInput;
    public SeedListAdapter adapter;
    public LinearLayout manageBar;
    public TextView manageButton;
    public CornerLabelView cipherBadge;
    /**
     * Uuid and content of the seed being sent; set just before the device request and read back in
     * cipherCallback to persist the choice, so a second send before the reply overwrites what gets
     * saved.
     */
    public String selectedUuid = "", selectedContent = "";
    public String patterText = "^[a-zA-Z0-9]+$";
    /**
     * responded is cleared before each send and set by cipherCallback; the 2 s timeout check reads
     * it to decide whether to report a timeout. manageMode drives refreshManageMode.
     */
    public boolean responded = false, manageMode = false;
    /**
     * Guards seeds between loadSeeds on the calling thread and the filter task on its executor
     * thread; it is a separate object because seeds itself is reassigned.
     */
    public Object lock = new Object();
    public List<LocalCipherSeed> seeds = new ArrayList<>();
    /**
     * Device reply handler. It always clears the loading state and shows the message; only code 1
     * writes a LocalEarbudCipher row for the current device address, updating the first matching
     * row or creating a new one.
     */
    public SerialCallback cipherCallback = new SerialCallback() {
        @Override
        public void onSerialResult(int code, String msg) {
            responded = true;
            hideLoadingDialog(true);
            showToast(msg, true);
            if (code == 1) {
                String macAddress = DeviceAddress.getAddress();
                LocalEarbudCipher cipher = LitePal.where("mac_address = ?", macAddress).findFirst(LocalEarbudCipher.class);
                if (cipher == null) {
                    cipher = new LocalEarbudCipher();
                }
                cipher.setCipher_content(selectedContent);
                cipher.setCipher_uuid(selectedUuid);
                cipher.setMac_address(macAddress);
                cipher.save();
                // The AppMessage fields, badge and adapter are updated inside runOnUiThread so
                // view changes happen on the UI thread whichever thread delivered the reply.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The marker content "earbud_default@" is set when an empty seed is sent;
                        // it maps to cipher type "1" and any other seed to "3", matching the type
                        // passed to sendTextSetting.
                        boolean isDefault = "earbud_default@".equals(selectedContent);
                        AppMessage.cipherType = isDefault ? "1" : "3";
                        AppMessage.cipherUuid = selectedUuid;
                        AppMessage.cipherContent = selectedContent;
                        if (isDefault) {
                            cipherBadge.setVisibility(View.VISIBLE);
                        } else {
                            cipherBadge.setVisibility(View.GONE);
                        }
                        adapter.setSelectedContent(selectedContent);
                    }
                });
            }
        }
    };

    /**
     * Replaces seeds with all stored seeds, newest create_time first; a null result becomes an
     * empty list so later iteration never sees null.
     */
    public final void loadSeeds() {
        synchronized (lock) {
            seeds.clear();
            List<LocalCipherSeed> loadSeeds = LitePal.order("create_time desc").find(LocalCipherSeed.class);
            seeds = (loadSeeds == null ? new ArrayList<LocalCipherSeed>() : loadSeeds);
        }
    }

    /**
     * Reloads from the database when force is set or the cached list is empty, then filters on a
     * fresh single-thread executor. A seed is kept when its name is non-null and contains keys
     * case-sensitively, and an empty key keeps every named seed. Example: keys "ab" keeps "lab"
     * but not "AB".
     */
    public final void filterSeeds(String keys, boolean force) {
        if (seeds.isEmpty() || force) {
            loadSeeds();
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    List<LocalCipherSeed> grepSeeds = new ArrayList<>();
                    for (LocalCipherSeed s : seeds) {
                        if (s.getSeed_name() != null) {
                            if (s.getSeed_name().contains(keys)) {
                                grepSeeds.add(s);
                            }
                        }
                    }
                    runOnUiThread(() -> showResults(grepSeeds));
                }
            }

            private void showResults(List<LocalCipherSeed> res) {
                adapter.setData(res);
            }
        });
        // shutdown lets the already queued filter task finish and only stops the executor from
        // taking new work, so its thread is released after each call.
        executor.shutdown();
    }

    private void updateCipherBadge() {
        if ("1".equals(AppMessage.cipherType)) {
            cipherBadge.setVisibility(View.VISIBLE);
        } else {
            cipherBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Confirmation sheet for the multi-select delete; the confirm handler captures the uuids set,
     * so it deletes the selection as it was when the sheet opened.
     */
    public void showDeleteSheet(HashSet<String> uuids) {
        deleteSheet = new BottomSheetDialog(this, R.style.ActionSheetDialogStyle);
        View deleteSheetView = LayoutInflater.from(this).inflate(R.layout.cipher_delete, null);
        deleteSheetView.findViewById(R.id.cipher_sure).setOnClickListener(v -> deleteSelectedSeeds(uuids, v));
        deleteSheetView.findViewById(R.id.cipher_cancel).setOnClickListener(v -> dismissDeleteSheet(v));
        deleteSheet.setContentView(deleteSheetView);
        deleteSheet.show();
    }

    private void dismissDeleteSheet(View v) {
        if (deleteSheet != null) {
            deleteSheet.dismiss();
        }
    }

    /**
     * Deletes every seed row matching each uuid, leaves manage mode and forces a reload with the
     * current search text so the list drops the removed rows.
     */
    private void deleteSelectedSeeds(HashSet<String> uuids, View v) {
        if (deleteSheet != null) {
            deleteSheet.dismiss();
        }
        for (String uuid : uuids) {
            LitePal.deleteAll(LocalCipherSeed.class, "uuid = ?", uuid);
        }
        ToastUtil.show(this, "已删除");
        manageMode = false;
        refreshManageMode();
        filterSeeds(searchInput.getText().toString().trim(), true);
    }

    /**
     * Opens the confirm dialog for sending seed to the earbud. The window is sized after show():
     * height is height/4*3 in integer math and y is offset by height/9, so a 2400 px screen gives
     * 1800 and 266.
     */
    public final void showDetailDialog(int p, LocalCipherSeed seed) {
        LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.cipher_details, null);
        detailDialog = new AlertDialog.Builder(this).create();
        detailDialog.setView(layout);
        Window window = detailDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        detailDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ScreenUtils.getScreenHeight(this) / 4 * 3;
        params.y = ScreenUtils.getScreenHeight(this) / 9;
        window.setAttributes(params);
        detailDialog.findViewById(R.id.details_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
        // A missing EarbudController stops with a toast before any state changes. Otherwise the
        // selected uuid and content are recorded, responded is reset and the listener is installed
        // before the command is sent, so the reply reaches cipherCallback.
        detailDialog.findViewById(R.id.details_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
                EarbudController device = EventBus.getQtilManager().getEarbudController();
                if (device == null) {
                    showToast("请检查蓝牙耳机连接状态", false);
                    return;
                }
                selectedUuid = seed.getUuid();
                selectedContent = seed.getSeed_content();
                responded = false;
                showLoading(CipherUpdateActivity.this, "处理中，请等待", false, false);
                device.setTextStatusListener(cipherCallback);
                // After 2000 ms a missing reply is reported as a timeout; a reply arriving later
                // is still handled by cipherCallback and can still save the choice.
                new Handler().postDelayed(() -> checkTimeout(), 2000);
                // 扰码为空时恢复系统缺省
                if (TextUtils.isEmpty(selectedContent)) {
                    selectedContent = "earbud_default@";
                    // selectedContent was switched to the marker just above, so the callback
                    // records this type 1 request as the default.
                    device.sendTextSetting(1, "A");
                } else {
                    // A stored seed is sent with type 3 and its own content.
                    device.sendTextSetting(3, seed.getSeed_content());
                }
            }

            private void checkTimeout() {
                if (!responded) {
                    hideLoadingDialog(true);
                    showToast("等待响应超时", true);
                }
            }
        });
    }

    /**
     * Action sheet for one seed. p is 0 only for the built-in default from onClick, while list
     * rows arrive as position + 1. For p 0 the content shows "*" and the copy, edit and delete
     * actions are hidden, so the default can only be sent.
     */
    public void showSeedSheet(int p, LocalCipherSeed seed) {
        seedSheet = new BottomSheetDialog(this, R.style.ActionSheetDialogStyle);
        seedSheetView = LayoutInflater.from(this).inflate(R.layout.cipher_sheet, null);
        EditText name = seedSheetView.findViewById(R.id.dialog_seed_name);
        EditText content = seedSheetView.findViewById(R.id.dialog_seed_content);
        if (seed != null) {
            name.setText(seed.getSeed_name());
            content.setText((p == 0) ? "*" : seed.getSeed_content());
        }
        seedSheetView.findViewById(R.id.dialog_edit_cancel).setOnClickListener(v -> dismissSeedSheetAndClear(v));
        // Confirm opens the detail dialog first, then closes this sheet and resets the adapter
        // mode to 0.
        seedSheetView.findViewById(R.id.dialog_edit_sure).setOnClickListener(v -> showDetailAndDismiss(p, seed, v));

        if (p == 0)  {
            seedSheetView.findViewById(R.id.cipher_sheet_copy).setVisibility(View.INVISIBLE);
            seedSheetView.findViewById(R.id.cipher_sheet_edit).setVisibility(View.INVISIBLE);
            seedSheetView.findViewById(R.id.cipher_sheet_delete).setVisibility(View.INVISIBLE);
        } else {
            seedSheetView.findViewById(R.id.cipher_sheet_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seedSheet.dismiss();
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("扰码文本", seed.getSeed_content());
                    clipboardManager.setPrimaryClip(clipData);
                    showToast("已拷贝至剪贴板", false);
                }
            });
            seedSheetView.findViewById(R.id.cipher_sheet_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seedSheet.dismiss();
                    showEditDialog(seed);
                }
            });
            seedSheetView.findViewById(R.id.cipher_sheet_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seedSheet.dismiss();
                    showDeleteConfirm(seed);
                }
            });
        }
        seedSheet.setContentView(seedSheetView);
        seedSheet.show();
        // The dismiss listener is attached after show(); later dismissals, including those from
        // the copy, edit and delete actions, reset the adapter mode to 0.
        seedSheet.setOnDismissListener(dialogInterface -> onSeedSheetDismiss(dialogInterface));
    }

    private void onSeedSheetDismiss(DialogInterface dialogInterface) {
        if (adapter != null) {
            adapter.onModeChanged(0);
        }
    }

    private void dismissSeedSheetAndClear(View v) {
        if (seedSheet != null) {
            seedSheet.dismiss();
        }
        if (adapter != null) {
            adapter.onModeChanged(0);
        }
    }

    private void showDetailAndDismiss(int p, LocalCipherSeed seed, View v)  {
        showDetailDialog(p, seed);
        if (seedSheet != null)  {
            seedSheet.dismiss();
        }
        if (adapter != null) {
            adapter.onModeChanged(0);
        }
    }

    public void showDeleteConfirm(LocalCipherSeed seed) {
        deleteSheet = new BottomSheetDialog(this, R.style.ActionSheetDialogStyle);
        View deleteSheetView = LayoutInflater.from(this).inflate(R.layout.cipher_delete, null);
        deleteSheetView.findViewById(R.id.cipher_sure).setOnClickListener(v -> confirmDelete(seed, v));
        deleteSheetView.findViewById(R.id.cipher_cancel).setOnClickListener(v -> onDeleteCancel(v));
        deleteSheet.setContentView(deleteSheetView);
        deleteSheet.show();
    }

    /**
     * Deletes the single seed through its own LitePal record, then forces a reload; a null seed
     * only triggers the toast and the reload.
     */
    private void confirmDelete(LocalCipherSeed seed, View v) {
        if (deleteSheet != null)   {
            deleteSheet.dismiss();
        }
        ToastUtil.show(this, "已删除");
        if (seed != null)  {
            seed.delete();
        }
        filterSeeds(searchInput.getText().toString().trim(), true);
    }

    private void onDeleteCancel(View v) {
        if (deleteSheet != null)  {
            deleteSheet.dismiss();
        }
    }

    /**
     * Shared add/edit dialog. A null seed becomes a new unsaved LocalCipherSeed, so saving inserts
     * it; an existing seed is prefilled with the cursor at the end of each field, and saving
     * updates it in place.
     */
    public void showEditDialog(LocalCipherSeed seed)  {
        editDialogView = View.inflate(this, R.layout.cipher_edit, null);
        editDialog = new AlertDialog.Builder(this).create();
        editDialog.setView(editDialogView);
        Window window = editDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        editDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ScreenUtils.getScreenHeight(this) / 4 * 3;
        params.y = ScreenUtils.getScreenHeight(this) / 9;
        window.setAttributes(params);
        nameInput = (EditText) editDialogView.findViewById(R.id.dialog_seed_name);
        codeInput = (EditText) editDialogView.findViewById(R.id.dialog_seed_content);
        if (seed != null) {
            String name = seed.getSeed_name();
            String code = seed.getSeed_content();
            nameInput.setText(name);
            codeInput.setText(code);
            nameInput.setSelection((name == null ? 0 : name.length()));
            codeInput.setSelection((code == null ? 0 : code.length()));
        } else {
            seed = new LocalCipherSeed();
            nameInput.setText("");
            codeInput.setText("");
        }
        editDialogView.findViewById(R.id.dialog_edit_cancel).setOnClickListener(v -> dismissEditDialog(v));
        // Holds the possibly replaced seed in an effectively final variable so the lambda can
        // capture it.
        LocalCipherSeed finalSeed = seed;
        editDialogView.findViewById(R.id.dialog_edit_sure).setOnClickListener(v -> saveSeed(finalSeed, v));
        editDialog.show();
    }

    private void dismissEditDialog(View v) {
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

    /**
     * Checks the trimmed inputs in order and stops at the first failure with a toast: the name
     * must be 1 to 25 chars and the code 2 to 6 ASCII letters or digits. Example: "ab12" passes,
     * "a" fails the length check and "ab-1" fails the pattern.
     */
    private void saveSeed(LocalCipherSeed seed, View v) {
        String inputName = nameInput.getText().toString().trim();
        String inputCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputName)) {
            ToastUtil.show(this, "名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(inputCode)) {
            ToastUtil.show(this, "扰码不能为空");
            return;
        }
        if (inputName.length() > 25) {
            ToastUtil.show(this, "名称不能超过25个字符");
            return;
        }
        if (inputCode.length() < 2) {
            ToastUtil.show(this, "扰码不能少于2个字符");
            return;
        }
        if (inputCode.length() > 6) {
            ToastUtil.show(this, "扰码不能超过6个字符");
            return;
        }
        if (!pattern.matcher(inputCode).matches()) {
            ToastUtil.show(this, "扰码只能包含字母和数字");
            return;
        }
        // Name and code must each be unique across stored seeds, except that a seed may keep its
        // current values; a new seed has null values, so any match rejects it.
        LocalCipherSeed nameSeed = LitePal.where("seed_name=?", inputName).findFirst(LocalCipherSeed.class);
        if (nameSeed != null && !inputName.equals(seed.getSeed_name())) {
            ToastUtil.show(this, "名称不能重复");
            return;
        }
        LocalCipherSeed contentSeed = LitePal.where("seed_content=?", inputCode).findFirst(LocalCipherSeed.class);
        if (contentSeed != null && !inputCode.equals(seed.getSeed_content())) {
            ToastUtil.show(this, "扰码不能重复");
            return;
        }
        // def_code is derived from the trimmed name bytes with ChecksumUtils.sm3Hex, so it changes
        // whenever the name does; getBytes uses the platform default charset.
        String defCode = ChecksumUtils.sm3Hex(inputName.getBytes());
        seed.setSeed_name(inputName);
        seed.setDef_code(defCode);
        seed.setSeed_content(inputCode);
        seed.save();
        if (editDialog != null) {
            editDialog.dismiss();
        }
        filterSeeds(searchInput.getText().toString().trim(), true);
    }

    /**
     * Switches the adapter mode between 1 and 0 and keeps the top button text and the bottom
     * manage bar in step with manageMode.
     */
    public final void refreshManageMode() {
        if (adapter != null) {
            adapter.onModeChanged(manageMode ? 1 : 0);
        }
        manageButton.setText(manageMode ? "取消" : "管理");
        if (manageMode) {
            manageBar.setVisibility(View.VISIBLE);
        } else {
            manageBar.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter starts empty, marked with AppMessage.cipherUuid, and the search box refilters
     * the cached list on each edit. The saved cipher for the current device address sets the
     * adapter selection before the first filterSeeds call loads and shows all seeds.
     */
    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_cipher_update);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.cipher_list_seeds);
        searchInput = (EditText) findViewById(R.id.et_top_search);
        manageBar = (LinearLayout) findViewById(R.id.manage_bar);
        cipherBadge = (CornerLabelView) findViewById(R.id.cipher_update_badge);
        manageButton = (TextView) findViewById(R.id.top_bar_manage);
        adapter = new SeedListAdapter(this, new ArrayList<>(), null, itemListener);
        adapter.setCurrentUuid(AppMessage.cipherUuid);
        listView.setAdapter(adapter);
        findViewById(R.id.manage_cancel).setOnClickListener(this);
        findViewById(R.id.manage_all).setOnClickListener(this);
        findViewById(R.id.manage_delete).setOnClickListener(this);
        findViewById(R.id.iv_cipher_add).setOnClickListener(this);
        findViewById(R.id.item_cipher_default).setOnClickListener(this);
        manageButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String keys = (s == null ? "" : s.toString().trim());
                filterSeeds(keys, false);
            }
        });
        LocalEarbudCipher cipher = LitePal.where("mac_address = ?",
                DeviceAddress.getAddress()).findFirst(LocalEarbudCipher.class);
        if (cipher != null) {
            adapter.setSelectedContent(cipher.getCipher_content());
        }
        filterSeeds("", false);
        // The badge is updated after a 500 ms delay and shown only when AppMessage.cipherType is "1".
        new Handler().postDelayed(() -> updateCipherBadge(), 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.top_bar_manage:
                manageMode = !manageMode;
                refreshManageMode();
                break;
            case R.id.manage_cancel:
                manageMode = false;
                refreshManageMode();
                break;
            // Hands mode 2 to the adapter without changing manageMode.
            case R.id.manage_all:
                if (adapter != null)  {
                    adapter.onModeChanged(2);
                }
                break;
            case R.id.manage_delete:
                onDeleteClicked();
                break;
            case R.id.iv_cipher_add:
                showEditDialog(null);
                break;
            // The default entry is a synthetic seed that is never saved; its empty content makes
            // the detail dialog send the default command, and p 0 hides the copy, edit and delete
            // actions.
            case R.id.item_cipher_default:
                LocalCipherSeed seed = new LocalCipherSeed();
                seed.setSeed_name("系统缺省").setSeed_content("").setUuid("earbud_default_uuid")
                        .setDef_code("00");
                showSeedSheet(0, seed);
                break;
        }
    }

    /**
     * Copies the adapter's selected uuids into a set; with nothing selected it toasts and returns,
     * otherwise the delete sheet gets the copy.
     */
    public final void onDeleteClicked() {
        if (adapter == null) {
            return;
        }
        HashSet<String> uuids = new HashSet<>(adapter.getSelectedUuids());
        if (uuids == null || uuids.isEmpty()) {
            this.showToast("未选择任何选项", false);
            return;
        }
        showDeleteSheet(uuids);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
