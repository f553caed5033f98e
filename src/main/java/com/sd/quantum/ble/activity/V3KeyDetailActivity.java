/*
 * Shows one scramble seed, chosen by the SCRAMBLE_UUID_KEY intent extra or built in memory for the
 * earbud default, with the voice recordings whose cipher content matches it, and lets the user
 * edit, enable or delete the seed and rename, share, open or delete recordings. An edit runs from
 * showSeedDialog through saveSeed and validateAndSaveSeed into loadSeedsAndApply, which uploads
 * the whole cached seed list to the earbud; cipherOpListener then refreshes the view and, for the
 * "save and enable" button, calls pushSeed. pushSeed snapshots the seed into the active fields and
 * clears idle, and pushCipherSettingsCallback uses that snapshot to update the shared AppMessage
 * state. Deleting a seed removes it locally when offline, or uploads the reduced list and finishes
 * through exitCallback when the earbud is started.
 */
package com.sd.quantum.ble.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.modelv.VoiceData;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.table.LocalWavFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.litepal.LitePal;

import unnamed.AppMessage;
import unnamed.CardController;
import unnamed.CipherCallback;
import unnamed.CipherFileUtils;
import unnamed.CipherSync;
import unnamed.ClipboardUtil;
import unnamed.ConfirmDialog;
import unnamed.DeviceAddress;
import unnamed.EarbudController;
import unnamed.ErrorCodes;
import unnamed.EventBus;
import unnamed.RecordingState;
import unnamed.MessageIds;
import unnamed.ScreenUtils;
import unnamed.SeedScrambler;
import unnamed.SerialCallback;
import unnamed.ShareUtils;
import unnamed.ToastUtil;
import unnamed.SettingsHelper;
import unnamed.VoiceAdapter;
import unnamed.VoicePlayerController;
import unnamed.VoiceRecords;
import unnamed.VoiceStatusListener;
import unnamed.WavPlayer;

public class V3KeyDetailActivity extends BaseActivity {

    /**
     * Seed content must be one or more ASCII letters or digits; "ab12" matches, while "ab-12" and
     * "ab 12" do not.
     */
    public final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[a-zA-Z0-9]+$");
    /**
     * Formats the create_time of new seeds, and of edited seeds that lack one.
     */
    public final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Bound to the main looper so the delayed finish and back-navigation calls run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public TextView et_voice_key_name, tv_key_content, tv_key_status, tv_clear_voice_file;
    public ImageView tv_start_cipher;
    public String cipherUuid;
    /**
     * Seed shown on this screen; refreshSeedView reloads it, and it stays null when the uuid is
     * empty or unknown, so every action that reads it checks for null first.
     */
    public LocalCipherSeed cipherConfig;
    public ListView keyVoiceListview;
    public View empty_view;
    public View ll_title;
    public VoiceAdapter voiceAdapter;

    /**
     * These defaults are replaced by loadLocalizedStrings during initViews.
     */
    public String purpose_message = "是否有应用过：";
    public String str_cipher_content = "扰码内容：";
    public String str_cant_delete = "正在使用中，不能删除";
    public String str_cant_voice_delete = "有相关录音文件，不能删除";
    public String str_cipher_saved = "已保存至本地";
    public String str_cipher_add_str = "新建扰码";
    public String str_cipher_edit_str = "编辑扰码";
    public String str_cipher_cancel_str = "仅新建";
    public String str_cipher_success_str = "新建并启用";
    public String str_cipher_cancel_edit_str = "仅修改";
    public String str_cipher_success_edit_str = "修改并启用";
    public String str_limit_name = "名称不能超过10个字符";
    public String str_name_empty = "扰码不能为空";
    public String str_limit_pwd = "扰码不能少于2个字符";
    public String str_pattern = "扰码只能包含字母和数字";
    public String str_done_cipher = "名称不能重复";
    public String str_done_name = "扰码不能重复";

    /** 保存后是否启用该扰码 */
    public boolean isSyncSettings = false;
    /**
     * Set together with isSyncSettings by saveSeed and cleared by cipherOpListener after it
     * triggers pushSeed.
     */
    public LocalCipherSeed syncSeedContent = null;

    // 正在启用的扰码
    public String activeUuid = "";
    public String activeCipherContent = "";
    public String activeSeedName = "";
    /** 没有等待结果的扰码启用请求 */
    public boolean idle = true;

