/*
 * Screen that lists locally stored seeds, each a name plus alphanumeric content, and lets the user
 * search, add, edit, delete and pick one as the active cipher. Edits and deletions are first
 * written locally through SeedScrambler. startSync then uploads or clears the account's whole seed
 * list, and syncCallback reloads the list and, for a save-and-enable, applies the saved seed.
 * Applying goes through startCipherUpdate, which records the seed in cipherUuid, cipherContent and
 * cipherName, holds a 2 s send lock and waits for updateCallback; that callback publishes the
 * result into the static AppMessage fields and stores it for the current device address with
 * saveCipher. List reloads run a name search on a background executor under syncLock and hand the
 * result to the adapter on the UI thread, while a numeric targetType switches the screen between
 * its normal mode 0 and the selection modes driven by SelectableListAdapter.
 */
package com.sd.quantum.ble.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalEarbudCipher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.litepal.LitePal;

import unnamed.AppConstants;
import unnamed.AppMessage;
import unnamed.ChangedCallback;
import unnamed.CipherCallback;
import unnamed.CipherSync;
import unnamed.ClipboardUtil;
import unnamed.EmptyEarbudListener;
import unnamed.ConfirmDialog;
import unnamed.DeviceAddress;
import unnamed.ErrorCodes;
import unnamed.EventBus;
import unnamed.LifecycleListener;
import unnamed.LoginState;
import unnamed.MeetingCipherSync;
import unnamed.ScrambleLoader;
import unnamed.StringResolver;
import unnamed.ScreenUtils;
import unnamed.SeedListAdapter;
import unnamed.SeedLoadCallback;
import unnamed.SeedScrambler;
import unnamed.SelectableListAdapter;
import unnamed.SerialCallback;
import unnamed.SettingsHelper;
import unnamed.SimpleTextWatcher;
import unnamed.SyncState;
import unnamed.TipDialog;
import unnamed.VoiceStatusListener;

/**
 * Clicks are routed to onOtherClick and setup runs in initViews; every view field stays null until
 * initViews has run, so the callbacks and click handlers that touch widgets depend on it having
 * run first.
 */
public class V5KeyActivity extends BaseActivity {

    // =========================================================================
    //  常量 & 静态字段
    // =========================================================================

    public static boolean reloadOnResume = false;
    /**
     * Set to true after a seed is applied successfully in updateCallback; as a static field it
     * outlives this screen instance.
     */
    public static boolean cipherApplied = false;

    // =========================================================================
    //  内部工具类
    // =========================================================================

    /** 扰码校验结果 */
    public class CheckResult {
        /**
         * True when every check passed; message is then an empty string or the saved tip,
         * otherwise it holds the text to show the user.
         */
        public boolean valid;
        public String message;

        public CheckResult(boolean isValid, String errorMsg) {
            this.valid = isValid;
            this.message = errorMsg;
        }
    }

    // =========================================================================
    //  成员变量
    // =========================================================================

    /** 当前目标操作类型 */
    public int targetType = 0;

    /** 是否等待开关刷新 */
    public boolean pendingSwitchRefresh = false;

    /** 是否处于前台 */
    public boolean resumed = false;

    /** 日期格式化器 */
    public final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** 字母数字校验正则 */
    public final Pattern alphanumPattern = Pattern.compile("^[a-zA-Z0-9]+$");

    /** 返回按钮 */
    public ImageView backButton;

    /** 遮罩层 */
    public View dimOverlay;

    /** 全部删除按钮 */
    public View deleteButton;

    /** 提示文本 */
    public TextView hintText;

    /** 对话框 */
    public AlertDialog seedDialog;

    /** 对话框视图 */
    public View dialogView;

    /** 名称输入框 */
    public EditText nameEdit;

    /** 扰码输入框 */
    public EditText contentEdit;

    /** 搜索框 */
    public EditText searchEdit;

    /** 新增按钮 */
    public View addButton;

    /** 扰码开关 */
    public Switch enableSwitch;

    /** 模式标签 */
    public TextView modeLabel;

    /** 列表视图 */
    public ListView seedListView;

