/*
 * Deletes leftover files under the app's folder on external storage on a background thread. It
 * empties each session subfolder of encrypt_file and pre_decrypt_file, and removes only
 * zero-length files from decrypt_file. A missing storage permission ends the work early. Failed
 * deletes are only logged, exceptions are swallowed, and setCleaning(false) runs in finally.
 * deleteFilesIn removes the plain files directly inside one directory and does not recurse.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class DeviceInitializer {
    
    /**
     * 删除设备APP中的加密文件
     */
    public static void clearEncryptFiles(Context mContext) {
        // The work runs on a new thread, so the caller returns at once and gets no completion
        // signal.
        new Thread() {
            @Override
            public void run() {
                // Starts true and is ANDed with every delete result, so a single failed delete
                // turns it false for the log at the end.
                boolean deleteSource = true;
                try {
                    // API 30 is Android 11. From there on all-files access is required, and below
                    // it the storage permission. Returning early still passes through the finally
                    // block.
                    if (Build.VERSION.SDK_INT >= 30) {// 11.0
                        if (!BluetoothChecks.hasAllFilesAccess()) {
                            return;
                        }
                    } else {
                        if (!BluetoothChecks.hasStoragePermission(mContext)) {
                            return;
                        }
                    }

                    // The path is the external storage root, then the package name, then
                    // encrypt_file/, e.g. <root>/<package>/encrypt_file/.
                    String deviceEncryptFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getPackageName() + "/encrypt_file/";
                    File deviceEncryptFile = new File(deviceEncryptFilePath);
                    if (deviceEncryptFile.exists() && deviceEncryptFile.isDirectory()) {
                        File[] sessionAry = deviceEncryptFile.listFiles();
                        if (sessionAry != null && sessionAry.length > 0) {
                            // Each entry is treated as a session folder and only its direct
                            // children are deleted. listFiles returns null for a plain file, so
                            // top-level files are skipped. The session folders themselves stay.
                            for (File session : sessionAry) {
                                File[] sessionChildAry = session.listFiles();

                                if (sessionChildAry != null && sessionChildAry.length > 0) {
                                    for (File fileItem : sessionChildAry) {
                                        deleteSource &= fileItem.delete();
                                    }
                                }
                            }
                        }
                    }

                    //删除0字节的解密文件
                    String deviceDecryptFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getPackageName() + "/decrypt_file/";
                    File deviceDecryptFile = new File(deviceDecryptFilePath);
                    if (deviceDecryptFile.exists() && deviceDecryptFile.isDirectory()) {
                        File[] sessionAry = deviceDecryptFile.listFiles();
                        if (sessionAry != null && sessionAry.length > 0) {
                            for (File session : sessionAry) {
                                // This pass checks isDirectory explicitly. The other passes get
                                // the same skipping from listFiles returning null on plain files.
                                if (session.exists() && session.isDirectory()) {
                                    File[] sessionChildAry = session.listFiles();

                                    if (sessionChildAry != null && sessionChildAry.length > 0) {
                                        for (File fileItem : sessionChildAry) {
                                            // Only empty files go; decrypted files that have
                                            // content are kept.
                                            if (fileItem.length() == 0) {
                                                deleteSource &= fileItem.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Same two-level pass as encrypt_file: every child of each session folder is
                    // deleted whatever its size.
                    String devicePreDecryptFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getPackageName() + "/pre_decrypt_file/";
                    File devicePreDecryptFile = new File(devicePreDecryptFilePath);
                    if (devicePreDecryptFile.exists() && devicePreDecryptFile.isDirectory()) {
                        File[] sessionAry = devicePreDecryptFile.listFiles();
                        if (sessionAry != null && sessionAry.length > 0) {
                            for (File session : sessionAry) {
                                File[] sessionChildAry = session.listFiles();
                                if (sessionChildAry != null && sessionChildAry.length > 0) {
                                    for (File fileItem : sessionChildAry) {
                                        deleteSource &= fileItem.delete();
                                    }
                                }
                            }
                        }
                    }

                    // One summary line is logged; it does not say which files failed.
                    if (!deleteSource) {
                        LogHelper.logInfo("部分加密文件删除失败");
                    }
                } catch (Exception e) {
                } finally {
                    // Runs on every exit path, including the permission returns and any caught
                    // exception.
                    setCleaning(false);
                }
            }
        }.start();
    }

    public static void setCleaning(boolean b) {
    
    }
    /**
     * Fire-and-forget: no callback or result reaches the caller.
     */
    public static void deleteDirectoryAsync(String path) {
        new Thread(() -> deleteFilesIn(path)).start();
    }

    /**
     * 删除指定目录下的所有文件
     */
    public static void deleteFilesIn(String path) {
        try {
            File dir = new File(path);
            // A missing path or a path that names a plain file returns silently.
            if (!dir.exists() || !dir.isDirectory()) {
                return;
            }
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only regular files directly in the directory are removed; subdirectories and
                    // their contents remain.
                    if (file.isFile()) {
                        //删除文件
                        boolean deleted = file.delete();
                        // An exception thrown here or in the loop is caught below and stops the
                        // remaining deletions.
                        CheckUtils.check(deleted);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
