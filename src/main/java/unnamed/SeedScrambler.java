/*
 * Keeps the live seed list in LocalCipherStore.cipherSeeds and moves seeds between that list, the
 * device link and fixed-size byte packets. splitScrambleData packs seeds four to a packet with a
 * header and checksum. parseSeedData and parseUserData unpack packets from the device. Edits are
 * staged: upsertSeed and the remove methods rebuild cachedSeeds, and only restoreCachedSeeds
 * copies that list back into the live list.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sd.quantum.ble.gaia.data.ScrambleData;
import com.sd.quantum.ble.gaia.data.ScrambleUserData;
import com.sd.quantum.ble.gaia.data.SeedData;
import com.sd.quantum.ble.gaia.data.SeedItem;
import com.sd.quantum.ble.table.LocalCipherSeed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.litepal.LitePal;
import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * 扰码工具类
 */

public class SeedScrambler {
    /**
     * 标记是否需要从耳机加载密码种子
     */
    public static boolean needsLoad = true;
    /**
     * Set when syncFromDevice gets a load result it accepts; nothing in this class clears it.
     */
    public static boolean seedsLoaded = false;
    /**
     * Guards cipherSeeds and cachedSeeds. Many methods are also static synchronized and so hold
     * the class monitor too, while reset and restoreCachedSeeds hold only this one.
     */
    public final static Object lock = new Object();
    /**
     * 业务缓存，同步完成后写回LocalCipherStore.cipherSeeds
     */
    public static final List<LocalCipherSeed> cachedSeeds = new ArrayList<>();

    /**
     * Gives exactly 12 bytes for the packet's user field: the UTF-8 bytes followed by zero bytes,
     * so "bob" becomes 3 bytes plus 9 zeros. Null or empty input gives 12 zero bytes, and longer
     * text is cut through copyRange.
     */
    public static byte[] toFixed12Bytes(String value) {
        byte[] result = new byte[12];
        if (value == null) {
            return result;
        }
        byte[] src = value.getBytes(StandardCharsets.UTF_8);
        if (src == null || src.length == 0) {
            return result;
        }
        if (src.length == 12) {
            return src;
        }
        if (src.length < 12) {
            byte[] pad = new byte[12 - src.length];
            return ByteUtils.concat(src, pad);
        } else {
            return ByteUtils.copyRange(src, 0, 12);
        }
    }

    /**
     * Builds one packet: a two-byte index, a two-byte count, the 12-byte user name, 144 bytes of
     * seed blocks, then a checksum over everything before it. It expects at most four seeds, as
     * splitScrambleData supplies; more would make the seed area longer than 144 bytes.
     */
    public static ScrambleData buildScrambleData(List<LocalCipherSeed> seedList, int packageIndex, int packageCount, String userName) {
        // High byte first, so index 258 becomes 0x01, 0x02; only the low 16 bits are kept.
        byte[] indexBytes = new byte[]{(byte) (packageIndex >> 8), (byte) packageIndex};
        byte[] countBytes = new byte[]{(byte) (packageCount >> 8), (byte) packageCount};
        byte[] userNameBytes = toFixed12Bytes(userName);

        byte[] appendCipherBytes = new byte[0];
        for (int i = 0; i < seedList.size(); i++) {
            LocalCipherSeed cipherSeed = seedList.get(i);
            byte[] scrambleBytes = buildSeedBlock(cipherSeed.getSeed_name(), cipherSeed.getSeed_content());
            appendCipherBytes = ByteUtils.concat(appendCipherBytes, scrambleBytes);
        }

        // 不足4个密码，则需要补0
        if (appendCipherBytes.length < 144) {
            // Empty seed slots become zero bytes: one 36-byte seed gets 108 zero bytes to reach
            // 144.
            appendCipherBytes = ByteUtils.concat(appendCipherBytes, new byte[144 - appendCipherBytes.length]);
        }

        byte[] scrambleBytesArray = new byte[0];
        scrambleBytesArray = ByteUtils.concat(scrambleBytesArray, indexBytes);
        scrambleBytesArray = ByteUtils.concat(scrambleBytesArray, countBytes);
        scrambleBytesArray = ByteUtils.concat(scrambleBytesArray, userNameBytes);
        scrambleBytesArray = ByteUtils.concat(scrambleBytesArray, appendCipherBytes);
        scrambleBytesArray = ByteUtils.concat(scrambleBytesArray, ChecksumUtils.checksum(scrambleBytesArray));
        ScrambleData scrambleData = new ScrambleData(indexBytes, scrambleBytesArray);

        return scrambleData;
    }

