/*
 * Downloads a firmware image for a numeric type into the app's private data directory and reports
 * progress through one shared static listener. download stores the listener and type in static
 * fields first, because clearDownloadDir and the status callbacks read them later. It then builds
 * the target file, empties that type's folder, and hands the URL to FileDownloader. The listener
 * receives status 1 for success, 2 for failure and 3 for progress.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FirmwareDownloader {

    public static int firmwareType;
    public static DownloadResultListener callback;



    /**
     * Removes each direct entry of the folder for the current firmwareType, creating the folder
     * first if it is absent; delete results are ignored and any exception is only logged.
     */
    public static void clearDownloadDir(Context context) {
        try {
            String subPath = "/firmware/download/" + firmwareType + "/";
            String downloadDir = Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + subPath;
            File dir = new File(downloadDir);
            if (!dir.exists()) {
                CheckUtils.consume(dir.mkdirs());
            }
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File listFile : files) {
                        CheckUtils.consume(listFile.delete());
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    public static String removeDots(String s) {
        return s == null ? "" : s.replaceAll("\\.", "");
    }

    /**
     * Example: type 1 with version "1.2.3" writes to
     * ".../firmware/download/1/123QB-200_Firmware.bin" and fetches "<stored
     * url>/QB-200_Firmware.bin"; an unlisted type leaves the file name empty, so only the version
     * digits name the file.
     */
    public static void download(Context context, int type, DownloadResultListener statusListener) {
        callback = statusListener;
        firmwareType = type;
        String subPath = "/firmware/download/" + type + "/";
        String downloadDir = Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + subPath;
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LogHelper.logError("ZkBudDownloader创建文件夹失败：" + "downloadBUD");
            }
        }
        String firmwareVersion = SettingsHelper.getFirmwareVersion(context, type);
        String path = SettingsHelper.getFirmwareUrl(context, type);
        String url_path;
        if (type == 1) {
            url_path = "QB-200_Firmware.bin";
        } else if (type == 2) {
            url_path = "QB-200CB_Firmware.bin";
        } else if (type == 0) {
            url_path = "BluetoothFirmware.bin";
        } else if (type == 3) {
            url_path = "YcFirmware.bin";
        } else if (type == 4) {
            url_path = "QB-100_Firmware_anacc.bin";
        } else if (type == 5) {
            url_path = "QB-200_Firmware_f2hw2.bin";
        } else if (type == 6) {
            url_path = "QB-200CB_Firmware_f2hw2.bin";
        } else {
            url_path = "";
        }

        String filePath = downloadDir + removeDots(firmwareVersion) + url_path;
        File file = new File(filePath);
        // Runs after the target path is built but before the download starts, so any earlier file
        // for this type, including one with the same name, is deleted first.
        clearDownloadDir(context);
        String urlPath = path + "/" + url_path;
        FileDownloader.getInstance().download(urlPath, file, new DownloadCallback() {
            @Override
            public void onSuccess() {
                reportStatus(1, 100, "", filePath);
            }

            @Override
            public void onFailure() {
                // The partial file is removed after the failure is reported, so the listener sees
                // status 2 while the file may still exist.
                reportStatus(2, 0, "", "");
                try {
                    boolean delete = file.delete();
                    LogHelper.logInfo("耳机固件（ZK）下载失败：删除结果：" + delete);
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
            }

            @Override
            public void onProgress(int currentProgress) {
                reportStatus(3, currentProgress, "", "");
            }
        });
    }

    /**
     * Shows a toast and returns false when the stored URL is empty or does not begin with "http";
     * it does not check whether the address is reachable.
     */
    public static boolean checkDownloadUrl(Context context, int firmwareType) {
        String firmwareUrl = SettingsHelper.getFirmwareUrl(context, firmwareType);
        LogHelper.logInfo("下载地址：" + firmwareUrl + "，类型：" + firmwareType);
        if (TextUtils.isEmpty(firmwareUrl)) {
            ToastUtil.show(context, AppConstants.INVALID_URL);
            return false;
        }
        if (!firmwareUrl.startsWith("http") && !firmwareUrl.startsWith("https")) {
            ToastUtil.show(context, AppConstants.INVALID_URL);
            return false;
        }
        return true;
    }

    public static void dispatchCallback(int status, int progress, String msg, String path) {
        // Reads the field once, so the null check and the call use the same listener even if the
        // field is replaced in between.
        DownloadResultListener cb = callback;
        if (cb != null) {
            cb.onResult(status, progress, msg, path);
        }
    }

    public static void reportStatus(int status, int progress, String msg, String path) {
        dispatchCallback(status, progress, msg, path);
    }

}