    public BottomSheetDialog voiceUpdateNameDialog;
    public View voice_name_update_content_view;
    public EditText voice_dialog_input;
    public AlertDialog show_cipher_dialog;
    public View edit_cipher_dialog_view;
    public EditText cipher_dialog_input_name;
    public EditText cipher_dialog_input_content;

    /**
     * Receives the result of SeedScrambler.applySeed started by pushSeed; the toast with msg is
     * shown whatever cfgResult is, and only cfgResult 1 saves the cipher and updates AppMessage.
     */
    public SerialCallback pushCipherSettingsCallback = new SerialCallback() {
        @Override
        public void onSerialResult(int cfgResult, String msg) {
            // Results that arrive while no enable request is pending are dropped, and only the
            // stale result is handed on. idle is set back to true before any other work, so a
            // repeated result for the same request is ignored.
            if (idle) {
                CardController.onStaleResult();
                return;
            }
            idle = true;
            resetLastActivity(true);
            showToast(msg, true);
            if (cfgResult == 1) {
                V5KeyActivity.saveCipher(activeCipherContent, activeUuid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The default marker content gets cipher type "1" and every other content
                        // gets "3"; updateApplyState then compares AppMessage.cipherContent with
                        // this seed to restyle the enable button.
                        boolean isDefault = "earbud_default@".equals(activeCipherContent);
                        AppMessage.cipherType = isDefault ? "1" : "3";
                        AppMessage.cipherUuid = activeUuid;
                        AppMessage.cipherContent = activeCipherContent;
                        AppMessage.cipherName = activeSeedName;
                        updateApplyState();
                        // Flag read by V3KeyActivity to learn that the applied cipher changed.
                        V3KeyActivity.cipherUpdated = true;
                    }
                });
            }
        }
    };

    /**
     * Result handler for the upload done after a connected seed delete; the seed was already
     * removed from the cache before the upload started.
     */
    public CipherCallback exitCallback = new CipherCallback() {
        private void finishAfterDelete() {
            finish();
        }

        @Override
        public void onConnectFailed() {
            resetLastActivity(true);
            showToast(MessageIds.DEVICE_NOT_CONNECTED, true);
        }

        @Override
        public void onNotAllowed() {
            resetLastActivity(true);
        }

        @Override
        public void onResult(boolean ok, String data_notice) {
            resetLastActivity(true);
            if (ok) {
                SeedScrambler.restoreCachedSeeds();
                showToast(MessageIds.DELETE_SUCCESS, true);
                V3KeyActivity.needReload = true;
                // The 700 ms delay lets the success toast appear before the activity finishes;
                // V3KeyActivity.needReload tells the list screen to reload.
                handler.postDelayed(this::finishAfterDelete, 700);
            } else {
                showToast(data_notice, true);
            }
        }
    };

    /**
     * Result handler for the seed list upload started by loadSeedsAndApply after a successful
     * save.
     */
    public CipherCallback cipherOpListener = new CipherCallback() {
        @Override
        public void onConnectFailed() {
            resetLastActivity(true);
            // The seed was already stored locally by validateAndSaveSeed, so the timeout toast
            // adds the saved-locally message.
            showToast(MessageIds.SYNC_TIMEOUT + ":" + getSavedMessage(V3KeyDetailActivity.this), true);
        }

        @Override
        public void onNotAllowed() {
            resetLastActivity(true);
            showToast(ErrorCodes.lockedTip, true);
        }

        @Override
        public void onResult(boolean ok, String data_notice) {
            resetLastActivity(true);
            showToast(ok ? MessageIds.SYNC_SUCCESS : data_notice, true);
            if (!ok) {
                // A failed sync skips both the refresh and the enable step.
                return;
            }
            // The earbud holds the list now: the stored list takes the staged change.
            SeedScrambler.restoreCachedSeeds();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSeedView();
                }
            });
            // Only the "save and enable" path sets isSyncSettings; pushSeed runs after
            // refreshSeedView, which is posted first, so it enables the freshly reloaded
            // cipherConfig.
            if (isSyncSettings && syncSeedContent != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pushSeed();
                        syncSeedContent = null;
                        isSyncSettings = false;
                    }
                });
            }
            // Notifies the shared cipher observer after every successful sync, whether or not
            // enabling follows.
            AppMessage.cipherObserver.onCipherChanged();
        }
    };

    /**
     * voiceAdapter 声音列表适配器的回调
     **/
    public VoiceAdapter.Listener voiceAdapterListener = new VoiceAdapter.Listener() {
        @Override
        public void onCountChanged(int fileCount) {
            // A count of 0 shows the empty view; any positive count hides it.
            if (empty_view != null) {
                empty_view.setVisibility(fileCount > 0 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onDelete(int position, VoiceData voiceFile) {
            // Both players are stopped before the confirm dialog, so a file is not playing while
            // it is deleted.
            VoicePlayerController.getInstance(V3KeyDetailActivity.this).stop();
            WavPlayer.getInstance(V3KeyDetailActivity.this).stop();

            ConfirmDialog.showConfirmDialog(V3KeyDetailActivity.this, MessageIds.CONFIRM_DELETE_VOICE, () -> deleteVoice(voiceFile));
        }

        private void deleteVoice(VoiceData voiceFile) {
            // The list is reloaded from VoiceRecords afterwards rather than removing the row in
            // the adapter.
            VoiceRecords.delete(voiceFile);
            invokeLoadVoiceList(V3KeyDetailActivity.this);
        }

        @Override
        public void onRename(int position, VoiceData voiceFile) {
            showVoiceRenameDialog(voiceFile);
        }

        @Override
        public void onShare(int position, VoiceData voiceFile) {
            // Sharing proceeds only when storage access is granted; the file is marked as sent
            // before the share sheet opens.
            executeIfStorageGranted(granted -> shareVoice(voiceFile, granted));
        }

        private void shareVoice(VoiceData voiceFile, boolean granted) {
            if (granted) {
                CipherFileUtils.markSent(voiceFile.getSend_to(), voiceFile.getType(), voiceFile.getUuid());
                ShareUtils.shareVoiceFile(V3KeyDetailActivity.this, voiceFile.getPath(), "", null);
            }
        }

        @Override
        public void onOpen(int position, VoiceData voiceFile) {
            // The detail screen gets the recording by its uuid and type.
            Intent intent = new Intent(V3KeyDetailActivity.this, V5VoiceDetailActivity.class);
            intent.putExtra("IM_UUID", voiceFile.getUuid());
            intent.putExtra("record_type", voiceFile.getType());
            startActivity(intent);
        }
    };

    public View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        setFocusBackground(v, hasFocus);
    };

    @Override
    public void initViews() {
        super.initViews();
        // Strings come from loadLocalizedStrings before refreshSeedView runs, because
        // refreshSeedView builds its texts from str_cipher_content and purpose_message.
        setContentView(2131558471);
        et_voice_key_name = findViewById(2131362918);
        tv_key_content = findViewById(2131362887);
        tv_key_status = findViewById(2131362942);
        empty_view = findViewById(2131362469);
        keyVoiceListview = findViewById(2131362364);
        tv_clear_voice_file = findViewById(2131362879);
        tv_start_cipher = findViewById(2131362161);
        ll_title = findViewById(2131362288);

        findViewById(2131362681).setOnClickListener(this);
        findViewById(2131362120).setOnClickListener(this);
        findViewById(2131362063).setOnClickListener(this);
        findViewById(2131362251).setOnClickListener(this);
        findViewById(2131362239).setOnClickListener(this);
        findViewById(2131362243).setOnClickListener(this);
        tv_start_cipher.setOnClickListener(this);

        voiceAdapter = new VoiceAdapter(this, new ArrayList<>());
        keyVoiceListview.setAdapter(voiceAdapter);
        voiceAdapter.setListener(voiceAdapterListener);
        loadLocalizedStrings();

        // A missing extra yields null, which refreshSeedView treats as empty: it shows a toast and
        // goes back after 500 ms.
        cipherUuid = getIntent().getStringExtra("SCRAMBLE_UUID_KEY");
        invokeRefreshSeedView(this);
        // 扰码不存在时已提示并返回
        if (cipherConfig == null) {
            return;
        }
        // Both later steps read cipherConfig.getSeed_content() without a null check, which is why
        // the null return above must come first.
        invokeUpdateApplyState(this);
        invokeLoadVoiceList(this);
    }

    public final void loadLocalizedStrings() {
        str_cipher_content = getString(2131755746);
        purpose_message = getString(2131755749);
        str_cant_delete = getString(2131755751);
        str_cant_voice_delete = getString(2131755750);
        str_cipher_saved = getString(2131755760);
        getString(2131755768);
        str_cipher_add_str = getString(2131755741);
        str_cipher_edit_str = getString(2131755754);
        str_cipher_cancel_str = getString(2131755742);
        str_cipher_success_str = getString(2131755740);
        str_cipher_cancel_edit_str = getString(2131755755);
        str_cipher_success_edit_str = getString(2131755753);
        str_limit_name = getString(2131755758);
        str_name_empty = getString(2131755767);
        str_limit_pwd = getString(2131755769);
        str_pattern = getString(2131755770);
        str_done_cipher = getString(2131755757);
        str_done_name = getString(2131755766);
    }

    @Override
    public void onViewClicked(View v, int id) {
        // Each branch that acts on the seed needs cipherConfig; showSeedDialog receives it even
        // when null and then opens in create mode.
        switch (id) {
            case 2131362239:
                if (cipherConfig != null) {
                    ClipboardUtil.copy(this, cipherConfig.getSeed_content());
                }
                break;
            case 2131362251:
                showSeedDialog(cipherConfig);
                break;
            case 2131362161:
                if (cipherConfig != null) {
                    // Enabling goes straight to pushSeed, without the list upload that the save
                    // path runs first.
                    invokePushSeed(this);
                }
                break;
            case 2131362243:
                if (cipherConfig != null) {
                    deleteSeed();
                }
                break;
            case 2131362120:
                toggleSelectMode();
                break;
            case 2131362681:
                deleteSelectedVoices();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void refreshSeedView() {
        // The built-in seed is never looked up in SeedScrambler; it is built in memory with the
        // default marker content and the title bar is hidden.
        if ("earbud_default_uuid".equals(cipherUuid)) {
            LocalCipherSeed newConf = new LocalCipherSeed();
            newConf.setSeed_name(MessageIds.DEFAULT_SEED_NAME)
                   .setSeed_content("earbud_default@")
                   .setUuid("earbud_default_uuid")
                   .setDef_code("00");
            cipherConfig = newConf;
            ll_title.setVisibility(View.GONE);
        } else {
            ll_title.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(cipherUuid)) {
                showToast(MessageIds.SEED_NOT_FOUND, false);
                handler.postDelayed(this::backOnEmptyUuid, 500);
                return;
            }
            cipherConfig = SeedScrambler.findSeedByUuid(cipherUuid);
            if (cipherConfig == null) {
                showToast(MessageIds.SEED_NOT_FOUND, false);
                handler.postDelayed(this::backOnUnknownSeed, 500);
                return;
            }
        }
        et_voice_key_name.setText(cipherConfig.getSeed_name());
        String cipherContent = cipherConfig.getSeed_content();
        tv_key_content.setText(str_cipher_content + cipherConfig.getSeed_content());
        // "Applied" here means that at least one recording lists this seed content, not that the
        // seed is enabled on the earbud.
        String purpose_data = !VoiceRecords.listByCipher(cipherContent).isEmpty() ? MessageIds.YES : MessageIds.NO;
        tv_key_status.setText(purpose_message + purpose_data);

        // 内置扰码的处理
        if ("earbud_default@".equals(cipherContent)) {
            tv_key_content.setText(str_cipher_content + MessageIds.DEFAULT_SEED_NAME);
        }
    }

    private void backOnEmptyUuid() {
        onBackPressed();
    }

    private void backOnUnknownSeed() {
        onBackPressed();
    }

    public final void updateApplyState() {
        // A null AppMessage.cipherContent counts as not applied, so the button then shows the
        // enable state.
        String cipherContent = cipherConfig.getSeed_content();
        boolean isApplied = AppMessage.cipherContent != null && AppMessage.cipherContent.equals(cipherContent);
        tv_clear_voice_file.setText(getString(isApplied ? 2131755744 : 2131755748));
        tv_start_cipher.setBackgroundResource(isApplied ? 2131231173 : 2131231093);
    }

    public final void loadVoiceList() {
        // Recordings are matched by seed content, not by uuid, so editing the content changes
        // which recordings appear here.
        List<VoiceData> voiceList = VoiceRecords.listByCipher(cipherConfig.getSeed_content());
        voiceAdapter.setData(voiceList);
    }

    /**
     * Deletion is refused when the seed is enabled or when any LocalVoiceFile or LocalWavFile row
     * references its content; only then is confirmation asked.
     */
    public void deleteSeed() {
        String cipherContent = cipherConfig.getSeed_content();
        boolean isApplied = AppMessage.cipherContent != null && AppMessage.cipherContent.equals(cipherContent);
        if (isApplied) {
            showToast(str_cant_delete, false);
            return;
        }
        // A null content becomes "" so the LitePal where clause receives a non-null argument.
        cipherContent = cipherContent == null ? "" : cipherContent;
        int purpose = LitePal.where("cipher_content = ?", cipherContent).count(LocalVoiceFile.class);
        int voice_purpose = LitePal.where("cipher_content = ?", cipherContent).count(LocalWavFile.class);
        // The two table counts are summed; for example 0 voice rows and 1 wav row give 1, which
        // blocks the delete.
        if (purpose + voice_purpose > 0) {
            showToast(str_cant_voice_delete, false);
            return;
        }
        ConfirmDialog.showConfirmDialog(this, getString(2131755411), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (!DeviceAddress.isConnected()) {
                    // 未连接时：只删除本地扰码
                    SeedScrambler.removeSeedByUuid(cipherUuid);
                    SeedScrambler.restoreCachedSeeds();
                    showToast(MessageIds.DELETE_SUCCESS, false);
                    V3KeyActivity.needReload = true;
                    handler.postDelayed(this::finishAfterDelete, 700);
                    return;
                } else {
                    // 已连接时：删除后同步到设备
                    EarbudController ds = EventBus.getQtilManager().getEarbudController();
                    // Connected but with no controller or one not in STARTED state, nothing is
                    // removed and the user is told the device is not connected.
                    if (ds == null || ds.getState() != RecordingState.STARTED) {
                        showToast(MessageIds.DEVICE_NOT_CONNECTED, false);
                        return;
                    }
                    // Removed from the cache first so that getCachedSeeds below uploads the list
                    // without it; exitCallback handles the outcome.
                    SeedScrambler.removeSeedByUuid(cipherUuid);
                    showLoading(V3KeyDetailActivity.this, MessageIds.LOADING, false, false);
                    CipherSync.uploadSeeds(SettingsHelper.getUserAccount(V3KeyDetailActivity.this), SeedScrambler.getCachedSeeds(), exitCallback);
                }
            }
            private void finishAfterDelete() {
                finish();
            }
        });
    }

    public void showSeedDialog(LocalCipherSeed entity) {
        // The built-in seed cannot be edited or replaced from this screen.
        if ("earbud_default_uuid".equals(cipherUuid)) return;
        edit_cipher_dialog_view = View.inflate(this, 2131558662, null);
        // 创建自定义样式的Dialog
        show_cipher_dialog = new AlertDialog.Builder(this).create();
        show_cipher_dialog.setView(edit_cipher_dialog_view);
        Window window = show_cipher_dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        show_cipher_dialog.show();

        // Width comes from ScreenUtils while height wraps the content; the attributes are written
        // back to the window after it is shown.
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = ScreenUtils.getDialogWidth(this);
        window.setAttributes(params);
        // 初始化自定义的布局控件
        cipher_dialog_input_name = edit_cipher_dialog_view.findViewById(2131361990);
        // 扰码输入框
        cipher_dialog_input_content = edit_cipher_dialog_view.findViewById(2131361991);
        // 标题
        TextView dialog_title = edit_cipher_dialog_view.findViewById(2131362918);
        // 仅保存按钮
        TextView cipher_dialog_cancel = edit_cipher_dialog_view.findViewById(2131362881);
        // 保存并启用按钮
        TextView cipher_dialog_confirm = edit_cipher_dialog_view.findViewById(2131362880);
        // 输入框焦点监听
        cipher_dialog_input_name.setOnFocusChangeListener(onFocusChangeListener);
        cipher_dialog_input_content.setOnFocusChangeListener(onFocusChangeListener);

        // A non-null entity is edited in place: the same object gets the new name and content
        // later, so its uuid and create time are kept.
        if (entity != null) {
            // 编辑逻辑
            dialog_title.setText(str_cipher_edit_str);
            cipher_dialog_cancel.setText(str_cipher_cancel_edit_str);
            cipher_dialog_confirm.setText(str_cipher_success_edit_str);
            String old_name = entity.getSeed_name();
            String old_content = entity.getSeed_content();
            cipher_dialog_input_name.setText(old_name);
            cipher_dialog_input_content.setText(old_content);
            // 设置光标, 放在末尾. null是强制放在第一个
            cipher_dialog_input_name.setSelection(old_name == null ? 0 : old_name.length());
            cipher_dialog_input_content.setSelection(old_content == null ? 0 : old_content.length());

            // 如果已经使用, 扰码内容不可编辑的
            if (AppMessage.cipherContent != null && AppMessage.cipherContent.equals(old_content)) {
                cipher_dialog_input_content.setEnabled(false);
            } else {
                cipher_dialog_input_content.setEnabled(true);
            }
            if (TextUtils.isEmpty(entity.getUuid())){
                // Missing ids are filled as a UUID with hyphens removed, a 32 character hex
                // string.
                entity.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
            }
            if (TextUtils.isEmpty(entity.getCreate_time())) {
                entity.setCreate_time(DATE_TIME_FORMAT.format(new Date()));
            }

        } else {
            // 新增逻辑
            cipher_dialog_cancel.setText(str_cipher_cancel_str);
            cipher_dialog_confirm.setText(str_cipher_success_str);
            dialog_title.setText(str_cipher_add_str);

            cipher_dialog_input_name.setText("");
            cipher_dialog_input_content.setText("");

            // 构建实体类
            entity = new LocalCipherSeed();
            entity.setCreate_time(DATE_TIME_FORMAT.format(new Date()));
            entity.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        }

        // 以下是各种事件监听
        // 关闭按钮
        edit_cipher_dialog_view.findViewById(2131362162).setOnClickListener(v -> dismissDialog(v));

        // 仅新建|仅修改
        LocalCipherSeed finalEntity = entity;
        cipher_dialog_cancel.setOnClickListener(v -> {
            confirmSeedEdit(finalEntity, v);
        });

        // 新建并启用|修改并启用
        cipher_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = cipher_dialog_input_name.getText().toString().trim();
                String newContent = cipher_dialog_input_content.getText().toString().trim();
                invokeSaveSeed(V3KeyDetailActivity.this, newName, newContent, finalEntity, true);
            }
        });

        show_cipher_dialog.show();

    }

    /**
     * Switches an input's background between a focused and an unfocused drawable.
     */
    public static void setFocusBackground(View v, boolean hasFocus) {
        v.setBackgroundResource(hasFocus
                ? 2131231174
                : 2131231056);
    }

    private void dismissDialog(View v) {
        if (show_cipher_dialog != null) {
            show_cipher_dialog.dismiss();
        }
    }

    private void confirmSeedEdit(LocalCipherSeed entity, View v) {
        // goLoad false: saved and uploaded, but not enabled.
        saveSeed(cipher_dialog_input_name.getText().toString().trim(), cipher_dialog_input_content.getText().toString().trim(), entity, false);
    }

    public void showVoiceRenameDialog(VoiceData voiceFile) {
        // Renaming needs all-files access; without it only a toast appears.
        if (!hasAllFilesAccess()) {
            ToastUtil.show(this, MessageIds.NOT_READY);
            return;
        }
        voiceUpdateNameDialog = new BottomSheetDialog(this, 2131820763);
        voice_name_update_content_view = LayoutInflater.from(this).inflate(2131558626, null);
        voice_dialog_input = voice_name_update_content_view.findViewById(2131361995);
        String name = voiceFile.getName();
        // 去掉末尾4个字符（扩展名）
        String shortName = name != null && name.length() > 4 ? name.substring(0, name.length() - 4) : name;
        voice_dialog_input.setText(shortName);
        voice_name_update_content_view.findViewById(2131362890).setOnClickListener(v -> dismissRenameDialog(v));
        voice_name_update_content_view.findViewById(2131362891).setOnClickListener(v -> confirmVoiceRename(voiceFile, v));
        voiceUpdateNameDialog.setContentView(voice_name_update_content_view);
        voiceUpdateNameDialog.show();
    }

    private void dismissRenameDialog(View v) {
        if (voiceUpdateNameDialog != null) {
            voiceUpdateNameDialog.dismiss();
        }
    }

    private void confirmVoiceRename(VoiceData voiceFile, View v) {
        // VoiceRecords.rename decides success and the message; the list reloads only on success,
        // and the sheet closes in both cases.
        RenameResult result = VoiceRecords.rename(this, voiceFile, voice_dialog_input.getText().toString().trim());
        showToast(result.message, false);
        if (result.success) {
            loadVoiceList();
        }
        if (voiceUpdateNameDialog != null) {
            voiceUpdateNameDialog.dismiss();
        }
    }

    /**
     * The sync flags are written before validation, so they must be set even when validation
     * fails; cipherOpListener ignores them unless the upload succeeds.
     */
    public final void saveSeed(String name, String content, LocalCipherSeed entity, boolean goLoad) {
        syncSeedContent = entity;
        isSyncSettings = goLoad;

        // 校验并保存
        ValidationResult result = validateAndSaveSeed(name, content, entity);
        // The dialog closes whether or not validation passed; on failure the reason is shown as a
        // toast and the typed input is lost.
        if (show_cipher_dialog != null) {
            show_cipher_dialog.dismiss();
        }

        if (!result.success) {
            resetLastActivity(false);
            showToast(result.message, false);
            return;
        }

        // Enabling waits for cipherOpListener to report a successful sync.
        showLoading(this, MessageIds.LOADING, true, false);
        loadSeedsAndApply(true);
    }

    /**
     * Only the success pair, step 2 with result 1, continues; any other pair, for example step 1
     * with result 1, takes the failure branch and shows an error toast.
     */
    public final void loadSeedsAndApply(boolean isFirstCipher) {
        startCompatibleCommand(new VoiceStatusListener() {
            @Override
            public void onVoiceStatus(int step, int result) {
                if (step == 2 && result == 1) {
                    // 本地扰码数量
                    List<LocalCipherSeed> localCiphers = SeedScrambler.getCachedSeeds();
                    boolean isLocalEmpty = (localCiphers == null || localCiphers.size() == 0);

                    // 本地为空且未要求推送时不推
                    if (!isFirstCipher && isLocalEmpty) {
                        return;
                    }

                    // The user account from SettingsHelper serves as the target id for both sync
                    // calls.
                    String mac = SettingsHelper.getUserAccount(V3KeyDetailActivity.this);
                    if (isLocalEmpty) {
                        CipherSync.clearSeeds(mac, cipherOpListener);
                    } else {
                        CipherSync.uploadSeeds(mac, localCiphers, cipherOpListener);
                    }
                } else {
                    resetLastActivity(true);
                    showToast(getString(2131755182), true);
                }
            }
        });

    }

    /**
     * Enables cipherConfig on the earbud; idle false marks a pending request, so
     * pushCipherSettingsCallback accepts exactly one result for it.
     */
    public final void pushSeed() {
        if (!DeviceAddress.isConnected()) {
            showToast(MessageIds.DEVICE_NOT_CONNECTED, false);
            return;
        }
        activeUuid = cipherConfig.getUuid();
        activeCipherContent = cipherConfig.getSeed_content();
        activeSeedName = cipherConfig.getSeed_name();
        idle = false;
        showLoading(this, MessageIds.LOADING, false, false);
        // 2秒内未收到结果则提示超时
        new Handler().postDelayed(this::onPushTimeout, 2000);
        // An empty content is recorded as the default marker for the callback, while cipherConfig
        // itself is passed to applySeed unchanged.
        if (TextUtils.isEmpty(activeCipherContent)) {
            activeCipherContent = "earbud_default@";
        }
        SeedScrambler.applySeed(cipherConfig, pushCipherSettingsCallback);
    }

    private void onPushTimeout() {
        // Fires only when no result arrived; once the callback has set idle to true, nothing
        // happens here.
        if (!idle) {
            resetLastActivity(true);
            showToast(MessageIds.APPLY_TIMEOUT, true);
        }
    }

    public final void deleteSelectedVoices() {
        List<VoiceData> selected = voiceAdapter.getSelectedItems();
        // A null or empty selection only shows a toast; otherwise all selected recordings are
        // deleted after one confirmation and the list is reloaded once.
        if (selected != null && !selected.isEmpty()) {
            ConfirmDialog.showConfirmDialog(this, MessageIds.CONFIRM_DELETE_VOICE, new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    if (hasAllFilesAccess()) {
                        for (VoiceData data : selected) {
                            VoiceRecords.delete(data);
                        }
                        invokeLoadVoiceList(V3KeyDetailActivity.this);
                    } else {
                        showToast(MessageIds.NOT_READY, false);
                    }
                }
            });
        } else {
            showToast(MessageIds.NO_SELECTION, false);
        }
    }

    public final void toggleSelectMode() {
        if (voiceAdapter != null) {
            voiceAdapter.toggleSelectMode();
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: empty name, name over 10 characters,
     * empty content, content under 2 characters, non-alphanumeric content, duplicate name,
     * duplicate content.
     */
    public final ValidationResult validateAndSaveSeed(String name, String content, LocalCipherSeed entity) {
        // 校验
        if (TextUtils.isEmpty(name)) {
            return new ValidationResult(false, MessageIds.NAME_EMPTY);
        }
        // For example, an 11 character name is rejected, while exactly 10 characters passes.
        if (name.length() > 10) {
            return new ValidationResult(false, str_limit_name);
        }
        if (TextUtils.isEmpty(content)) {
            return new ValidationResult(false, str_name_empty);
        }
        if (content.length() < 2) {
            return new ValidationResult(false, str_limit_pwd);
        }
        if (!ALPHANUMERIC_PATTERN.matcher(content).matches()) {
            return new ValidationResult(false, str_pattern);
        }

        // 重复校验
        LocalCipherSeed cipherByName = SeedScrambler.findSeedByName(name);
        // A match is tolerated when it equals the entity's current name, so saving a seed with its
        // own unchanged name passes; renaming seed "A" to an existing "B" fails.
        if (cipherByName != null && !name.equals(entity.getSeed_name())) {
            return new ValidationResult(false, str_done_cipher);
        }

        LocalCipherSeed cipherByContent = SeedScrambler.findSeedByContent(content);
        // The same rule for content: unchanged content passes, while content already held by
        // another seed is rejected.
        if (cipherByContent != null && !content.equals(entity.getSeed_content())) {
            return new ValidationResult(false, str_done_name);
        }

        // 保存
        entity.setSeed_name(name).setSeed_content(content);
        SeedScrambler.upsertSeed(entity);
        return new ValidationResult(true, MessageIds.SAVE_SUCCESS);
    }

    /**
     * Outcome of validateAndSaveSeed: success tells whether the seed was stored, and message is
     * the toast text for either case.
     */
    public class ValidationResult {
        public boolean success;
        public String message;
        public ValidationResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * Static helpers that take the activity explicitly; each reads, writes or calls the same-named
     * member of that instance without extra logic.
     */
    public static EditText getSeedNameInput(V3KeyDetailActivity activity) {
        return activity.cipher_dialog_input_name;
    }

    public static EditText getSeedContentInput(V3KeyDetailActivity activity) {
        return activity.cipher_dialog_input_content;
    }

    public static Handler getHandler(V3KeyDetailActivity activity) {
        return activity.handler;
    }

    public static String getSavedMessage(V3KeyDetailActivity activity) {
        return activity.str_cipher_saved;
    }

    public static View getEmptyView(V3KeyDetailActivity activity) {
        return activity.empty_view;
    }

    public static CipherCallback getExitCallback(V3KeyDetailActivity activity) {
        return activity.exitCallback;
    }

    public static String getSeedUuid(V3KeyDetailActivity activity) {
        return activity.cipherUuid;
    }

    public static String getActiveCipherContent(V3KeyDetailActivity activity) {
        return activity.activeCipherContent;
    }

    public static String getActiveSeedName(V3KeyDetailActivity activity) {
        return activity.activeSeedName;
    }

    public static String getActiveUuid(V3KeyDetailActivity activity) {
        return activity.activeUuid;
    }

    public static boolean isIdle(V3KeyDetailActivity activity) {
        return activity.idle;
    }

    /**
     * Setting idle to true makes pushCipherSettingsCallback drop the pending result as stale.
     */
    public static void setIdle(V3KeyDetailActivity activity, boolean idle) {
        activity.idle = idle;
    }

    public static void invokePushSeed(V3KeyDetailActivity activity) {
        activity.pushSeed();
    }

    public static void invokeRefreshSeedView(V3KeyDetailActivity activity) {
        activity.refreshSeedView();
    }

    public static void invokeLoadVoiceList(V3KeyDetailActivity activity) {
        activity.loadVoiceList();
    }

    /**
     * goLoad true means the seed is also enabled after a successful upload; false only saves and
     * syncs it.
     */
    public static void invokeSaveSeed(V3KeyDetailActivity activity, String name, String content, LocalCipherSeed cipherSeed, boolean goLoad) {
        activity.saveSeed(name, content, cipherSeed, goLoad);
    }

    public static void invokeUpdateApplyState(V3KeyDetailActivity activity) {
        activity.updateApplyState();
    }
}
