/*
 * Lists the locally stored scramble seeds, filters them by name, and lets the user create, edit,
 * delete, copy and apply them to a connected earbud. Edits and deletions are first written through
 * SeedScrambler. startRollback then runs a device status check and uploads or clears the cached
 * list through CipherSync. On success, cipherCallback restores the cached seeds and reloads the
 * list. Applying a seed goes through beginSeedCipher, which records the pending uuid, content and
 * name, arms a two-second timeout, and on a serial success publishes them into AppMessage's static
 * cipher fields. operationIdle and cipherIdle gate overlapping requests, and the static needReload
 * is checked on resume to force a reload.
 */
package com.sd.quantum.ble.activity;

import android.app.AlertDialog;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.table.LocalWavFile;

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

import unnamed.AppMessage;
import unnamed.CardController;
import unnamed.ChangedCallback;
import unnamed.CipherCallback;
import unnamed.CipherSync;
import unnamed.ClipboardUtil;
import unnamed.ConfirmDialog;
import unnamed.DeviceAddress;
import unnamed.EmptyEarbudListener;
import unnamed.ErrorCodes;
import unnamed.EventBus;
import unnamed.LifecycleListener;
import unnamed.MessageIds;
import unnamed.ScrambleLoader;
import unnamed.ScreenUtils;
import unnamed.SeedListAdapter;
import unnamed.SeedLoadCallback;
import unnamed.SeedScrambler;
import unnamed.SerialCallback;
import unnamed.SimpleTextWatcher;
import unnamed.SyncState;
import unnamed.SettingsHelper;
import unnamed.VoiceStatusListener;

/**
 * 加密项管理页
 */
public class V3KeyActivity extends BaseActivity {
    /**
     * Default text, replaced from string resources in loadStringResources; it is appended to the
     * toast shown when a sync cannot connect.
     */
    private String savedLocallyMsg = "\u5df2\u4fdd\u5b58\u81f3\u672c\u5730";
    private EditText searchInput;
    private SeedListAdapter seedAdapter;
    private View dialogView;
    private AlertDialog dialog;

    // 待保存的字段
    private String pendingContent = "";
    private EditText nameInput;
    private EditText contentInput;
    private boolean isResumed = false;
    private ListView seedList;
    private ImageView createButton;
    private ImageView defaultButton;


    private CardView tipCard;
    private View tipView;
    /**
     * Formats create times for seeds in showSeedDialog. In the shown code it is only used on the
     * UI thread, which matters because SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Set just before the detail screen is launched. onResume consumes it once to re-highlight the
     * current cipher and refresh the default icon.
     */
    private boolean returningFromDetail = false;
    public static boolean needReload = false;
    public static boolean cipherUpdated;

