/*
 * Starts Android share intents for image, voice or other files and for an app link, and reports
 * shares of two file types. Each file method follows the same path. It checks storage access by
 * SDK level and checks that the file exists. It then builds an ACTION_SEND intent whose stream is
 * a FileProvider content Uri on Android 7.0 and above, or a file Uri below that, and grants read
 * access. Finally it starts the intent directly, through a chooser, or through an
 * ActivityResultLauncher. After launching, each file method calls trackFileShare; an early return
 * skips both steps.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.sd.quantum.ble.BleApplication;
import com.sd.quantum.ble.R;

import java.io.File;

public class ShareUtils {

    /**
     * With no package name, the intent carries read and write grant flags for whichever app
     * receives it. With a name, only that app gets an explicit read grant. In both cases, read
     * access is then granted to two fixed third-party packages and to this app itself, independent
     * of which target is chosen.
     */
    public static void grantUriPermissions(Context context, Intent shareIntent, Uri uri, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // 授予所有可能接收Intent的应用读写Uri的权限
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // 仅授予该应用读取Uri的权限
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission("com.tencent.mobileqq", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void shareImage(Context context, String imagePath, String packageName, IntentSender sender) {
        // Below Android 11 (R) the storage permission check is used, and from 11 on all-files
        // access is checked instead; without it a toast is shown and nothing is shared.
        int sdkInt = Build.VERSION.SDK_INT;
        boolean hasPermission = sdkInt < Build.VERSION_CODES.R
                ? BluetoothChecks.hasStoragePermission(context) : BluetoothChecks.hasAllFilesAccess();

        if (!hasPermission) {
            ToastUtil.show(context, "请授予APP读取文件权限");
            return;
        }

        File shareFile = new File(imagePath);
        if (!shareFile.exists()) {
            ToastUtil.show(context, "文件不存在");
            return;
        }

        String title = StringResolver.getStringOrDefault(context, R.string.share_info, "分享信息");

        boolean isAssignPackage = !TextUtils.isEmpty(packageName);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The title and the name from FileUtils.getFileName are joined with no separator between
        // them.
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + FileUtils.getFileName(imagePath));
        // 根据SDK版本处理Uri
        if (sdkInt >= Build.VERSION_CODES.N) {
            // Android 7.0及以上通过FileProvider提供文件Uri
            String authority = "com.sd.quantum.ble.provider";
            // The authority has to match a FileProvider declared in the manifest that covers the
            // file's path, otherwise getUriForFile throws IllegalArgumentException.
            Uri parse = FileProvider.getUriForFile(context, authority, shareFile);

            // These are the same three grants that grantUriPermissions makes, written inline. No
            // grant is made for packageName here, so the target app relies on the intent's read
            // flag.
            context.grantUriPermission("com.tencent.mm", parse, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("com.tencent.mobileqq", parse, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission(context.getPackageName(), parse, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, parse);
        } else {
            // A plain file Uri is used only below 7.0; from 7.0 on, an app targeting N or higher
            // gets FileUriExposedException when it sends one in an intent.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        }
        shareIntent.setType("image/*");
        // setFlags replaces all flags, so it has to come before addFlags, or the read grant would
        // be lost. NEW_TASK lets a non-Activity context start the share.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (isAssignPackage) {
            // 指定应用分享
            shareIntent.setPackage(packageName);

            // When the named package has no activity for this send intent, the code falls back to
            // a chooser built from the same package-restricted intent.
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                // 可以直接启动，无需选择器
                context.startActivity(shareIntent);
            } else {
                Intent chooser = Intent.createChooser(shareIntent, title);
                context.startActivity(chooser);
            }
        } else { // 使用系统分享面板
            Intent chooser = Intent.createChooser(shareIntent, title);
            context.startActivity(chooser);
        }

        trackFileShare(imagePath);
    }

    public static void shareVoiceFile(Context context, String filePath, String packageName, IntentSender sender) {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean hasPermission = sdkInt < Build.VERSION_CODES.R
                ? BluetoothChecks.hasStoragePermission(context) : BluetoothChecks.hasAllFilesAccess();

        if (!hasPermission) {
            ToastUtil.show(context, "请授予APP读取文件权限");
            return;
        }

        File shareFile = new File(filePath);
        if (!shareFile.exists()) {
            ToastUtil.show(context, "文件不存在");
            return;
        }

        boolean isAssignPackage = !TextUtils.isEmpty(packageName);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "加密语音文件:" + FileUtils.getFileName(filePath));
        // 根据SDK版本处理Uri
        if (sdkInt >= Build.VERSION_CODES.N) {
            // Android 7.0及以上通过FileProvider提供文件Uri
            String authority = "com.sd.quantum.ble.provider";
            Uri parse = FileProvider.getUriForFile(context, authority, shareFile);

            context.grantUriPermission("com.tencent.mm", parse, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("com.tencent.mobileqq", parse, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission(context.getPackageName(), parse, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, parse);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        }
        shareIntent.setType("*/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (isAssignPackage) {
            // 指定应用分享
            shareIntent.setPackage(packageName);

            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                // 可以直接启动，无需选择器
                context.startActivity(shareIntent);
            } else {
                Intent chooser = Intent.createChooser(shareIntent, "发送加密语音");
                context.startActivity(chooser);
            }
        } else { // 使用系统分享面板
            Intent chooser = Intent.createChooser(shareIntent, "发送加密语音");
            context.startActivity(chooser);
        }

        trackFileShare(filePath);
    }

    /**
     * Unlike the other file methods, this one sets no NEW_TASK flag and always goes through a
     * chooser. With a launcher, the chooser starts for a result, so the caller hears when the
     * share UI returns; without one, context.startActivity is used.
     */
    public static void shareFileWithCallback(Context context, String filePath, String packageName, ActivityResultLauncher<Intent> launcher) {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean hasPermission = sdkInt < Build.VERSION_CODES.R
                ? BluetoothChecks.hasStoragePermission(context) : BluetoothChecks.hasAllFilesAccess();

        if (!hasPermission) {
            ToastUtil.show(context, "请授予APP读取文件权限");
            return;
        }

        File shareFile = new File(filePath);
        if (!shareFile.exists()) {
            ToastUtil.show(context, "文件不存在");
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "加密语音文件:" + FileUtils.getFileName(filePath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "com.sd.quantum.ble.provider";
            Uri parse = FileProvider.getUriForFile(context, authority, shareFile);

            // The helper is used here, so a given packageName also gets an explicit read grant,
            // yet the intent itself is never restricted to that package.
            grantUriPermissions(context, shareIntent, parse, packageName);

            shareIntent.putExtra(Intent.EXTRA_STREAM, parse);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        }
        shareIntent.setType("*/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String shareTitle = StringResolver.getStringOrDefault(context, R.string.send_dec_file, "发送加密文件");
        if (launcher == null) {
            context.startActivity(Intent.createChooser(shareIntent, shareTitle));
        } else {
            try {
                Intent chooser = Intent.createChooser(shareIntent, shareTitle);
                // A launch failure is only logged, and the tracking call below still runs.
                launcher.launch(chooser);
            } catch (Exception e) {
                LogHelper.logError(e);
            }
        }

        // 上报埋点
        trackFileShare(filePath);
    }

    /**
     * Shares a fixed link built from ApiConfig.BASE_URL as text, with no permission or file check
     * and no trackFileShare report.
     */
    public static void shareApp(Context context, String packageName, IntentSender sender) {
        // 是否指定了目标应用
        boolean isAssignPackage = !TextUtils.isEmpty(packageName);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, ApiConfig.BASE_URL + "/?code=SHARE_CODE_PLACEHOLDER&state=STATE#/home");
        shareIntent.setType("*/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String title = StringResolver.getStringOrDefault(context, R.string.share_app, "分享APP");

        if (isAssignPackage) {
            // 指定应用分享
            shareIntent.setPackage(packageName);

            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                // 可以直接启动，无需选择器
                context.startActivity(shareIntent);
            } else {
                Intent chooser = Intent.createChooser(shareIntent, title);
                context.startActivity(chooser);
            }
        } else { // 使用系统分享面板
            Intent chooser = Intent.createChooser(shareIntent, title);
            context.startActivity(chooser);
        }
    }

    /**
     * 上报文件分享成功行为日志
     *
     * @param filePath 文件路径
     */
    public static void trackFileShare(String filePath) {
        // Only paths ending in .gdv or .wav are reported, with event ids 2002 and 2003, and the
        // match is case-sensitive. Null, empty and other paths return silently. Each report goes
        // through the application instance, not the caller's context.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (filePath.endsWith(".gdv")) {
            ReportData reportData = new ReportData("2002", "0s");
            ReportAction.report(BleApplication.getInstance(), reportData, "success");
        } else if (filePath.endsWith(".wav")) {
            ReportData reportData = new ReportData("2003", "0s");
            ReportAction.report(BleApplication.getInstance(), reportData, "success");
        }
    }

}