    /**
     * Makes the 36-byte block for one seed: the name's UTF-8 bytes fitted to 30 bytes and the
     * content's fitted to 6. Each field is zero-padded when short and cut when long, and an empty
     * or null string becomes an all-zero field. Name "work" with content "1234" gives 4 name bytes
     * plus 26 zeros, then 4 content bytes plus 2 zeros.
     */
    public static byte[] buildSeedBlock(String seedName, String seedContent) {
        byte[] seedNamebytes;
        if (TextUtils.isEmpty(seedName)) {
            seedNamebytes = new byte[30];
        } else {
            seedNamebytes = seedName.getBytes(StandardCharsets.UTF_8);
        }
        final int currentLen = seedNamebytes == null ? 0 : seedNamebytes.length;
        if (currentLen < 30) {
            byte[] padded = new byte[30 - currentLen];
            seedNamebytes = ByteUtils.concat(seedNamebytes, padded);
        } else if (currentLen > 30) {
            seedNamebytes = ByteUtils.copyRange(seedNamebytes, 0, 30);
        }
        byte[] seedContentBytes;
        if (TextUtils.isEmpty(seedContent)) {
            seedContentBytes = new byte[6];
        } else {
            seedContentBytes = seedContent.getBytes(StandardCharsets.UTF_8);
        }
        final int currentLen1 = seedContentBytes == null ? 0 : seedContentBytes.length;
        if (currentLen1 < 6) {
            byte[] padded = new byte[6 - currentLen1];
            seedContentBytes = ByteUtils.concat(seedContentBytes, padded);
        } else if (currentLen1 > 6) {
            seedContentBytes = ByteUtils.copyRange(seedContentBytes, 0, 6);
        }

        return ByteUtils.concat(seedNamebytes, seedContentBytes);
    }

    /**
     * Returns one packet per group of four seeds, each tagged with its page index and the total
     * count. Null or empty input gives an empty list.
     */
    public static List<ScrambleData> splitScrambleData(List<LocalCipherSeed> cipherSeeds, String userName) {
        final List<ScrambleData> dataList = new ArrayList<>(); // 完整的多包数据
        if (cipherSeeds == null || cipherSeeds.size() == 0) {
            return dataList;
        }
        final int totalSeedCount = cipherSeeds.size();
        // Rounds up: 8 seeds give 2 packets, and 9 give 3, the last holding only the ninth seed.
        final int totalScrambleCount = (totalSeedCount % 4 == 0) ? (totalSeedCount / 4) : (totalSeedCount / 4 + 1);
        for (int i = 0; i < totalScrambleCount; i++) {
            // 分页截取密码
            List<LocalCipherSeed> pageSeedList = cipherSeeds.subList(i * 4, Math.min((i + 1) * 4, totalSeedCount));
            // 构建单包扰码数据
            ScrambleData scrambleData = buildScrambleData(pageSeedList, i, totalScrambleCount, userName);
            dataList.add(scrambleData);
        }

        return dataList;
    }

    /**
     * Sends the seed's content over the link that ConnectionStatus.state selects. The callback is
     * registered first so the reply reaches it. Default content goes out as "A" with argument 1,
     * and any other content goes with argument 3. Any other state, or a missing controller or
     * client, sends nothing.
     */
    public static void applySeed(LocalCipherSeed seed, SerialCallback callback) {
        String content = seed.getSeed_content();
        if(ConnectionStatus.state == 1){ //qti
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            if(controller != null){
                controller.setTextStatusListener(callback);
                // On this link the literal "earbud_default@" also counts as default; the other
                // link checks only for empty content.
                if (TextUtils.isEmpty(content) || "earbud_default@".equals(content)) {  //初始设置
                    controller.sendTextSetting(1,"A");
                }else{
                    controller.sendTextSetting(3,seed.getSeed_content());
                }
            }
        }else if(ConnectionStatus.state == 2){ //ble
            BleGattClient client = BleGattClient.getInstance();
            if (client != null){
                client.setSerialListener(callback);
                if (TextUtils.isEmpty(content)) {  //初始设置
                    client.sendPairCode(1,"A");
                }else{
                    client.sendPairCode(3,seed.getSeed_content());
                }
            }

        }
    }

    /**
     * Sets needsLoad so the next syncFromDevice loads from the device again; cachedSeeds is left
     * untouched.
     */
    public static void reset() {
        synchronized (lock) {
            needsLoad = true;
            LocalCipherStore.cipherSeeds.clear();
        }
    }

