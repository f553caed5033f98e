/*
 * Requests seed items from the connected device and gathers the reply packets in static fields
 * until the expected packet count arrives. load checks login and signature, blocks overlapping
 * loads with the loading flag, and resets the accumulators. It then picks the earbud or QA
 * transport from ConnectionStatus.state, registers dataListener and sends the index as 12 bytes.
 * dataListener ends the load on an error code, or fills the seeds and fires both callbacks once
 * every packet is in. A 3-second timer reports code 255 if the load is still running.
 */
package unnamed;

import com.sd.quantum.ble.gaia.data.SeedData;
import com.sd.quantum.ble.gaia.data.SeedItem;

import java.util.ArrayList;
import java.util.List;
import com.sd.quantum.ble.sm2.ByteUtil;

public class ScrambleLoader {
    public static SeedLoadCallback loadCallback;
    public static ChangedCallback changedCallback;

    // 累积结果（跨包）
    public static List<SeedItem> seedItems = new ArrayList<>();
    /**
     * -1 means not yet known. receivedCount is at least 1 when compared, so -1 never matches.
     */
    public static int totalIndex = -1;   // 总数据包数
    public static int receivedCount = 0; // 已收到的包数

    public static boolean loading = false;

    /** Counts the loads, so the timeout of an earlier load does not end a later one. */
    public static int loadCount = 0;

    // 数据接收回调
    public static DataListener dataListener = new DataListener() {
        @Override
        public void onBytes(byte[] bytes) {
            new StringBuilder().append("data:").append(ByteUtil.bytes2HexString(bytes));
            // A packet that fails to parse is ignored and does not count toward completion.
            SeedData rxData = SeedScrambler.parseSeedData(bytes);
            if (rxData != null) {
                //状态 成功=1
                int code = rxData.getCode();
                String phone = rxData.getAccount();
                // Any code other than 1 ends the load, reporting that code and its message; items
                // from earlier packets stay in seedItems until the next load clears them.
                if (code != 1) {
                    if (getLoadCallback() != null) {
                        getLoadCallback().onResult(code, ErrorCodes.getMessageForCode(code));
                    }
                    loading = false;
                } else {
                    // Overwritten by every successful packet, so the last packet's value decides
                    // completion.
                    totalIndex = rxData.getTotalIndex();

                    List<SeedItem> data = rxData.getItemList();
                    if (data != null && data.size() > 0) {
                        seedItems.addAll(data);
                    }

                    receivedCount++;

                    // 累计完整性判断
                    if (receivedCount == totalIndex) {
                        SeedScrambler.fillSeeds(seedItems);
                        MeetingCipherSync.syncMeetingCipher();
                        // 成功回传
                        if (getLoadCallback() != null) {
                            getLoadCallback().onResult(1, "");
                        }
                        // 通知变更
                        if (getChangedCallback() != null) {
                            getChangedCallback().onChanged();
                        }
                        // 标记未加载
                        loading = false;
                    }
                }
            }
        }
    };

    public static ChangedCallback getChangedCallback() {
        return changedCallback;
    }

    public static SeedLoadCallback getLoadCallback() {
        return loadCallback;
    }

    /**
     * Acts only while loading is true, so a timer firing after success or error reports nothing.
     * Code 255 marks the timeout.
     */
    public static void onEarbudTimeout() {
        if (loading) {
            if (loadCallback != null) {
                loadCallback.onResult(255, "");
            }
            loading = false;
            LogHelper.logWarn("加载扰码超时====");
        }
    }

    public static void onQaTimeout() {
        if (loading) {
            if (loadCallback != null) {
                loadCallback.onResult(255, "");
            }
            loading = false;
            LogHelper.logWarn("加载扰码超时====");
        }
    }

    public static void load(String lastScrambleIndex, SeedLoadCallback callback) {
        ScrambleLoader.loadCallback = callback;

        if (!LoginState.isLoggedIn()) {
            // loadCallback is used without a null check here, so these two paths need a non-null
            // callback.
            loadCallback.onLoginRequired();
            return;
        }

        if (!AppSignatureChecker.isVerified()) {
            loadCallback.onSignatureInvalid();
            return;
        }

        // A call made during a running load still replaced loadCallback above, so the running load
        // reports to the new callback.
        if (loading) return;//防抖
        loading = true;
        // The timer lambdas compare this number with loadCount, so a timeout left over from an
        // earlier load cannot end a newer one.
        final int count = ++loadCount;
        // 重置累积状态
        totalIndex = -1;
        receivedCount = 0;
        seedItems.clear();

        int type = ConnectionStatus.state;
        if (type == 1) {
            //耳机
            try {
                EarbudController controller = EventBus.getQtilManager().getEarbudController();
                // The timer is started before sending. If the controller is null, nothing is sent
                // and the timeout ends the load after 3000 ms.
                Scheduler.scheduleDelayed(3000, () -> { if (count == loadCount) onEarbudTimeout(); });
                if (controller != null) {
                    controller.setDataListener(dataListener);
                    controller.sendPayload21(SeedScrambler.toFixed12Bytes(lastScrambleIndex));
                }
            } catch (Exception e) {
                // Exceptions are logged only; no callback is made here.
                LogHelper.logError("loadEarbudScramble:" + e);
            }
        } else if (type == 2) {
            //QA
            BleGattClient controller = BleGattClient.getInstance();
            Scheduler.scheduleDelayed(3000, () -> { if (count == loadCount) onQaTimeout(); });
            if (controller != null) {
                controller.setKeyListener(dataListener);
                controller.sendCommand21(SeedScrambler.toFixed12Bytes(lastScrambleIndex));
            }
        } else {
            // Any other connection state clears loading without calling any callback.
            loading = false;
        }
    }

    public static void setChangedCallback(ChangedCallback callback) {
        changedCallback = callback;
    }

    public static void setLoadCallback(SeedLoadCallback loadCallback) {
        ScrambleLoader.loadCallback = loadCallback;
    }
}