    /** 主线程Handler */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Only message code 100 is handled: it re-marks the selected row from cipherContent.
        // syncSwitchState and the delayed step in updateCallback both post this code.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                runOnUiThread(this::refreshAdapter);
            }
        }

        private void refreshAdapter() {
            seedAdapter.setSelectedContent(cipherContent);
        }
    };

    /** 扰码适配器 */
    public SeedListAdapter seedAdapter;

    /** 名称过长提示 */
    public String nameTooLongMsg = "名称不能超过10个字符";

    /** 扰码为空提示 */
    public String emptyContentMsg = "扰码不能为空";

    /** 扰码过短提示 */
    public String contentTooShortMsg = "扰码不能少于2个字符";

    /** 扰码格式提示 */
    public String alphanumOnlyMsg = "扰码只能包含字母和数字";

    /** 名称重复提示 */
    public String duplicateNameMsg = "名称不能重复";

    /** 扰码重复提示 */
    public String duplicateContentMsg = "扰码不能重复";

    /** 扰码使用中提示 */
    public String inUseMsg = "正在使用中，不可删除";

    /** 本地保存提示 */
    public String savedLocallyMsg = "已保存至本地";

    /** 新建扰码标题 */
    public String newSeedTitle = "新建扰码";

    /** 编辑扰码标题 */
    public String editSeedTitle = "编辑扰码";

    /** 仅新建提示 */
    public String createOnlyLabel = "仅新建";

    /** 新建并启用提示 */
    public String createAndEnableLabel = "新建并启用";

    /** 仅修改提示 */
    public String modifyOnlyLabel = "仅修改";

    /** 修改并启用提示 */
    public String modifyAndEnableLabel = "修改并启用";

    /** 设备监听 */
    public LifecycleListener deviceListener = new EmptyEarbudListener() {

        // On start, a reload of the account's seeds through ScrambleLoader is scheduled 1.7 s
        // later, and its outcome arrives in loadCallback.
        @Override
        public void onStart() {
            uiHandler.postDelayed(this::refreshOnStart, 1700L);
        }

        // On stop, only the local list is searched again, 0.7 s later, without contacting
        // ScrambleLoader.
        @Override
        public void onStop() {
            uiHandler.postDelayed(this::refreshOnStop, 700L);
        }

        private void refreshOnStart() {
            triggerRefresh();
        }

        private void refreshOnStop() {
            loadSeeds("", true);
        }
    };

    /** 变更回调 */
    public ChangedCallback changedCallback = this::reloadSeedListOnUi;

    /**
     * 扰码选择监听
     */
    public SelectableListAdapter.SelectionListener selectionListener =
            new SelectableListAdapter.SelectionListener() {

                // Delete stays visible while pos2 is above zero. The mode follows position but
                // falls back to mode 2 when isEmpty is true. applyTargetType is used rather than
                // setTargetType, so the adapter is not told again about a change it has just
                // reported itself.
                @Override
                public void onSelectionChanged(int position, int pos2,
                                               Set<String> uuids, boolean isEmpty) {

                    // 刷新删除按钮
                    deleteButton.setVisibility(pos2 > 0 ? View.VISIBLE : View.GONE);

                    // 刷新模式
                    applyTargetType(isEmpty ? 2 : position);
                }
            };

    /** 当前扰码uuid */
    public String cipherUuid = "";

    /** 当前扰码内容 */
    public String cipherContent = "";

    /** 当前扰码名称 */
    public String cipherName = "";

    /** 是否已收到扰码更新结果 */
    public boolean cipherIdle = true;

    /**
     * 适配器监听
     */
    public final SeedListAdapter.SeedActionListener seedListener =
            new SeedListAdapter.SeedActionListener() {

                @Override
                public void onLimitReached() {

                }

                @Override
                public void onEdit(int position, LocalCipherSeed item) {
                    // Editing can still be refused inside showSeedDialog when the lock is on or
                    // the seed's content is the active cipher.
                    showSeedDialog(item);
                }

                @Override
                public void onShare(int position, LocalCipherSeed item) {
                    // Only the content goes to the clipboard, not the name.
                    ClipboardUtil.copy(V5KeyActivity.this, item.getSeed_content());
                }

                @Override
                public void onDelete(int position, LocalCipherSeed item) {
                    // confirmDeleteSeed refuses the active seed before asking for confirmation.
                    confirmDeleteSeed(item);
                }

                @Override
                public void onSelect(int position, LocalCipherSeed item) {
                    // Selecting a row applies it at once; startCipherUpdate may still refuse it
                    // when the user is not logged in or the send lock is held.
                    startCipherUpdate(item);
                }
            };

    /** 更新回调 */
    public final SerialCallback updateCallback = new SerialCallback() {

        @Override
        public void onSerialResult(int errorCode, String errorMsg) {



            // cipherIdle is false only between startCipherUpdate and the first result. A result
            // arriving when it is already true belongs to no pending request and goes to
            // MeetingCipherSync.syncMeetingCipher instead of touching the UI.
            if (!cipherIdle) {
                cipherIdle = true;

                // Each result path in these callbacks calls resetLastActivity, matching the
                // startActivityWithRecord loading call made before the request.
                resetLastActivity(true);

                // Code 1 means success here, as in loadCallback. Any other code only shows
                // errorMsg, leaving AppMessage, the switch and the list as they were.
                if (errorCode == 1) {

                    // 保存当前扰码
                    saveCipher(cipherContent, cipherUuid);

                    // The cipher is first stored for the current device; the AppMessage fields and
                    // widgets are then changed on the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // 默认扰码
                            boolean isDefault = "earbud_default@".equals(cipherContent);

                            // 更新密码状态
                            AppMessage.cipherType = isDefault ? "1" : "3";
                            // Example: picking a seed with content ab12 sets cipherType to 3 and
                            // copies the pending uuid, content and name; the default content sets
                            // type 1 instead.
                            AppMessage.cipherUuid = cipherUuid;
                            AppMessage.cipherContent = cipherContent;
                            AppMessage.cipherName = cipherName;


                            // The observer is notified only after all four AppMessage fields are
                            // set, so it reads a complete state.
                            AppMessage.cipherObserver.onCipherChanged();

                            // 更新页面UI
                            enableSwitch.setChecked(isDefault);

                            setCustomFlag(isDefault);
                            cipherApplied = true;

                            // The adapter refresh and the switch re-check run 100 ms later, after
                            // the cipher observer has reacted. The switch is then re-read from
                            // AppMessage.cipherType rather than from the local isDefault.
                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // 刷新适配器
                                    Message refreshMsg = Message.obtain(uiHandler, 100);
                                    // Message 100 makes uiHandler re-mark the selection from
                                    // cipherContent, the same row setCustomFlag marked for a
                                    // custom seed.
                                    refreshMsg.sendToTarget();
                                    //刷新开关
                                    enableSwitch.setChecked("1".equals(AppMessage.cipherType));
                                }
                            }, 100L);
                        }
                    });

                } else {
                    showMessage(errorMsg, true);
                }
            } else {
                MeetingCipherSync.syncMeetingCipher();
            }
        }
    };

    /** 同步回调 */
    public CipherCallback syncCallback = new CipherCallback() {

        // Receives the outcome of CipherSync.uploadSeeds or clearSeeds started by startSync.
        // Messages are shown only while the screen is resumed, but the list reload and the pending
        // apply run either way.
        @Override
        public void onResult(boolean success, String errorMsg) {

            resetLastActivity(true);

            if (resumed) {
                showMessage(success ? AppConstants.successTip : errorMsg, true);
            }

            if (success) {
                SeedScrambler.reset();
                loadSeeds("", true);

                // 处理待保存操作
                if (pendingSave && pendingSeed != null) {
                    // The apply is posted to the UI thread, and the pending fields are cleared
                    // only after startCipherUpdate has read pendingSeed. If the send lock is held
                    // at that moment, the seed stays saved but is not applied.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startCipherUpdate(pendingSeed);
                            pendingSave = false;
                            pendingSeed = null;
                        }
                    });
                }
                SyncState.markSynced();
            }
        }

        // The seeds were already written locally before startSync, by validateAndSaveSeed or the
        // remove calls, so the message reports the failed sync together with the local save; the
        // list is then reloaded from local data 500 ms later.
        @Override
        public void onConnectFailed() {
            resetLastActivity(true);
            showMessage(AppConstants.syncFailedTip + ":" + savedLocallyMsg, true);
            uiHandler.postDelayed(this::reloadAfterRetry, 500L);
        }

        private void reloadAfterRetry() {
            loadSeeds("", true);
        }

        // Same recovery as onConnectFailed, but with the locked tip, the same text isCipherLocked
        // shows.
        @Override
        public void onNotAllowed() {
            resetLastActivity(true);
            showMessage(ErrorCodes.lockedTip, true);
            uiHandler.postDelayed(this::reloadAfterConnect, 500L);
        }

        private void reloadAfterConnect() {
            loadSeeds("", true);
        }
    };

    /** 加载回调 */
    public SeedLoadCallback loadCallback = new SeedLoadCallback() {

        // Answer to ScrambleLoader.load from triggerRefresh. Code 1 is success, and the list is
        // rebuilt only then.
        @Override
        public void onResult(int errorCode, String errorMsg) {

            if (resumed) {
                showMessage(errorCode == 1 ? AppConstants.successTip : errorMsg, true);
            }

            if (errorCode == 1) {
                runOnUiThread(this::loadAfterDelay);
            }
        }

        // Runs on the UI thread. loadSeeds starts a background full reload, then the add button is
        // hidden at 16 or more seeds (16 hides it, 15 shows it), matching the cap in onAddSeed.
        private void loadAfterDelay() {
            loadSeeds("", true);

            // 决定是否可以添加扰码
            int count = SeedScrambler.getSeedCount();
            int vis = count >= 16 ? View.GONE : View.VISIBLE;
            addButton.setVisibility(vis);

            // This second search runs on the calling thread with the trimmed search text, and its
            // result is posted to the adapter.
            List<LocalCipherSeed> result = SeedScrambler.searchSeedsByName(searchEdit.getText().toString().trim());
            runOnUiThread(() -> updateList(result));
        }

        private void updateList(List<LocalCipherSeed> result) {
            seedAdapter.setData(result);
        }
    };

    /** 保存待应用的扰码 */
    public boolean pendingSave = false;
    /**
     * Seed to apply once the next sync succeeds. saveSeed sets it together with pendingSave, and
     * syncCallback reads it.
     */
    public LocalCipherSeed pendingSeed = null;

    /** 同步锁 */
    public final Object syncLock = new Object();

    /** 是否可以发送 */
    public boolean canSend = true;

    // =========================================================================
    //  回调 & 监听器
    // =========================================================================

    /**
     * 恢复发送状态
     */
    private void restoreReadyState() {
        // Called 2 s after startCipherUpdate. It reopens the send lock in any case and shows the
        // timeout tip if no result has cleared cipherIdle by then. cipherIdle itself stays false,
        // so a result arriving later is still handled by updateCallback as the pending one.
        canSend = true;

        if (!cipherIdle) {
            resetLastActivity(true);
            showMessage(AppConstants.timeoutTip, true);
        }
    }

    /**
     * 同步开关状态
     */
    private void syncSwitchState() {
        // Takes the active cipher from AppMessage. The switch shows whether type 1 is in use, and
        // cipherContent is overwritten so that message 100 marks the matching row.
        enableSwitch.setChecked("1".equals(AppMessage.cipherType));
        cipherContent = AppMessage.cipherContent;

        Message.obtain(uiHandler, 100).sendToTarget();

    }

    /**
     * 加载扰码列表
     */
    private void reloadSeedList() {
        loadSeeds("", true);
    }

    /**
     * UI线程加载
     */
    private void reloadSeedListOnUi() {
        // The reload is started through runOnUiThread, so this ChangedCallback can be invoked from
        // any thread.
        runOnUiThread(this::reloadSeedList);
    }

    /**
     * 刷新开关
     */
    private void refreshSwitch() {
        enableSwitch.setChecked("1".equals(AppMessage.cipherType));
    }

    /**
     * 关闭对话框
     *
     * @param view 点击视图
     */
    private void dismissDialog(View view) {
        if (seedDialog != null) {
            seedDialog.dismiss();
        }
    }

    /**
     * 保存扰码
     *
     * @param currentSeed 当前扰码对象
     * @param view        点击视图
     */
    private void saveSeedFromInput(LocalCipherSeed currentSeed, View view) {
        // Trimmed inputs are saved without applying. With saveWithApply false, syncCallback does
        // not call startCipherUpdate afterwards.
        String name = nameEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        saveSeed(name, content, currentSeed, false);
    }

    // =========================================================================
    //  点击事件
    // =========================================================================

    @Override
    public void onOtherClick(View view, int id) {

        // Clicks arrive here with the view id; initViews wires the switch, add, delete, back, mode
        // and help views to this activity.
        switch (id) {
            // Each tap moves to the mode SelectableListAdapter.next returns for the current
            // targetType and passes that mode to the adapter as well.
            case R.id.v5_key_mode_label:
                // 模式切换
                setTargetType(SelectableListAdapter.next(targetType));
                break;

            case R.id.v5_key_back_button:
                // 返回按钮
                handleBackOrReset();
                break;

            case R.id.v5_key_add_button:
                // 添加扰码
                onAddSeed();
                break;

            case R.id.v5_key_delete_button:
                // 删除扰码
                deleteCheckedSeeds();
                break;

            // Any tap on the switch, whatever its checked state, requests the default cipher with
            // its fixed name, content, uuid and code. updateCallback then sets the checked state
            // from the result.
            case R.id.v5_key_enable_switch:

                LocalCipherSeed seed = new LocalCipherSeed();
                seed.setSeed_name(AppConstants.defaultSeedName)
                        .setSeed_content("earbud_default@")
                        .setUuid("earbud_default_uuid")
                        .setDef_code("00");
                startCipherUpdate(seed);
                break;

            case R.id.v5_key_help_button:
                // 加密方式说明弹窗
                String title = StringResolver.getString(V5KeyActivity.this, R.string.password_intro, "密码介绍");
                String parseStr = StringResolver.getString(V5KeyActivity.this, R.string.parse_str, "密码守护您所有加密内容的安全。新建并启用密码后，完成加密内容的分享后，接收方需设置并启用相同密码，方可解密查看");
                String btnSure = StringResolver.getString(V5KeyActivity.this, R.string.btn_i_know, "我明白了");
                TipDialog.show(this, title, parseStr, btnSure);
                break;

            default:
                break;
        }
    }

    // =========================================================================
    //  功能方法
    // =========================================================================

    /**
     * 加载扰码列表
     *
     * @param keyword 关键字
     */
    public final void loadSeeds(String keyword, boolean retry) {
        // Each call makes its own single-thread executor. syncLock makes concurrent searches run
        // one at a time, and each result is handed to the adapter on the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                synchronized (syncLock) {
                    List<LocalCipherSeed> result = SeedScrambler.searchSeedsByName(keyword);
                    runOnUiThread(() -> updateList(result));
                }
            }

            private void updateList(List<LocalCipherSeed> list) {
                seedAdapter.setData(list);
            }

        });
    }

    /**
     * 触发刷新
     */
    public final void triggerRefresh() {
        // The account from SettingsHelper selects whose seeds are loaded, and the outcome arrives
        // in loadCallback.
        ScrambleLoader.load(SettingsHelper.getUserAccount(this), loadCallback);
    }

    /**
     * 注册回调
     */
    public final void registerCallbacks() {
        // Both callbacks are kept in ScrambleLoader's static fields, and onDestroy clears them
        // only while they still point to this instance.
        ScrambleLoader.setLoadCallback(loadCallback);
        ScrambleLoader.setChangedCallback(changedCallback);
    }

    /**
     * 处理返回或重置
     */
    public final void handleBackOrReset() {
        // In mode 0 the back button leaves the screen. In any other mode the first press returns
        // to mode 0 and tells the adapter.
        if (targetType == 0) {
            onBackPressed();
        } else {
            setTargetType(0);
        }
    }

    /**
     * 校验扰码并保存
     *
     * @param name 名称
     * @param content 扰码内容
     * @param currentSeed 当前扰码对象
     * @return 校验结果
     */
    public final CheckResult validateAndSaveSeed(
            String name,
            String content,
            LocalCipherSeed currentSeed) {

        // Checks run in a fixed order and the first failure is returned: the input rules, then a
        // duplicate name, then duplicate content. Nothing is written unless all of them pass.
        CheckResult result = validateSeedInput(name, content);

        if (!result.valid) {
            return result;
        }

        LocalCipherSeed dbSeed = SeedScrambler.findSeedByName(name);


        // A name match is allowed only when it is the seed's own name. Example: with stored seeds
        // A and B, editing A and keeping the name A passes, but renaming it to B fails.
        if (dbSeed != null && !name.equals(currentSeed.getSeed_name())) {
            return new CheckResult(false, duplicateNameMsg);
        }

        LocalCipherSeed contentSeed = SeedScrambler.findSeedByContent(content);

        // Same rule for content, compared with the content the seed had when the dialog opened.
        if (contentSeed != null && !content.equals(currentSeed.getSeed_content())) {
            return new CheckResult(false, duplicateContentMsg);
        }

        // Only now are the new values written into currentSeed and upserted locally; startSync
        // updates the remote copy afterwards.
        currentSeed.setSeed_name(name)
                .setSeed_content(content);

        SeedScrambler.upsertSeed(currentSeed);

        return new CheckResult(true, AppConstants.savedTip);
    }

    /**
     * 保存扰码
     *
     * @param name 名称
     * @param content 扰码内容
     * @param currentSeed 当前扰码对象
     * @param saveWithApply 是否保存后应用
     */
    public final void saveSeed(
            String name,
            String content,
            LocalCipherSeed currentSeed,
            boolean saveWithApply) {

        // pendingSave and pendingSeed are set before validation and cleared again if it fails.
        // They are only acted on after a successful sync.
        pendingSave = saveWithApply;
        pendingSeed = currentSeed;

        // Flow: validate and save locally, close the dialog, show loading and start a forced sync.
        // syncCallback then reloads and, when saveWithApply is true, applies pendingSeed.
        CheckResult result = validateAndSaveSeed(name, content, currentSeed);

        if (!result.valid) {
            pendingSave = false;
            pendingSeed = null;
            // On failure the dialog stays open with the user's input, and only the message is
            // shown.
            resetLastActivity(false);
            showMessage(result.message, false);
            return;
        }

        if (seedDialog != null) {
            seedDialog.dismiss();
        }

        startActivityWithRecord(this, AppConstants.loadingTip, true, false);

        // force is true, so the sync also runs when the local list is empty.
        startSync(true);
    }

    /**
     * 设置目标类型
     *
     * @param type 类型
     */
    public final void setTargetType(int type) {
        // applyTargetType changes this screen only; onModeChanged passes the same mode to the
        // list.
        applyTargetType(type);

        seedAdapter.onModeChanged(type);

    }

    /**
     * 删除扰码确认
     *
     * @param uuids 扰码id集合
     */
    public void confirmDeleteSeeds(final HashSet<String> uuids) {

        if (seedAdapter != null) {
            setTargetType(0);
        }

        // isCipherLocked shows its own message when it returns true.
        if (isCipherLocked()) {
            return;
        }

        // The loop stops at the first selected seed whose content equals the active cipher
        // content, and the message names that seed. A null content counts as empty, and uuids with
        // no stored seed are skipped.
        for (String uuid : uuids) {

            LocalCipherSeed seed = SeedScrambler.findSeedByUuid(uuid);

            if (seed != null) {

                String content = seed.getSeed_content();
                content = content != null ? content : "";

                String currentContent = AppMessage.cipherContent;

                if (currentContent != null && currentContent.equals(content)) {

                    showMessage(seed.getSeed_name() + inUseMsg, false);

                    return;
                }
            }
        }

        // The seeds are removed locally only after confirmation, and then a forced sync starts, so
        // deleting the last seeds leads to CipherSync.clearSeeds.
        ConfirmDialog.showConfirmDialog(this, AppConstants.deleteConfirmTip, new ConfirmDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {


                SeedScrambler.removeSeedsByUuids(uuids);

                startActivityWithRecord(V5KeyActivity.this, AppConstants.loadingTip, false, false);

                startSync(true);
            }
        });
    }

    /**
     * 删除扰码确认
     *
     * @param seed 扰码
     */
    public void confirmDeleteSeed(final LocalCipherSeed seed) {

        // Same checks as confirmDeleteSeeds for one seed, but the in-use message carries no name
        // and the mode is not reset.
        if (isCipherLocked()) {
            return;
        }

        String content = seed.getSeed_content();
        content = content != null ? content : "";

        String currentContent = AppMessage.cipherContent;

        if (currentContent != null && currentContent.equals(content)) {
            showMessage(inUseMsg, false);
            return;
        }

        ConfirmDialog.showConfirmDialog(this, AppConstants.deleteConfirmTip, new ConfirmDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {

                SeedScrambler.removeSeedByUuid(seed.getUuid());

                startActivityWithRecord(V5KeyActivity.this, AppConstants.loadingTip, false, false);

                startSync(true);
            }
        });
    }

    /**
     * 显示扰码弹窗
     *
     * @param seed 扰码信息
     */
    public void showSeedDialog(LocalCipherSeed seed) {

        // A null seed opens the dialog in create mode. A seed whose content is the active cipher
        // content cannot be edited.
        if (isCipherLocked()) {
            return;
        }

        String content = seed != null ? seed.getSeed_content() : "";
        content = content != null ? content : "";

        String currentContent = AppMessage.cipherContent;

        if (currentContent != null && currentContent.equals(content)) {

            showMessage(StringResolver.getString(
                    V5KeyActivity.this,
                    R.string.ble_v5_key_cannot_edit_label,
                    "正在使用中，不可编辑"),
                    false);

            return;
        }

        // Each call builds a new dialog and new input fields, replacing the previous ones in
        // seedDialog, nameEdit and contentEdit, which saveSeed and the buttons read.
        dialogView = View.inflate(this, R.layout.dialog_seed, null);

        seedDialog = new AlertDialog.Builder(this).create();

        seedDialog.setView(dialogView);

        Window window = seedDialog.getWindow();

        window.setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        window.setGravity(Gravity.CENTER);

        seedDialog.show();

        WindowManager.LayoutParams params =
                window.getAttributes();

        // Height follows the content, while the width is set to the full screen width from
        // ScreenUtils; these params are applied after the dialog is shown.
        params.height =
                ViewGroup.LayoutParams.WRAP_CONTENT;

        params.width =
                ScreenUtils.getScreenWidth(this);

        window.setAttributes(params);

        nameEdit = dialogView.findViewById(R.id.dialog_name_edit);

        contentEdit = dialogView.findViewById(R.id.dialog_content_edit);

        TextView title = dialogView.findViewById(R.id.dialog_title);

        TextView cancel = dialogView.findViewById(R.id.dialog_cancel);

        TextView confirm = dialogView.findViewById(R.id.dialog_save);

        if (seed != null) {

            title.setText(editSeedTitle);

            cancel.setText(modifyOnlyLabel);

            confirm.setText(modifyAndEnableLabel);

            String name = seed.getSeed_name();

            String content2 = seed.getSeed_content();

            nameEdit.setText(name);

            contentEdit.setText(content2);

            String cipherContentStr = AppMessage.cipherContent;

            if (cipherContentStr != null
                    && cipherContentStr.equals(content2)) {

                contentEdit.setEnabled(false);

            } else {

                contentEdit.setEnabled(true);
            }

            if (TextUtils.isEmpty(seed.getUuid())) {

                // Example: a random uuid string of 36 characters loses its 4 dashes, leaving 32
                // hex characters.
                seed.setUuid(
                        UUID.randomUUID()
                                .toString()
                                .replaceAll("-", ""));
            }

            if (TextUtils.isEmpty(seed.getCreate_time())) {

                seed.setCreate_time(
                        dateFormat.format(new Date()));
            }

        } else {

            cancel.setText(createOnlyLabel);

            confirm.setText(createAndEnableLabel);

            title.setText(newSeedTitle);

            // A fresh seed gets a create time and a 32-character uuid here; its name and content
            // stay unset until a save copies the inputs in.
            seed = new LocalCipherSeed();

            nameEdit.setText("");

            contentEdit.setText("");

            seed.setCreate_time(
                    dateFormat.format(new Date()));

            seed.setUuid(
                    UUID.randomUUID()
                            .toString()
                            .replaceAll("-", ""));
        }

        // The buttons save into this copy, not into seed. The copy keeps the name, content and
        // uuid, but its create time is set to now, and its name and content are what
        // validateAndSaveSeed compares against for duplicates.
        LocalCipherSeed currentSeed =
                new LocalCipherSeed();

        currentSeed.setSeed_name(seed.getSeed_name());

        currentSeed.setSeed_content(seed.getSeed_content());

        currentSeed.setUuid(seed.getUuid());

        currentSeed.setCreate_time(
                dateFormat.format(new Date()));

        // Close only dismisses the dialog; nothing is saved.
        dialogView.findViewById(R.id.dialog_close)
                .setOnClickListener(V5KeyActivity.this::dismissDialog);

        // The left button saves without applying, for both create-only and modify-only.
        cancel.setOnClickListener(v -> {
            saveSeedFromInput(currentSeed, v);
        });

        // The right button saves the seed and, after a successful sync, applies it through
        // pendingSeed.
        confirm.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String name = nameEdit.getText().toString().trim();

                        String content2 = contentEdit.getText().toString().trim();

                        saveSeed(name, content2, currentSeed, true);
                    }
                });

        seedDialog.show();
    }

    /**
     * 启动同步
     */
    public final void startSync(boolean force) {
        // The command's answer decides whether to sync. Only status 2 with type 1 continues; any
        // other answer ends the loading state and shows the voice reset tip.
        startCompatibleCommand(new VoiceStatusListener() {

            @Override
            public void onVoiceStatus(int status, int type) {

                if (status == 2
                        && type == 1) {

                    List<LocalCipherSeed> seeds =
                            SeedScrambler.getCachedSeeds();

                    // A null list counts as empty.
                    boolean empty =
                            seeds == null || seeds.size() == 0;

                    // Each call in this class passes force true, so an empty list clears the
                    // remote seeds instead of being skipped.
                    if (!force && empty) {
                        return;
                    }

                    String userAccount =
                            SettingsHelper.getUserAccount(
                                    V5KeyActivity.this);

                    // An empty list is cleared for the account; otherwise the whole cached list is
                    // uploaded. Both paths report to syncCallback.
                    if (empty) {

                        CipherSync.clearSeeds(
                                userAccount,
                                syncCallback);

                    } else {

                        CipherSync.uploadSeeds(
                                userAccount,
                                seeds,
                                syncCallback);
                    }

                } else {

                    resetLastActivity(true);

                    showMessage(
                            getString(R.string.ble_v5_voice_reset_tips),
                            true);
                }
            }
        });
    }

    // =========================================================================
    //  工具方法
    // =========================================================================

    /**
     * 应用目标类型
     *
     * @param type 操作类型
     */
    public final void applyTargetType(int type) {
        // Mode 0 is the normal view, with the back icon, add button and switch shown, the hint
        // hidden and full opacity. Any other mode shows the close icon and the hint, hides the add
        // button and the switch, and dims the overlay to 0.4 alpha.
        targetType = type;
        // 刷新模式
        String tip = SelectableListAdapter.getLabel(this, type);
        modeLabel.setText(tip);
        // 刷新图片
        backButton.setImageResource(targetType == 0 ? R.drawable.ic_back : R.drawable.ic_close);
        // 刷新添加扰码按钮
        addButton.setVisibility(targetType == 0 ? View.VISIBLE : View.GONE);
        // 刷新提示
        boolean isOperating = targetType != 0;
        hintText.setVisibility(isOperating ? View.VISIBLE : View.GONE);
        // 刷新开关状态
        enableSwitch.setVisibility(isOperating ? View.GONE : View.VISIBLE);
        // 刷新透明度
        dimOverlay.setAlpha(isOperating ? 0.4F : 1.0F);
    }

    /**
     * 校验扰码输入
     *
     * @param name       名称
     * @param content    扰码
     * @return 校验结果
     */
    public final CheckResult validateSeedInput(String name, String content) {
        // Checks run in order and the first failure wins: empty name, name over 10 characters,
        // empty content, content under 2 characters, then content that is not ASCII letters and
        // digits. Example: content a fails as too short before the pattern is tried, a-1 fails the
        // pattern, and ab12 passes.
        if (TextUtils.isEmpty(name)) return new CheckResult(false, AppConstants.nameEmptyTip);
        if (name.length() > 10) return new CheckResult(false, nameTooLongMsg);
        if (TextUtils.isEmpty(content)) return new CheckResult(false, emptyContentMsg);
        if (content.length() < 2) return new CheckResult(false, contentTooShortMsg);
        if (!alphanumPattern.matcher(content).matches()) {
            return new CheckResult(false, alphanumOnlyMsg);
        }
        return new CheckResult(true, "");
    }

    // =========================================================================
    //  生命周期
    // =========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Setup order matters. The layout is set first because findViewById needs it, then come the
     * adapter with an empty list, the click wiring, the strings, the search watcher, a delayed
     * switch sync when logged in, the first local load and the callback registrations.
     */
    @Override
    public void initViews() {

        // 父类初始化
        super.initViews();

        // 设置状态栏
        setStatusBarColor2(getColor(R.color.ble_setting_bg));

        // 设置布局
        setContentView(R.layout.ble_activity_v5_key);

        // 获取视图
        seedListView = findViewById(R.id.seed_list_view);
        searchEdit = findViewById(R.id.search_edit);
        addButton = findViewById(R.id.v5_key_add_button);
        deleteButton = findViewById(R.id.v5_key_delete_button);
        enableSwitch = findViewById(R.id.v5_key_enable_switch);
        modeLabel = findViewById(R.id.v5_key_mode_label);
        backButton = findViewById(R.id.v5_key_back_button);
        dimOverlay = findViewById(R.id.v5_key_dim_overlay);
        hintText = findViewById(R.id.v5_key_hint_text);

        // 初始化扰码适配器
        seedAdapter = new SeedListAdapter(
                V5KeyActivity.this,
                new ArrayList<>(),
                selectionListener,
                seedListener);

        // 设置列表
        seedListView.setAdapter(seedAdapter);

        // 注册点击事件
        enableSwitch.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        modeLabel.setOnClickListener(this);
        findViewById(R.id.v5_key_help_button).setOnClickListener(this);

        // 加载文字
        loadStrings();

        // 注册EditText监听器
        searchEdit.addTextChangedListener(
                new SimpleTextWatcher() {

                    // Every edit re-runs the local search with the trimmed text; a null Editable
                    // searches with an empty keyword.
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        String keyword = (s == null ? "" : s.toString().trim());
                        loadSeeds(keyword, false);
                    }
                });

        // 加载扰码开关
        boolean isLoggedIn = LoginState.isLoggedIn();
        // For a logged-in user, the switch and the selection are read from AppMessage 500 ms
        // later.
        if (isLoggedIn) {
            // 延迟同步开关
            new Handler().postDelayed(
                    this::syncSwitchState,
                    500L);
        }

        // 加载扰码
        loadSeeds("", false);

        // 注册回调
        registerCallbacks();

        // 注册设备监听
        EventBus.getPublicationManager()
                .subscribe(deviceListener);

        // Sets the load callback again after subscribing; registerCallbacks already stored the
        // same value.
        ScrambleLoader.setLoadCallback(loadCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the sync and load callbacks skip their messages but still reload the list.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getPublicationManager().unsubscribe(deviceListener);
        // The loader's callbacks are static; they are released only if still this screen's.
        if (ScrambleLoader.getLoadCallback() == loadCallback) ScrambleLoader.setLoadCallback(null);
        if (ScrambleLoader.getChangedCallback() == changedCallback) ScrambleLoader.setChangedCallback(null);
    }

    /**
     * A set reloadOnResume flag is used up once: the list is reloaded with the current search
     * text, exceptions from that reload are ignored, and the switch refresh below is skipped for
     * this resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        if (reloadOnResume) {
            reloadOnResume = false;

            try {
                loadSeeds(searchEdit.getText().toString().trim(), true);
            } catch (Exception ignored) {
            }

            return;
        }

        // When requested, the selection is taken from AppMessage at once and the switch 500 ms
        // later.
        if (pendingSwitchRefresh) {
            pendingSwitchRefresh = false;

            if (seedAdapter != null) {
                seedAdapter.setSelectedContent(AppMessage.cipherContent);
            }

            uiHandler.postDelayed(
                    this::refreshSwitch,
                    500L);
        }
    }

    /**
     * 开始密码修改
     *
     * @param seed 扰码
     */
    public final void startCipherUpdate(final LocalCipherSeed seed) {

        // 未登录
        if (!LoginState.isLoggedIn()) {
            showMessage(AppConstants.notLoggedInTip, false);
            return;
        }

        // 发送锁关闭
        if (!canSend) {
            // Busy until restoreReadyState runs 2 s after the previous send. Example: a tap at 0 s
            // is sent and a tap at 1 s gets this tip, while a tap at 2.5 s is sent again even if
            // the first result has not arrived.
            showMessage(AppConstants.busyTip, false);
            return;
        }

        // 发送锁开启
        canSend = false;

        // 记录传输内容
        cipherUuid = seed.getUuid();
        // These fields are read back by updateCallback when the result arrives, so they must be
        // set before applySeed is called. A later call would overwrite them while a result is
        // still pending, which the send lock prevents for 2 s.
        cipherContent = seed.getSeed_content();
        cipherName = seed.getSeed_name();
        // false marks a request as pending for updateCallback and restoreReadyState.
        cipherIdle = false;
        // 显示加载
        startActivityWithRecord(V5KeyActivity.this, AppConstants.loadingTip, false, false);

        // 延迟开启发送锁
        new Handler().postDelayed(
                this::restoreReadyState,
                2000L
        );

        // 密码更新
        SeedScrambler.applySeed(seed, updateCallback);
    }

    /**
     * 删除选中扰码
     */
    public final void deleteCheckedSeeds() {

        // A local reference is used, and the method returns without a message if the adapter is
        // not set up yet.
        SeedListAdapter seedSelector = seedAdapter;
        if (seedSelector == null) {
            return;
        }

        List<String> selectedUuids =
                seedSelector.getSelectedUuids();

        if (selectedUuids == null || selectedUuids.isEmpty()) {
            showMessage(AppConstants.noSelectionTip, false);
            return;
        }

        // Copying into a HashSet drops duplicate uuids before confirmation.
        HashSet<String> uuidSet =
                new HashSet<>(selectedUuids);

        setTargetType(0);

        confirmDeleteSeeds(uuidSet);
    }

    /**
     * 添加扰码
     */
    public final void onAddSeed() {
        //个数限制
        int count = SeedScrambler.getSeedCount();
        // 16 is the cap: with 16 stored seeds the dialog does not open, with 15 it does.
        // loadCallback hides the add button at the same count.
        if (count >= 16) {
            showMessage(ErrorCodes.message23, false);
            return;
        }
        showSeedDialog(null);
    }

    /**
     * 加载字符串
     */
    public final void loadStrings() {
        // Replaces the field defaults with localized resource strings; initViews calls this before
        // any dialog or message can use these fields.
        nameTooLongMsg = getString(R.string.ble_v5_key_name_max_label);
        emptyContentMsg = getString(R.string.ble_v5_key_content_empty_label);
        contentTooShortMsg = getString(R.string.ble_v5_key_content_min_label);
        alphanumOnlyMsg = getString(R.string.ble_v5_key_content_alnum_label);
        duplicateNameMsg = getString(R.string.ble_v5_key_name_duplicate_label);
        duplicateContentMsg = getString(R.string.ble_v5_key_content_duplicate_label);
        inUseMsg = getString(R.string.ble_v5_key_delete_in_use_label);
        getString(R.string.ble_v5_key_mask_label);
        savedLocallyMsg = getString(R.string.ble_v5_key_saved_device_label);
        getString(R.string.ble_v5_key_save_failed_label);
        newSeedTitle = getString(R.string.ble_v5_key_add_title);
        editSeedTitle = getString(R.string.ble_v5_key_edit_title);
        createOnlyLabel = getString(R.string.ble_v5_key_create_only);
        createAndEnableLabel = getString(R.string.ble_v5_key_create_enable);
        modifyOnlyLabel = getString(R.string.ble_v5_key_edit_only);
        modifyAndEnableLabel = getString(R.string.ble_v5_key_edit_enable);
    }

    /**
     * 检查密码是否被锁
     * @return 被锁返回true，否则返回false
     */
    public boolean isCipherLocked() {
        // Locked when the sync failure count has reached 5 and the account is not in the allowed
        // set. Example: 5 failures lock and 4 do not, while an allowed account is not locked here
        // at any count. A true result has already shown the locked tip.
        String userAccount = SettingsHelper.getUserAccount(V5KeyActivity.this);
        if (SyncState.failCount >= 5 && !SyncState.allowedAccounts.contains(userAccount)) {
            showMessage(ErrorCodes.lockedTip, false);
            return true;
        }
        return false;
    }

    /**
     * Keeps the cipher now in use on the connected earbud, one row per earbud address.
     */
    public static void saveCipher(String content, String uuid) {
        // LitePal finds the first row for the current device address, or a new row is made. The
        // content, uuid and address are then set, and save writes that row.
        String mac = DeviceAddress.getAddress();
        LocalEarbudCipher cipher = LitePal.where("mac_address = ?", mac).findFirst(LocalEarbudCipher.class);
        if (cipher == null) {
            cipher = new LocalEarbudCipher();
        }
        cipher.setCipher_content(content).setCipher_uuid(uuid).setMac_address(mac);
        cipher.save();
    }

    /**
     * Marks in the list the seed now in use, or none when the default cipher is on.
     */
    private void setCustomFlag(boolean isDefault) {
        seedAdapter.setSelectedContent(isDefault ? "" : cipherContent);
    }

}
