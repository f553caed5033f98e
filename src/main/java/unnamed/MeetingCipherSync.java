/*
 * Works out which voice-cipher mode the connected earbud uses and fills the shared
 * LocalCipherStore to match. syncMeetingCipher clears the store and, when logged in, queries the
 * device through the earbud controller (state 1) or the GATT client (state 2); cipherTypeCallback
 * receives the answer. Type 4 starts two more queries, whose callbacks store the meeting key and
 * the group data, and checkGroupKey then checks the group token with the server. When the server
 * reports the group as unusable, useDefaultSeed pushes a default seed, and seedStateCallback runs
 * syncMeetingCipher again once that push succeeds.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.Earbud;
import com.sd.quantum.ble.modelv.meeting.GroupState;
import com.sd.quantum.ble.modelv.meeting.MemberQueryData;
import com.sd.quantum.ble.modelv.meeting.MemberQueryRequest;
import com.sd.quantum.ble.modelv.meeting.MemberQueryResp;
import com.sd.quantum.ble.modelv.meeting.MemberQueryRespData;
import com.sd.quantum.ble.table.LocalCipherSeed;

import java.util.List;
import java.util.UUID;
import com.sd.quantum.ble.sm2.ByteUtil;

public class MeetingCipherSync {

    /**
     * Read by checkGroupKey for the stored account and token: the application, unless a screen
     * sets another context before a group frame arrives.
     */
    public static Context appContext = com.sd.quantum.ble.BleApplication.getInstance();

    /**
     * Does nothing when logged out; otherwise the seed is applied, and on success
     * seedStateCallback restarts the whole sync.
     */
    public static void pushSeed(LocalCipherSeed seed) {
        if (!LoginState.isLoggedIn()) return;

        SeedScrambler.applySeed(seed, seedStateCallback);
    }

    public static void syncMeetingCipher() {
        // The store is cleared even when logged out or when the connection state is neither 1 nor
        // 2, and it stays empty in those cases.
        LocalCipherStore.clear();
        if (LoginState.isLoggedIn()) {
            int connectionType = ConnectionStatus.state;
            if (connectionType == 1) {
                // The controller request runs on a new thread; any exception there is swallowed
                // and the store stays cleared.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            EarbudController controller = EventBus.getQtilManager().getEarbudController();
                            if (controller != null) {
                                controller.setKeyCallback(cipherTypeCallback);
                                controller.requestPowerState();
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } else if (connectionType == 2) {
                BleGattClient client = BleGattClient.getInstance();
                // Without a ready client nothing is sent and no callback arrives.
                if (client != null && client.isReady()) {
                    client.setRawDataListener(cipherTypeCallback);
                    client.sendQueryCommand();
                }
            }
        }
    }

    public static KeyResultCallback cipherTypeCallback = new KeyResultCallback() {
        @Override
        public void onKeyResult(int type, byte[] data) {
            // Type 0 blocks the calling thread for a second, then takes the type recorded on the
            // connected earbud; with no earbud, or after an interrupt, type stays 0 and the final
            // branch only resets keyInfo.
            if (type == 0) {
                try {
                    Thread.sleep(1000);
                    Earbud earbud = AppConfig.connectedEarbud;
                    if (earbud != null) {
                        type = earbud.getVoice_cipher_src();
                    }
                    LogHelper.logInfo("可能是新耳机，密码类型不在1234");
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (type == 4) {
                LocalCipherStore.forWhat = "4";
                LocalCipherStore.uuid = "earbud_meeting_uuid";
                // Meeting mode sets code 1 here; meetingKeyCallback later overwrites code with the
                // state the device reports.
                LocalCipherStore.keyInfo.code = 1;
                queryMeetingCipher();
                queryMeetingGroup();
            } else if (type == 3) {
                // Only responses longer than four bytes replace keyBytes, using the range that
                // starts four bytes before the end; shorter ones keep whatever the store holds.
                if (data.length > 4) {
                    LocalCipherStore.keyBytes = ByteUtils.copyRange(data, data.length - 4, 4);
                }
                ByteUtil.bytes2HexString(LocalCipherStore.keyBytes);
                // The key bytes select a stored seed; when none matches, the store records an
                // unknown seed content and name instead.
                LocalCipherSeed found = SeedScrambler.findSeedByHash(LocalCipherStore.keyBytes);
                boolean hasSeed = found != null;
                LocalCipherStore.forWhat = "3";
                LocalCipherStore.seedContent = hasSeed ? found.getSeed_content() : "UNKNOWN@";
                LocalCipherStore.seedName = hasSeed ? found.getSeed_name() : AppConstants.UNKNOWN_SEED_NAME;
                LocalCipherStore.keyInfo.code = 0;
                LocalCipherStore.keyInfo.token = "";
                LocalCipherStore.keyInfo.message = "";
            } else if (type == 1) {
                LocalCipherStore.forWhat = "1";
                // Default mode uses the store's default key bytes and fixed default identifiers.
                LocalCipherStore.keyBytes = LocalCipherStore.defaultKeyBytes;
                LocalCipherStore.uuid = "earbud_default_uuid";
                LocalCipherStore.seedContent = "earbud_default@";
                LocalCipherStore.seedName = AppConstants.DEFAULT_SEED_NAME;
                LocalCipherStore.keyInfo.code = 0;
                LocalCipherStore.keyInfo.token = "";
                LocalCipherStore.keyInfo.message = "";
            } else {
                LocalCipherStore.keyInfo.code = 0;
                LocalCipherStore.keyInfo.token = "";
                LocalCipherStore.keyInfo.message = "";
            }

        }
    };

    public static final SerialCallback seedStateCallback = new SerialCallback() {
        @Override
        public void onSerialResult(int success, String result) {
            // Any result other than 1 leaves the store as it is.
            if (success == 1) syncMeetingCipher();
        }
    };

    public static void resetState() {}

    public static void useDefaultSeed() {
        LocalCipherStore.keyInfo.token = "";
        LocalCipherStore.keyInfo.message = "";
        LocalCipherSeed currentSeed = new LocalCipherSeed();
        currentSeed.setSeed_name(AppConstants.DEFAULT_SEED_NAME).setSeed_content("").setUuid("earbud_default_uuid").setDef_code("00");
        pushSeed(currentSeed);
    }

    public static void queryMeetingCipher() {
        try {
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            if (controller != null) {
                controller.setKeyInfoListener(meetingKeyCallback);
                controller.requestLinkState();
            }
        } catch (Exception e) {
            LogHelper.logError("queryMeetingCipher:" + e);
        }
    }

    public static final KeyInfoListener meetingKeyCallback = new KeyInfoListener() {
        @Override
        public void onKeyInfo(int state, byte[] payload, byte[] key) {
            LocalCipherStore.keyInfo.code = state;
            LocalCipherStore.keyInfo.payload = payload;
            LocalCipherStore.keyInfo.key = key;
            // keyBytes is derived from the key with ChecksumUtils, replacing any value that an
            // earlier type 3 or type 1 answer set.
            LocalCipherStore.keyBytes = ChecksumUtils.checksum(key);
            if (state == 1) {
                LocalCipherStore.forWhat = "4";
            }
            LogHelper.logInfo("会议密钥启用状态：  " + state + "\nhash" + ByteUtil.bytes2HexString(payload) + "\nsm3_end:" + ByteUtil.bytes2HexString(LocalCipherStore.keyBytes));
        }
    };

    public static void queryMeetingGroup() {
        try {
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            if (controller != null) {
                controller.setRawDataListener(groupCallback);
                controller.requestInfoFiftyOne();
            }
        } catch (Exception e) {
            LogHelper.logError("queryMeetingGroup:" + e);
        }
    }

    public static final RawDataListener groupCallback = new RawDataListener() {
        @Override
        public void onRawData(byte[] bytes) {
            // Only frames of exactly 144 bytes are handled: bytes 0 to 15 become the lowercase hex
            // token, byte 16 gives the message length capped at 127, and the message starts at
            // byte 17; a length byte of 0xC8 reads as 200 after masking and is cut to 127.
            if (bytes != null && bytes.length == 144) {
                LocalCipherStore.keyInfo.token = ByteUtil.bytes2HexString(ByteUtils.copyRange(bytes, 0, 16)).toLowerCase();
                LocalCipherStore.keyInfo.message = ByteUtils.toAsciiString(ByteUtils.copyRange(bytes, 17, Math.min(bytes[16] & 0xFF, 127)));

                checkGroupKey(LocalCipherStore.keyInfo.token);
            }
        }
    };

    /**
     * 查询群组密钥状态，不可用时切回默认种子.
     */
    public static void checkGroupKey(String token) {
        String bud_uid = SettingsHelper.getUserAccount(appContext);
        MemberQueryData data = new MemberQueryData(bud_uid, token);
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        String token1 = SettingsHelper.getAccountToken(appContext);
        // The request id is a random UUID with its hyphens removed, 32 hex characters.
        MemberQueryApi.query(new MemberQueryRequest(requestId, token1, data), new MemberQueryApi.Callback() {
            @Override
            public void onResult(String code, String msg, MemberQueryResp response) {
                // A null response changes nothing; code "6100", or a first group state of "down",
                // falls back to the default seed, and only the first entry of the state list is
                // examined.
                if (response != null) {
                    if ("6100".equals(code)) {
                        useDefaultSeed();
                    } else {
                        MemberQueryRespData data1 = response.getData();
                        if (data1 != null) {
                            List<GroupState> stateList = data1.getGroupStates();
                            if (stateList != null && !stateList.isEmpty()) {
                                GroupState groupState = stateList.get(0);
                                if ("down".equals(groupState.groupKeyStatus)) {
                                    useDefaultSeed();
                                }
                            }
                        }
                    }
                }
            }
        });
    }


}
