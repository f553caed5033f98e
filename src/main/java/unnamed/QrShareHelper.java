/*
 * Writes the bitmap as PNG to a file named after the meeting's group id and reports its path. A
 * later save for the same group overwrites that file.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.sd.quantum.ble.modelv.meeting.SecureMeetingQR;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a meeting's QR code as a PNG under BitmapUtils.QR_CODE_DIR, named after the meeting.
 */
public class QrShareHelper {

    public interface QrCallback {
        void onSaved(String path);
    }

    public static void saveQrImage(Context context, SecureMeetingQR qr, Bitmap bitmap, QrCallback callback) {
        File dir = new File(BitmapUtils.QR_CODE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "meeting_" + qr.getGroupId() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogHelper.logError("保存二维码失败");
            LogHelper.logError(e);
            // On failure the callback is never called, and only the log records it.
            return;
        } finally {
            IoUtils.closeQuietly(out);
        }
        // Runs after the finally block, so the path is reported only once the stream is closed.
        callback.onSaved(file.getPath());
    }
}