    /**
     * Bound to the main looper. Message 100 pushes pendingContent into the adapter as the
     * highlighted seed; both syncCipherState and a successful apply send it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                runOnUiThread(() -> seedAdapter.setSelectedContent(pendingContent));
            }
        }
    };


    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_v3key);

        seedList = findViewById(R.id.lv_cipher);
        searchInput = findViewById(R.id.et_search);
        tipCard = findViewById(R.id.card_version_tip);
        createButton = findViewById(R.id.iv_add);
        defaultButton = findViewById(R.id.btn_default);
        tipView = findViewById(R.id.line_add);
        // 初始化适配器
        seedAdapter = new SeedListAdapter(this, new ArrayList<>(), this::onSelectedCountChanged, adapterCallback);
        seedAdapter.setCurrentUuid(AppMessage.cipherUuid);
        seedList.setAdapter(seedAdapter);
        seedList.setOnItemClickListener((parent, view, position, id) -> openSeedDetail(seedAdapter.getItem(position)));
        // 点击事件
        createButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.btn_default_detail).setOnClickListener(this);
        findViewById(R.id.btn_understand).setOnClickListener(this);


        //根据系统语言切换内容
        loadStringResources();


        // 搜索监听
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Every text change reruns the name search. A null Editable is treated as an empty
                // keyword.
                loadSeeds(editable == null ? "" : editable.toString().trim(), false);
            }
        });

        // A stored address counts as connected even if DeviceAddress.isConnected() is false. The
        // 500 ms delay lets the layout finish before syncCipherState updates the icon and
        // highlight.
        boolean isDeviceConnected = (DeviceAddress.getAddress() != null || DeviceAddress.isConnected());
        if (isDeviceConnected) {
            new Handler().postDelayed(this::syncCipherState, 500);
        }
        // seedLoadCallback is set both by registerCallbacks and on the next line. onDestroy clears
        // it only while it is still this instance's callback.
        loadSeeds("", false);
        registerCallbacks();
        EventBus.getPublicationManager().subscribe(stateListener);
        ScrambleLoader.setLoadCallback(seedLoadCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_understand:
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_search:
                toggleSearchBox();
                break;
            case R.id.btn_copy:
                copySelectedSeeds();
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.btn_cancel:
                // refreshAddButton immediately recomputes selectionMode from the adapter's
                // selectMode. It hides the add button while that mode is non-zero.
                selectionMode = true;
                refreshAddButton();
                break;
            case R.id.btn_default:
                LocalCipherSeed seed = new LocalCipherSeed();
                // The default seed exists only in memory, with empty content and a fixed uuid.
                // beginSeedCipher turns the empty content into the "earbud_default@" marker, which
                // the success handler maps to cipherType "1".
                seed.setSeed_name(MessageIds.defaultSeedName).setSeed_content("").setUuid("earbud_default_uuid").setDef_code("00");
                beginSeedCipher(seed);
                break;
            case R.id.btn_default_detail:
                // The detail screen is keyed by uuid, so the built-in default is opened with its
                // fixed uuid.
                Intent intent = new Intent(this, V3KeyDetailActivity.class)
                        .putExtra("SCRAMBLE_UUID_KEY", "earbud_default_uuid");
                returningFromDetail = true;
                startActivity(intent);
                break;
            case R.id.iv_add:
                createNewSeed();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    // 扰码内容校验
    private final Pattern validPattern = Pattern.compile("^[a-zA-Z0-9]+$");

    // 选择模式标志
    private boolean selectionMode = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // needReload takes priority: when it is set, the returning-from-detail refresh is skipped
        // for this resume. The reload keeps the current search keyword, and any exception from it
        // is ignored.
        if (needReload) {
            needReload = false;
            try {
                String keyword = searchInput.getText().toString().trim();
                loadSeeds(keyword, true);
            } catch (Exception ignored) {
            }
        } else if (returningFromDetail) {
            returningFromDetail = false;
            if (seedAdapter != null) {
                seedAdapter.setSelectedContent(AppMessage.cipherContent);
            }
            // Waits 500 ms, then redraws the default icon from AppMessage.cipherType, which the
            // detail screen may have changed.
            new Handler().postDelayed(this::refreshIconState, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getPublicationManager().unsubscribe(stateListener);
        // The loader's callbacks are static; they are released only if still this screen's.
        if (ScrambleLoader.getLoadCallback() == seedLoadCallback) ScrambleLoader.setLoadCallback(null);
        if (ScrambleLoader.getChangedCallback() == changeCallback) ScrambleLoader.setChangedCallback(null);
    }

    // ================= 适配器回调 =================
    private void onSelectedCountChanged(int mode, int count, Set<String> uuids, boolean all) {
        if (tipCard != null) {
            tipCard.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Routes adapter row actions. Edit reopens the dialog prefilled, share copies the raw seed
     * content, delete goes through the single-delete checks, and select applies the seed to the
     * earbud. onLimitReached does nothing.
     */
    private final SeedListAdapter.SeedActionListener adapterCallback = new SeedListAdapter.SeedActionListener() {
        @Override
        public void onLimitReached() {
        }

        @Override
        public void onEdit(int position, LocalCipherSeed item) {
            showSeedDialog(item);
        }

        @Override
        public void onShare(int position, LocalCipherSeed item) {
            ClipboardUtil.copy(V3KeyActivity.this, item.getSeed_content());
        }

        @Override
        public void onDelete(int position, LocalCipherSeed item) {
            deleteSeed(item);
        }

        @Override
        public void onSelect(int position, LocalCipherSeed item) {
            beginSeedCipher(item);
        }
    };

