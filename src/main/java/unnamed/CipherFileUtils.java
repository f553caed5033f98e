/*
 * Persists cipher seed usage and manages message file records through LitePal, with "gdv" files
 * stored as LocalVoiceFile under /encrypt_msg/ and other types as LocalWavFile under /plain_msg/.
 * renameFile checks the name with NAME_PATTERN and hasMatchingFile before touching the disk, and
 * it updates the record only after the on-disk rename succeeds. The other helpers count seed use,
 * label seeds and flag files as sent.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalCipherUsed;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.table.LocalWavFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

import org.litepal.LitePal;

public class CipherFileUtils {
    /**
     * Accepts one or more ASCII letters, digits, underscores or CJK ideographs from U+4E00 to
     * U+9FA5, so dots fail and the extension must be appended after this check.
     */
    public static final Pattern NAME_PATTERN =Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");
    public static boolean verbose = false;
        /**
         * Keeps one row per seed content. An existing row is reused, and otherwise a new one gets
         * a UUID with its dashes removed. Each call adds one to the count and stamps the local
         * time. The seed uuid is linked only when a LocalCipherSeed with that content exists.
         */
        public static void recordSeedUsage(String cipherid,String type){
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LocalCipherUsed localCipherUsed=LitePal.where("seed_content = ?",cipherid).findFirst(LocalCipherUsed.class);
            LocalCipherSeed localCipherSeed=LitePal.where("seed_content = ?",cipherid).findFirst(LocalCipherSeed.class);
            if (localCipherUsed==null){
                localCipherUsed=new LocalCipherUsed().setUuid(UUID.randomUUID().toString().replaceAll("-",""));
            }
            localCipherUsed.setUsed_count(localCipherUsed.getUsed_count()+1).setSeed_content(cipherid).setLast_time(simpleDateFormat.format(new Date()));
            if (localCipherSeed!=null){
                localCipherUsed.setSeed_uuid(localCipherSeed.getUuid());
            }
            localCipherUsed.save();
        }
        /**
         * The match ignores case because both the column and the argument are lowercased, so
         * "A.gdv" collides with a stored "a.gdv". The name passed in must already carry its
         * extension.
         */
        public static boolean hasMatchingFile(String newFileName, String fileType) {
            if("gdv".equals(fileType)){
                return LitePal.where("lower (name)  = ?", newFileName.toLowerCase())
                        .findFirst(LocalVoiceFile.class)!=null;
            }else {
                return LitePal.where("lower (name)  = ?", newFileName.toLowerCase())
                        .findFirst(LocalWavFile.class)!=null;
            }
        }
        /**
         * The order of checks matters: type "1" always gets the fixed name, types "4" and "5" show
         * seed_name itself, and only the other types treat seed_name as seed content to look up.
         */
        public static String seedDisplayName(String type, String seed_name) {
            if ("1".equals(type)) {
                return AppConstants.TYPE_ONE_SEED_NAME;
            } else if ("4".equals(type) || "5".equals(type)) {
                return TextUtils.isEmpty(seed_name) ? AppConstants.EMPTY_SEED_NAME : seed_name;
            } else if (seed_name == null || "UNKNOWN@".equals(seed_name)) {
                return AppConstants.UNKNOWN_SEED_NAME;
            } else {
                // Searches only the in-memory seed list and returns the first seed whose content
                // matches.
                for (LocalCipherSeed seed : LocalCipherStore.cipherSeeds) {
                    if (seed_name.equals(seed.getSeed_content())) {
                        return seed.getSeed_name();
                    }
                }
                return AppConstants.MISSING_SEED_NAME;
            }
    }
        /**
         * Does nothing when sending is 1. Otherwise it sets send_to to 1 on the record with that
         * uuid, for "gdv" or "wav" only.
         */
        public static void markSent(int sending, String type, String file_uuid) {
            if (sending != 1) {
                if ("gdv".equals(type)) {
                    LocalVoiceFile localVoiceFile = LitePal.where("uuid = ? ", file_uuid).findFirst(LocalVoiceFile.class);
                    localVoiceFile.setSend_to(1).save();
                } else if ("wav".equals(type)) {
                    LocalWavFile localWavFile = LitePal.where("uuid = ? ", file_uuid).findFirst(LocalWavFile.class);
                    localWavFile.setSend_to(1).save();
                }
            }
        }
        /**
         * Returns at the first failure. Nothing on disk or in the database changes before the
         * duplicate check passes.
         */
        public static RenameResult renameFile(Context context, Object o, String newFileName, String type) {
            String fileName;
            String oldFileName;
            String fileSubDir;
            LocalWavFile localWavFile = null;
            LocalVoiceFile localVoiceFile = null;
            if ("gdv".equals(type)) {
                localVoiceFile = (LocalVoiceFile) o;
                fileName = localVoiceFile.getName();
                oldFileName = localVoiceFile.getPath();
            } else {
                localWavFile = (LocalWavFile) o;
                fileName = localWavFile.getName();
                oldFileName = localWavFile.getPath();
            }

            // 验证文件名
            if (TextUtils.isEmpty(newFileName)) {
                return new RenameResult(false, AppConstants.RENAME_EMPTY_NAME);
            } else if (!NAME_PATTERN.matcher(newFileName).matches()) {
                return new RenameResult(false, AppConstants.RENAME_INVALID_NAME);
            } else {
                // 检查新文件名是否与现有文件名重复
                newFileName = newFileName + "." + type;
                if (hasMatchingFile(newFileName, type)) {
                    return new RenameResult(false, AppConstants.RENAME_NAME_EXISTS);
                }

                // 设置文件子目录
                if ("gdv".equals(type)) {
                    fileSubDir = "/encrypt_msg/";
                } else {
                    fileSubDir = "/plain_msg/";
                }

                // 判断是否存在同名文件，如果存在就删除
                String newFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + fileSubDir + newFileName;
                // The database check above has passed, so any file already on disk at the target
                // path is deleted before the rename.
                if (new File(newFilePath).exists()) {
                    FileUtils.deleteFile(newFilePath);
                }

                // 执行文件重命名
                if (TextUtils.isEmpty(oldFileName)) {
                    return new RenameResult(false, AppConstants.RENAME_FAILED);
                }

                boolean b = FileUtils.rename(oldFileName, newFileName);
                if (!b) {
                    return new RenameResult(false, AppConstants.RENAME_FAILED);
                }

                // 更新文件路径
                String newPath = oldFileName.replace(fileName, "/" + newFileName).replaceAll("(/)\\1+", "/");
                if ("gdv".equals(type)) {
                    localVoiceFile.setName(newFileName).setPath(newPath).save();
                } else {
                    localWavFile.setName(newFileName).setPath(newPath).save();
                }

                return new RenameResult(true, AppConstants.RENAME_SUCCEEDED);
            }
        }
}