    public static synchronized int getSeedCount() {
        synchronized (lock) {
            return LocalCipherStore.cipherSeeds == null ? 0 : LocalCipherStore.cipherSeeds.size();
        }
    }

    /**
     * Rebuilds cachedSeeds from every live seed whose uuid differs, keeping seeds with a null
     * uuid. The live list is unchanged until restoreCachedSeeds runs.
     */
    public static synchronized void removeSeedByUuid(String uuid) {
        synchronized (lock) {
            cachedSeeds.clear();
            if (LocalCipherStore.cipherSeeds != null && !LocalCipherStore.cipherSeeds.isEmpty()) {
                for (LocalCipherSeed localCipherSeed : LocalCipherStore.cipherSeeds) {
                    if(!uuid.equals(localCipherSeed.getUuid())) {
                        // 对同步数据进行备份
                        cachedSeeds.add(localCipherSeed);
                    }
                }
            }
        }
    }

    /**
     * Same staging as removeSeedByUuid, dropping every uuid in the set in one pass.
     */
    public static synchronized void removeSeedsByUuids(HashSet<String> uuids) {
        synchronized (lock) {
            cachedSeeds.clear();
            if (LocalCipherStore.cipherSeeds != null && !LocalCipherStore.cipherSeeds.isEmpty()) {
                for (LocalCipherSeed localCipherSeed : LocalCipherStore.cipherSeeds) {
                    if(!uuids.contains(localCipherSeed.getUuid())) {
                        // 对同步数据进行备份
                        cachedSeeds.add(localCipherSeed);
                    }
                }

            }
        }
    }

    /**
     * Replaces the live list with new seeds built from the items, skipping nulls; cachedSeeds is
     * not touched.
     */
    public static synchronized void fillSeeds(List<SeedItem> seeds) {
        synchronized(lock){
            // 从服务端同步密码种子数据
            LocalCipherStore.cipherSeeds.clear();
            for (SeedItem seedItem : seeds) {
                if (seedItem != null) {
                    LocalCipherSeed cipherSeed = new LocalCipherSeed(seedItem.seed_content, seedItem.seed_name);
                    LocalCipherStore.cipherSeeds.add(cipherSeed);
                }
            }
        }
    }