    // 跳转详情页
    private void openSeedDetail(LocalCipherSeed item) {
        // The detail screen is looked up by uuid, so a seed without one first gets a random UUID
        // with its four hyphens removed (32 hex characters) and is saved.
        String uuid = item.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            item.setUuid(uuid).save();
        }
        // Leaves multi-select mode so the list is back in normal mode when the user returns.
        selectionMode = false;
        if (seedAdapter != null) {
            seedAdapter.onModeChanged(0);
        }
        Intent intent = new Intent(this, V3KeyDetailActivity.class)
                .putExtra("SCRAMBLE_UUID_KEY", uuid);
        returningFromDetail = true;
        startActivity(intent);
    }

    // 切换搜索框显示
    private void toggleSearchBox() {
        if (searchInput == null || seedAdapter == null) {
            return;
        }
        // Hiding the box clears its text, which through the text watcher reloads the list with an
        // empty keyword. The adapter mode is reset to 0 both when showing and when hiding.
        boolean show = searchInput.getVisibility() != View.VISIBLE;
        if (!show) {
            searchInput.setText("");
        }
        seedAdapter.onModeChanged(0);
        searchInput.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs reloadSeeds through runOnUiThread, so ScrambleLoader may invoke it from any thread.
     */
    private final ChangedCallback changeCallback = this::reloadSeedsOnUi;

    private void registerCallbacks() {
        ScrambleLoader.setLoadCallback(seedLoadCallback);
        ScrambleLoader.setChangedCallback(changeCallback);
    }

    /**
     * onStart waits 1700 ms before fetching the remote seeds; onStop reloads the local list after
     * 700 ms. Each new Handler() binds to the looper of the thread that posts the call.
     */
    private final LifecycleListener stateListener = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            super.onStart();
            new Handler().postDelayed(V3KeyActivity.this::queryRemoteSeeds, 1700);
        }

        @Override
        public void onStop() {
            super.onStop();
            new Handler().postDelayed(V3KeyActivity.this::reloadSeeds, 700);
        }
    };

    private void reloadSeedsOnUi() {
        runOnUiThread(this::reloadSeeds);
    }

    private void reloadSeeds() {
        loadSeeds("", true);
    }


    /**
     * These fields hold the seed currently being applied. The success handler copies them into
     * AppMessage, and cipherIdle stays false while a serial reply is awaited.
     */
    private String pendingUuid = "";
    private String pendingName = "";
    private boolean cipherIdle = true;

    private final Object loadLock = new Object();

    /**
     * Set by applySeedEdit when the enable path is used. After a successful sync, cipherCallback
     * applies rollbackSeed to the earbud and then clears both fields.
     */
    private boolean rollbackPending = false;
    private LocalCipherSeed rollbackSeed = null;

    /**
     * Built-in fallbacks, each overwritten from string resources by loadStringResources during
     * initView.
     */
    private String nameTooLongMsg = "\u540d\u79f0\u4e0d\u80fd\u8d85\u8fc710\u4e2a\u5b57\u7b26";
    private String contentEmptyMsg = "\u6270\u7801\u4e0d\u80fd\u4e3a\u7a7a";
    private String contentTooShortMsg = "\u6270\u7801\u4e0d\u80fd\u5c11\u4e8e2\u4e2a\u5b57\u7b26";
    private String contentInvalidMsg = "\u6270\u7801\u53ea\u80fd\u5305\u542b\u5b57\u6bcd\u548c\u6570\u5b57";
    private String duplicateNameMsg = "\u540d\u79f0\u4e0d\u80fd\u91cd\u590d";
    private String duplicateContentMsg = "\u6270\u7801\u4e0d\u80fd\u91cd\u590d";
    private String inUseMsg = "\u6b63\u5728\u4f7f\u7528\u4e2d\uff0c\u4e0d\u80fd\u5220\u9664";
    private String hasRecordingsMsg = "\u6709\u76f8\u5173\u5f55\u97f3\u6587\u4ef6\uff0c\u4e0d\u80fd\u5220\u9664";
    private String contentLabel = "\u6270\u7801\uff1a";

    private String newSeedTitle = "\u65b0\u5efa\u6270\u7801";
    private String editSeedTitle = "\u7f16\u8f91\u6270\u7801";
    private String createOnlyLabel = "\u4ec5\u65b0\u5efa";
    private String createAndEnableLabel = "\u65b0\u5efa\u5e76\u542f\u7528";
    private String updateOnlyLabel = "\u4ec5\u4fee\u6539";
    private String updateAndEnableLabel = "\u4fee\u6539\u5e76\u542f\u7528";

    private void loadStringResources() {
        nameTooLongMsg = getString(R.string.max10);
        contentEmptyMsg = getString(R.string.content_empty);
        contentTooShortMsg = getString(R.string.content_atleast2);
        contentInvalidMsg = getString(R.string.content_letters);
        duplicateNameMsg = getString(R.string.name_repeat);
        duplicateContentMsg = getString(R.string.content_repeat);
        inUseMsg = getString(R.string.using_cannot_delete);
        hasRecordingsMsg = getString(R.string.related_vioce_file_cannot_delete);
        savedLocallyMsg = getString(R.string.key_saved_locally);
        contentLabel = getString(2131755768);

        newSeedTitle = getString(R.string.secret_new);
        editSeedTitle = getString(R.string.secret_edit);
        createOnlyLabel = getString(R.string.create_only);
        createAndEnableLabel = getString(R.string.create_and_enable);
        updateOnlyLabel = getString(R.string.update_only);
        updateAndEnableLabel = getString(R.string.update_and_enable);
    }

    /**
     * Shows a toast only while this screen is resumed. State 1 is success, which shows
     * MessageIds.setSuccess and rebuilds the list on the UI thread; any other state shows the
     * returned message.
     */
    private final SeedLoadCallback seedLoadCallback = new SeedLoadCallback() {
        @Override
        public void onResult(int state, String msg) {
            if (isResumed) {
                String failMsg = state == 1 ? MessageIds.setSuccess : msg;
                V3KeyActivity.this.showToast(failMsg, true);
            }
            if (state == 1) {
                runOnUiThread(this::prepareSeedList);
            }
        }

        private void prepareSeedList() {
            // Reloads with an empty keyword asynchronously. It also runs a direct search with the
            // current keyword and posts that result to the adapter.
            reloadSeeds();
            // The limit is 16 seeds: with 15 the add button stays visible, and at 16 or more it is
            // hidden. createNewSeed enforces the same bound.
            int canAdd = SeedScrambler.getSeedCount() >= 16 ? View.GONE : View.VISIBLE;
            createButton.setVisibility(canAdd);
            String keyword = searchInput.getText().toString().trim();
            final List<LocalCipherSeed> list = SeedScrambler.searchSeedsByName(keyword);
            runOnUiThread(() -> applyLoadedSeeds(list));
        }

        private void applyLoadedSeeds(List<LocalCipherSeed> list) {
            seedAdapter.setData(list);
        }
    };

    /**
     * Runs 2000 ms after beginSeedCipher. It always frees operationIdle, but shows the timeout
     * only if no reply has set cipherIdle. cipherIdle is left false, so a reply arriving after the
     * timeout is still handled as a result.
     */
    private void onCipherTimeout() {
        operationIdle = true;
        if (!cipherIdle) {
            hideLoading(true);
            showToast(MessageIds.timeout, true);
        }
    }

    /**
     * Treats cipherType "1" as the default cipher for the icon. It then copies the active content
     * into pendingContent and sends message 100 to highlight it.
     */
    private void syncCipherState() {
        setIconState("1".equals(AppMessage.cipherType));
        pendingContent = AppMessage.cipherContent;
        Message.obtain(uiHandler, 100).sendToTarget();
    }

    private void refreshIconState() {
        setIconState("1".equals(AppMessage.cipherType));
    }


    // ================= 获取远程扰码 =================
    private void queryRemoteSeeds() {
        // Fetches the seeds stored for the current account. The result arrives in
        // seedLoadCallback.onResult.
        ScrambleLoader.load(SettingsHelper.getUserAccount(this), seedLoadCallback);
    }

    // ================= 加载扰码 =================
    private void loadSeeds(String keyword, boolean force) {
        // Each call makes a new single-thread executor, shut down after its one search. loadLock
        // serializes the searches, and the results are posted to the UI thread. force is not read.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (loadLock) {
                    final List<LocalCipherSeed> list = SeedScrambler.searchSeedsByName(keyword);
                    runOnUiThread(() -> applyLoadedSeeds(list));
                }
            }

            private void applyLoadedSeeds(List<LocalCipherSeed> list) {
                seedAdapter.setData(list);
            }
        });
        executor.shutdown();

    }

    private boolean operationIdle = true;

    // ================= 选中删除 =================
    private void deleteSelected() {
        if (seedAdapter == null) return;
        // Copies the adapter's selection so later changes to the adapter do not affect this
        // deletion.
        HashSet<String> uuids = new HashSet<>(seedAdapter.getSelectedUuids());
        if (uuids == null || uuids.isEmpty()) {
            showToast(MessageIds.noneSelected, false);
            return;
        }
        deleteSelectedSeeds(uuids);
    }

    // ================= 删除选中项 =================
    public void deleteSelectedSeeds(HashSet<String> uuids) {
        // All selected seeds are checked before anything is removed. The first seed that is
        // currently active, or is referenced by any voice or wav recording, aborts the whole batch
        // with that seed's name in the toast.
        if (isCipherLimitReached()) return;

        for (String uuid : uuids) {
            LocalCipherSeed seed = SeedScrambler.findSeedByUuid(uuid);
            if (seed == null) continue;

            String content = seed.getSeed_content();
            // Null content is normalised to "" before both the in-use comparison and the
            // cipher_content count queries.
            if (content == null) content = "";
            if (AppMessage.cipherContent != null && AppMessage.cipherContent.equals(content)) {
                showToast(seed.getSeed_name() + inUseMsg, false);
                return;
            }
            int voiceCount = LitePal.where("cipher_content = ?", content).count(LocalVoiceFile.class);
            int wavCount = LitePal.where("cipher_content = ?", content).count(LocalWavFile.class);
            if (voiceCount + wavCount > 0) {
                showToast(seed.getSeed_name() + hasRecordingsMsg, false);
                return;
            }
        }
        // Only reached when every selected seed passed the checks; nothing is removed until the
        // user confirms.
        ConfirmDialog.showConfirmDialog(this, MessageIds.confirmDelete, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                selectionMode = false;
                // The deletion is staged; the stored list takes it once the earbud holds it.
                SeedScrambler.removeSeedsByUuids(uuids);
                // After removal, startRollback(true) pushes the remaining cached list, or clears
                // the remote list if none remain.
                V3KeyActivity.this.showLoading(V3KeyActivity.this, MessageIds.loading, false, false);
                startRollback(true);
                if (seedAdapter != null) {
                    seedAdapter.onModeChanged(0);
                }
            }
        });
    }

    /**
     * Receives the outcome of CipherSync uploads and clears, and hides the loading dialog in every
     * branch. The connect-failure and not-allowed branches each reload the list after 500 ms on
     * uiHandler.
     */
    private final CipherCallback cipherCallback = new CipherCallback() {
        @Override
        public void onConnectFailed() {
            V3KeyActivity.this.hideLoading(true);
            V3KeyActivity.this.showToast(MessageIds.syncFailed + ":" + savedLocallyMsg, true);
            uiHandler.postDelayed(this::reloadSeedsSecond, 500);
        }

        private void reloadSeedsSecond() {
            reloadSeeds();
        }

        @Override
        public void onNotAllowed() {
            V3KeyActivity.this.hideLoading(true);
            V3KeyActivity.this.showToast(ErrorCodes.lockedTip, true);
            uiHandler.postDelayed(this::reloadSeedsFirst, 500);
        }

        private void reloadSeedsFirst() {
            reloadSeeds();
        }

        @Override
        public void onResult(boolean isSuccess, String msg) {
            V3KeyActivity.this.hideLoading(true);
            if (isResumed) V3KeyActivity.this.showToast(isSuccess ? MessageIds.setSuccess : msg, true);
            // A failed sync leaves the stored list as it was (the change was only staged), then
            // reloads the list.
            if (!isSuccess) {
                reloadSeeds();
            } else {
                // restoreCachedSeeds runs before reloadSeeds so the reload reads the synced list.
                // The pending seed from an edit made with the enable button is applied only after
                // this, on the UI thread.
                SeedScrambler.restoreCachedSeeds();
                reloadSeeds();
                if (rollbackPending && rollbackSeed != null) {
                    runOnUiThread(() -> {
                        V3KeyActivity.this.beginSeedCipher(rollbackSeed);
                        rollbackPending = false;
                        rollbackSeed = null;
                    });
                }
                // Marks the sync as done only on success; the failure branch does not call it.
                SyncState.markSynced();
            }
        }
    };

    // ================= 单个删除 =================
    public void deleteSeed(LocalCipherSeed seed) {
        // The same checks as the bulk delete, for one seed. Here the in-use comparison uses the
        // raw content, and null becomes "" only for the recording counts.
        if (isCipherLimitReached()) return;

        String content = seed.getSeed_content();
        if (AppMessage.cipherContent != null && AppMessage.cipherContent.equals(content)) {
            showToast(inUseMsg, false);
            return;
        }
        if (content == null) content = "";
        int voiceCount = LitePal.where("cipher_content = ?", content).count(LocalVoiceFile.class);
        int wavCount = LitePal.where("cipher_content = ?", content).count(LocalWavFile.class);
        if (voiceCount + wavCount > 0) {
            showToast(hasRecordingsMsg, false);
            return;
        }
        ConfirmDialog.showConfirmDialog(V3KeyActivity.this, MessageIds.confirmDelete, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Removes by uuid, then shows loading and pushes the cached list through
                // startRollback(true).
                SeedScrambler.removeSeedByUuid(seed.getUuid());
                V3KeyActivity.this.showLoading(V3KeyActivity.this, MessageIds.loading, false, false);
                startRollback(true);
            }
        });
    }


    /**
     * A plain holder for a validation outcome. success selects the branch in applySeedEdit, and
     * message becomes the toast text.
     */
    public static class ValidationResult {

        public ValidationResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean success;
        public String message;
    }

    /**
     * Checks run in a fixed order and the first failure wins. For example, an 11-character name
     * fails the length check before the content is looked at, and "ab-1" passes the length checks
     * but fails the letters-and-digits pattern. When every check passes, the seed is also written
     * through upsertSeed, so validation has a side effect.
     */
    private ValidationResult validateSeedInput(String name, String content, LocalCipherSeed seed) {
        ValidationResult result = null;
        if (TextUtils.isEmpty(name)) {
            result = new ValidationResult(false, MessageIds.nameEmpty);
        } else if (name.length() > 10) {
            result = new ValidationResult(false, nameTooLongMsg);
        } else if (TextUtils.isEmpty(content)) {
            result = new ValidationResult(false, contentEmptyMsg);
        } else if (content.length() < 2) {
            result = new ValidationResult(false, contentTooShortMsg);
        } else if (!validPattern.matcher(content).matches()) {
            result = new ValidationResult(false, contentInvalidMsg);
        } else if (SeedScrambler.findSeedByName(name) != null && !name.equals(seed.getSeed_name())) {
            result = new ValidationResult(false, duplicateNameMsg);
        } else if (SeedScrambler.findSeedByContent(content) != null && !content.equals(seed.getSeed_content())) {
            result = new ValidationResult(false, duplicateContentMsg);
        }

        if (result == null) {
            seed.setSeed_name(name).setSeed_content(content);
            SeedScrambler.upsertSeed(seed);
            result = new ValidationResult(true, MessageIds.saveSuccess);
        }
        return result;
    }

    /**
     * 应用编辑
     */
    private void applySeedEdit(String name, String content, LocalCipherSeed seed, boolean save) {
        // The flags are set before validation and reset on failure. The dialog is dismissed
        // whether or not validation passes.
        rollbackPending = save;
        rollbackSeed = seed;
        ValidationResult result = validateSeedInput(name, content, seed);
        if (dialog != null) dialog.dismiss();

        if (!result.success) {
            rollbackPending = false;
            rollbackSeed = null;
            hideLoading(false);
            showToast(result.message, false);
            return;
        }
        // Reached only after the seed was upserted. startRollback(true) then uploads the cached
        // list, and on success cipherCallback applies rollbackSeed if rollbackPending is true.
        V3KeyActivity.this.showLoading(V3KeyActivity.this, MessageIds.loading, true, false);
        startRollback(true);

    }

    private void setIconState(boolean GT_state) {
        // true selects the drawable for the default-cipher state; false selects the custom one.
        defaultButton.setBackgroundResource(GT_state ? R.drawable.ic_icon_125 :
                R.drawable.ic_icon_60);
    }

    /**
     * 显示新建/编辑弹窗
     */
    public void showSeedDialog(LocalCipherSeed seed) {
        if (isCipherLimitReached()) return;
        // A fresh dialog and view are inflated on each call, and nameInput, contentInput and
        // dialog are replaced. Window attributes are adjusted after the first show(), and show()
        // is called again once the listeners are wired.
        dialogView = View.inflate(this, R.layout.dialog_secret_key, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        dialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = ScreenUtils.getDialogWidth(this);
        window.setAttributes(params);

        nameInput = dialogView.findViewById(R.id.et_name);
        contentInput = dialogView.findViewById(R.id.et_content);
        TextView title = dialogView.findViewById(R.id.tv_title);
        // The variable names run opposite to the view ids. create, bound to btn_create_enable,
        // carries the only-create or only-update label and saves with save false. enable, bound to
        // btn_create, carries the enable label and saves with save true.
        TextView enable = dialogView.findViewById(R.id.btn_create);
        TextView create = dialogView.findViewById(R.id.btn_create_enable);

        nameInput.setOnFocusChangeListener(focusListener);
        contentInput.setOnFocusChangeListener(focusListener);
        if (seed != null) {
            title.setText(editSeedTitle);
            create.setText(updateOnlyLabel);
            enable.setText(updateAndEnableLabel);

            String name = seed.getSeed_name();
            String content = seed.getSeed_content();
            nameInput.setText(name);
            contentInput.setText(content);
            nameInput.setSelection(name == null ? 0 : name.length());
            contentInput.setSelection(content == null ? 0 : content.length());

            // The content of the seed currently active on the earbud cannot be edited; only its
            // name can.
            if (AppMessage.cipherContent != null && AppMessage.cipherContent.equals(content)) {
                contentInput.setEnabled(false);
            } else {
                contentInput.setEnabled(true);
            }

            // An existing seed missing a uuid or create time gets one here, in memory only, until
            // validation upserts it.
            if (TextUtils.isEmpty(seed.getUuid())) {
                seed.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
            }
            if (TextUtils.isEmpty(seed.getCreate_time())) {
                seed.setCreate_time(dateFormat.format(new Date()));
            }
        } else {
            create.setText(createOnlyLabel);
            enable.setText(createAndEnableLabel);
            title.setText(newSeedTitle);
            seed = new LocalCipherSeed();
            nameInput.setText("");
            contentInput.setText("");
            seed.setCreate_time(dateFormat.format(new Date()));
            seed.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        }

        // A final copy of seed, needed because seed is reassigned in the new-seed branch and the
        // listeners capture it.
        final LocalCipherSeed targetSeed = seed;

        // That view only dismisses the dialog without saving.
        dialogView.findViewById(2131362162).setOnClickListener(this::dismissDialog);
        create.setOnClickListener(v -> saveDialogSeed(targetSeed, v));
        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                String content = contentInput.getText().toString().trim();
                applySeedEdit(name, content, targetSeed, true);
            }
        });
        dialog.show();
    }

    /**
     * Blocks an operation once five or more sync failures have been counted and the current
     * account is not in allowedAccounts. With failCount 5 and an unlisted account it shows the
     * locked tip and returns true; with failCount 4 it returns false.
     */
    public boolean isCipherLimitReached() {
        String userId = SettingsHelper.getUserAccount(this);
        if (SyncState.failCount >= 5 && !SyncState.allowedAccounts.contains(userId)) {
            showToast(ErrorCodes.lockedTip, false);
            return true;
        }
        return false;
    }

    /**
     * 关闭弹窗
     */
    private void dismissDialog(View v) {
        if (dialog != null) dialog.dismiss();
    }

    private void refreshAddButton() {
        if (seedAdapter == null) return;
        // Recomputes selectionMode from the adapter's selectMode and hides the add button while
        // that mode is non-zero.
        selectionMode = seedAdapter.selectMode != 0;
        createButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
    }

    private void createNewSeed() {
        // The 16-seed cap is checked before the dialog opens, so a 17th seed cannot be created
        // from here.
        int count = SeedScrambler.getSeedCount();
        if (count >= 16) {
            showToast(ErrorCodes.message23, false);
            return;
        }
        showSeedDialog(null);
    }

    private void copySelectedSeeds() {
        if (seedAdapter == null) return;
        HashSet<String> uuids = new HashSet<>(seedAdapter.getSelectedUuids());
        if (uuids == null || uuids.isEmpty()) {
            showToast(MessageIds.noneSelected, false);
            return;
        }
        // Builds one line per seed found: the name, then the label and content in parentheses,
        // then a newline. The order follows HashSet iteration, not the list order, and unknown
        // uuids are skipped.
        String content = "";
        for (String uuid : uuids) {
            LocalCipherSeed seed = SeedScrambler.findSeedByUuid(uuid);
            if (seed != null) {
                content += seed.getSeed_name() + "(" + contentLabel + seed.getSeed_content() + ")\n";
            }
        }
        ClipboardUtil.copy(this, content);
    }

    private void beginSeedCipher(LocalCipherSeed seed) {
        // Refuses to start when the device is not connected or an apply is still in progress. In
        // the shown code, operationIdle is set back only by onCipherTimeout, so a new apply is
        // accepted about 2000 ms after the previous one began.
        if (!DeviceAddress.isConnected()) {
            showToast(MessageIds.notConnected, false);
            return;
        }
        if (!operationIdle) {
            showToast(MessageIds.busy, false);
            return;
        }
        operationIdle = false;

        pendingUuid = seed.getUuid();
        pendingContent = seed.getSeed_content();
        pendingName = seed.getSeed_name();
        cipherIdle = false;
        V3KeyActivity.this.showLoading(V3KeyActivity.this, MessageIds.loading, false, false);

        // 二秒无回调本地跳过
        new Handler().postDelayed(this::onCipherTimeout, 2000);

        // The marker replaces only pendingContent. The seed passed to applySeed keeps its own
        // empty content, and the success handler maps the marker to cipherType "1".
        if (TextUtils.isEmpty(pendingContent)) {
            pendingContent = "earbud_default@";
        }
        SeedScrambler.applySeed(seed, cipherUpdateCallback);
    }


    /**
     * Handles the earbud's reply to applySeed. Any reply while cipherIdle is false is consumed
     * once and sets cipherIdle. A result other than 1 shows the response text; result 1 saves the
     * cipher and updates the shared state.
     */
    private final SerialCallback cipherUpdateCallback = new SerialCallback() {
        @Override
        public void onSerialResult(int res, String response) {
            if (!cipherIdle) {
                cipherIdle = true;
                hideLoading(true);
                if (res != 1) {
                    showToast(response, true);
                } else {
                    //设置成功
                    V5KeyActivity.saveCipher(pendingContent, pendingUuid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean defCode = "earbud_default@".equals(V3KeyActivity.this.pendingContent);
                            // Every AppMessage field is updated before cipherObserver is notified,
                            // so observers read the new values. A default apply sets type "1" and
                            // highlights no row; any other apply sets type "3".
                            AppMessage.cipherType = defCode ? "1" : "3";
                            AppMessage.cipherUuid = V3KeyActivity.this.pendingUuid;
                            AppMessage.cipherContent = V3KeyActivity.this.pendingContent;
                            AppMessage.cipherName = V3KeyActivity.this.pendingName;
                            AppMessage.cipherObserver.onCipherChanged();


                            V3KeyActivity.this.setIconState(defCode);
                            seedAdapter.setSelectedContent(defCode ? "" : pendingContent);
                            cipherUpdated = true;
                            // 100 ms later, message 100 re-sends pendingContent as the highlight,
                            // and the icon is redrawn from the cipherType that was just stored.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message.obtain(uiHandler, 100).sendToTarget();

                                    //切换成功
                                    V3KeyActivity.this.setIconState("1".equals(AppMessage.cipherType));
                                }
                            }, 100);


                        }
                    });
                }
            } else {
                // A reply that arrives after this screen stopped waiting goes to
                // CardController.onStaleResult instead of touching the UI.
                CardController.onStaleResult();
            }
        }
    };


    /**
     * Pushes the locally staged list after a device status check. When use is true and the cache
     * is empty, the remote list is cleared; for example, three cached seeds trigger uploadSeeds
     * and zero trigger clearSeeds. When use is false and the cache is empty, nothing is sent and
     * the loading dialog stays up. Every caller shown passes true.
     */
    private void startRollback(final boolean use) {
        startCompatibleCommand(new VoiceStatusListener() {
            @Override
            public void onVoiceStatus(int resultCode, int mode) {
                // Uploads only when the device check returns code 2 with mode 1. Any other state
                // leaves the staged change unapplied.
                if (resultCode == 2 && mode == 1) {
                    List<LocalCipherSeed> list = SeedScrambler.getCachedSeeds();
                    boolean isEmpty = (list == null || list.size() == 0);
                    if (use || !isEmpty) {
                        String userId = SettingsHelper.getUserAccount(V3KeyActivity.this);
                        if (isEmpty) {
                            CipherSync.clearSeeds(userId, cipherCallback);
                        } else {
                            CipherSync.uploadSeeds(userId, list, cipherCallback);
                        }
                    }
                } else {
                    // Any other status hides the loading dialog and reports a failure. The staged
                    // local change stays in place until the next successful sync.
                    hideLoading(true);
                    V3KeyActivity.this.showToast(V3KeyActivity.this.getString(R.string.key_failed), true);
                }
            }
        });
    }

    /**
     * Shared by both dialog inputs: a focused field gets the bordered background and an unfocused
     * one the plain background.
     */
    private View.OnFocusChangeListener focusListener = (view, hasFocus) -> setFocusHighlight(view, hasFocus);

    public static void setFocusHighlight(final View view, boolean hasFocus) {
        view.setBackgroundResource(hasFocus ? R.drawable.round_white_border : R.drawable.round_white_nor);
    }

    // ================= 弹窗内保存 =================
    private void saveDialogSeed(LocalCipherSeed seed, View v) {
        // Reads the trimmed inputs and saves with save false. The seed is upserted and synced, but
        // it is not applied to the earbud afterwards.
        String name = nameInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        applySeedEdit(name, content, seed, false);
    }
}