    /**
     * Returns at once if needsLoad is already false or BleGattClient.loaded is set. needsLoad is
     * cleared before the asynchronous load so repeat calls don't start another. After a failed
     * load it stays false until reset runs.
     */
    public static void syncFromDevice(Context context) {
        if (!needsLoad || BleGattClient.loaded) {
            return;
        }
        needsLoad = false;
        // Without verification, no device load happens and only the meeting cipher sync runs.
        if (AppSignatureChecker.isVerified()) {
            // 读取当前耳机，扰码类型，以及扰码密码，获取当前耳机扰码密码对应类型
            ScrambleLoader.load(SettingsHelper.getUserAccount(context), new SeedLoadCallback() {
                @Override
                public void onResult(int code, String errorMsg) {
                    // seedsLoaded is set right after this sync starts, without waiting for its
                    // result.
                    if (code == 42) {
                        SeedSyncManager.sync(
                                false,
                                SettingsHelper.getUserAccount(context),
                                new SyncResultCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess, String msg) {
                                        // Deleting the stored rows and calling reset sets
                                        // needsLoad again, so the next syncFromDevice reloads.
                                        if (isSuccess) {
                                            // 同步成功后清空本地数据库中的密码种子并重新加载
                                            LitePal.deleteAll(LocalCipherSeed.class);
                                            SeedScrambler.reset();
                                        }
                                    }
                                }
                        );

                        SeedScrambler.seedsLoaded = true;
                        MeetingCipherSync.syncMeetingCipher();
                    } else if (code == 1) {
                        LocalCipherStore.flag = true;
                        SeedScrambler.seedsLoaded = true;
                        MeetingCipherSync.syncMeetingCipher();
                    } else {
                        // Other results are only logged: seedsLoaded is unchanged and there is no
                        // retry before reset.
                        LogHelper.logError("ScrambleUtil加载耳机扰码：" + code);
                    }
                }
            });
        } else {
            MeetingCipherSync.syncMeetingCipher();
        }
    }

    /**
     * Needs at least 161 bytes, which is 17 header bytes plus four 36-byte seed slots; null or
     * shorter input gives null. Only code 1 fills in index, count, user name and seeds. Any other
     * code gives a SeedData holding just that code.
     */
    public static SeedData parseSeedData(byte[] data) {
        if (data == null) {
            return null;
        }
        final int totalSize = 161;
        if (data.length < totalSize) {
            return null;
        }
        final int code = ByteUtils.readInt(data, 0);
        if (code == 42) {
            SeedData seedData = new SeedData();
            seedData.setCode(code);
            return seedData;
        } else if (code == 1) {
            final int index = ByteUtils.readInt(data, 2);
            final int count = ByteUtils.readInt(data, 4);
            // 12字节用户名 + (4 * 36)字节种子
            byte[] userNameBytes = ByteUtils.stripPadding(ByteUtils.copyRange(data, 5, 12));
            String userName = ByteUtils.bytesToString(userNameBytes);
            List<SeedItem> seedList = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                // Slot i starts at 17 + 36i, so the slots begin at 17, 53, 89 and 125, and the
                // last one ends at byte 161.
                final int startIndex = 17 + i * 30 + i * 6;
                byte[] seedNameBytes = ByteUtils.stripPadding(ByteUtils.copyRange(data, startIndex, 30));
                // A slot whose name is empty after stripPadding is skipped, so fewer than four
                // seeds may be returned.
                if (seedNameBytes.length == 0) {
                    continue;
                }
                String seedName = ByteUtils.bytesToString(seedNameBytes);
                byte[] seedContentBytes = ByteUtils.stripPadding(ByteUtils.copyRange(data, startIndex + 30, 6));
                String seedContent = ByteUtils.bytesToString(seedContentBytes);
                SeedItem item = new SeedItem(seedName, seedContent);
                seedList.add(item);
            }

            SeedData seedData = new SeedData(code, index, count, userName,seedList );
            return seedData;
        } else {
            SeedData seedData = new SeedData();
            seedData.setCode(code);
            return seedData;
        }
    }

    /**
     * Reads a leading count, then five 12-byte name slots starting at offset 1, so the data must
     * reach offset 61. A count of 0 or less gives an empty list that carries that count.
     */
    public static ScrambleUserData parseUserData(byte[] data) {
        int userCount = ByteUtils.readInt(data, 0);
        if(userCount <= 0) {
            return new ScrambleUserData(userCount, new ArrayList<>());
        }
        List<String> userList = new ArrayList<>();
        // The count is capped at 5, but all five slots are read anyway. The list therefore holds
        // every non-empty slot, and its size can differ from the count.
        int count = Math.min(userCount, 5);
        for(int i = 0; i < 5; i++) {
            byte[] userData = ByteUtils.stripPadding(ByteUtils.copyRange(data, 1 + i * 12, 12));
            if (userData != null && userData.length > 0) {
                String user = ByteUtils.bytesToString(userData);
                userList.add(user);
            }
        }
        return new ScrambleUserData(count, userList);
    }

    /**
     * Returns the first live seed whose content matches, treating null as ""; returns null if none
     * match.
     */
    public static synchronized LocalCipherSeed findSeedByContent(String toneA) {
        String content = toneA;
        if (content == null) {
            content = "";
        }
        synchronized (lock){
            // 遍历获取
            for (LocalCipherSeed cipherSeed : LocalCipherStore.cipherSeeds) {
                if (content.equals(cipherSeed.getSeed_content())) {
                    return cipherSeed;
                }
            }
            return null;
        }
    }

    public static synchronized LocalCipherSeed findSeedByName(String seedName) {
        String name = seedName;
        if (name == null) {
            name = "";
        }
        synchronized (lock){
            // 遍历获取
            for (LocalCipherSeed cipherSeed : LocalCipherStore.cipherSeeds) {
                if (name.equals(cipherSeed.getSeed_name())) {
                    return cipherSeed;
                }
            }
            return null;
        }

    }

    /**
     * A hash equal to LocalCipherStore.zeroBytes maps to a new default seed with empty content,
     * not to one from the list. Otherwise each seed's content goes through ChecksumUtils.sm3Hex,
     * and the hash's hex form must equal characters 24 to 31 of that result, ignoring case.
     */
    public static synchronized LocalCipherSeed findSeedByHash(byte[] hash) {
        if (Arrays.equals(hash, LocalCipherStore.zeroBytes)) {
            // 原始密码，默认值
            LocalCipherSeed defaultSeed = new LocalCipherSeed();
            defaultSeed.setSeed_name(AppConstants.DEFAULT_SEED_NAME)
                    .setSeed_content("")
                    .setUuid("earbud_default_uuid")
                    .setDef_code("00");
            return defaultSeed;
        } else {
            List<LocalCipherSeed> cloneSeedList = new ArrayList<>();
            List<LocalCipherSeed> originSeedList = LocalCipherStore.cipherSeeds;
            LogHelper.logInfo("已获取的密码列表："+originSeedList);
            java.lang.Object object = SeedScrambler.lock;
            synchronized (object) {
                // The scan below runs on this copy outside lock, so changes to the live list
                // during hashing do not affect it.
                cloneSeedList.addAll(originSeedList);
                LogHelper.logInfo("已填充的密码列表："+cloneSeedList);
            }

            // 遍历获取密码对象
            for (LocalCipherSeed cipherSeed : cloneSeedList) {
                String hexStr = ByteUtil.bytes2HexString(hash);
                LogHelper.logInfo("寻找密码：目标hex:"+hexStr);
                // An exception for one seed, for example from null content, is logged and the scan
                // moves on. Null is returned when nothing matches.
                try {
                    String seedSm3Hex = ChecksumUtils.sm3Hex(cipherSeed.getSeed_content().getBytes());
                    String info2 ="seedSm3Hex==="+seedSm3Hex;
                    LogHelper.logInfo("寻找密码：item信息:"+info2);
                    if (seedSm3Hex != null && seedSm3Hex.length() >= 32 && hexStr.equalsIgnoreCase(seedSm3Hex.substring(24, 32))) {
                        return cipherSeed;
                    }
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
            }

            return null;
        }
    }

    /**
     * An empty query returns the live list itself, not a copy, so changes made through it reach
     * the store. Otherwise the match is a case-sensitive substring test on names, and null names
     * are skipped.
     */
    public static synchronized List<LocalCipherSeed> searchSeedsByName(String searchName) {
        synchronized (lock){
            if (TextUtils.isEmpty(searchName)) {
                return LocalCipherStore.cipherSeeds;
            }
            List<LocalCipherSeed> searchResult = new ArrayList<>();
            for (LocalCipherSeed cipherSeed : LocalCipherStore.cipherSeeds) {
                String seedName = cipherSeed.getSeed_name();
                if (seedName != null && seedName.contains(searchName)) {
                    searchResult.add(cipherSeed);
                }
            }
            return searchResult;
        }
    }

    /**
     * Fills cachedSeeds with a copy of the live list. Every seed with the same non-null uuid is
     * replaced by a new object holding only that uuid, the new content and the new name, so its
     * other fields are dropped. With no match, the given seed is appended at the end.
     */
    public static synchronized void upsertSeed(LocalCipherSeed cipherSeed) {
        synchronized (lock){
            // 对同步数据进行备份
            cachedSeeds.clear();
            boolean add = true;
            for (LocalCipherSeed localCipherSeed : LocalCipherStore.cipherSeeds) {
                boolean same = localCipherSeed.getUuid() != null &&
                        localCipherSeed.getUuid().equals(cipherSeed.getUuid());
                if (same) {
                    String content = cipherSeed.getSeed_content();
                    String name = cipherSeed.getSeed_name();
                    LocalCipherSeed item = new LocalCipherSeed();
                    item.setUuid(localCipherSeed.getUuid()).setSeed_content(content).setSeed_name(name);
                    cachedSeeds.add(item);
                    // 更新成功，不需要新增了
                    add = false;
                } else {
                    cachedSeeds.add(localCipherSeed);
                }
            }
            if (add) {
                cachedSeeds.add(cipherSeed);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the staged list through it.
     */
    public static synchronized List<LocalCipherSeed> getCachedSeeds() {
        synchronized (lock){
            return new ArrayList<>(cachedSeeds);
        }
    }

    public static synchronized LocalCipherSeed findSeedByUuid(String uuid) {
        synchronized (lock){
            if(TextUtils.isEmpty(uuid)) {
                return null;
            }
            // 遍历获取
            for (LocalCipherSeed cipherSeed : LocalCipherStore.cipherSeeds) {
                if (uuid.equals(cipherSeed.getUuid())) {
                    return cipherSeed;
                }
            }
            return null;
        }
    }

    /**
     * Commits the staged edits by replacing the live list's contents with cachedSeeds in order, so
     * it must follow upsertSeed or a remove call. cachedSeeds keeps its entries.
     */
    public static void restoreCachedSeeds() {
        synchronized (lock) {
            LocalCipherStore.cipherSeeds.clear();
            for (int i = 0; i < cachedSeeds.size(); i++) {
                LocalCipherStore.cipherSeeds.add(cachedSeeds.get(i));
            }
        }
    }

}
