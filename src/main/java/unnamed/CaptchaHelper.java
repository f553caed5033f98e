/*
 * show builds the dialog's views in code and then starts an image load. Each load clears uuid and
 * sets it again only when the server answers "200", so Confirm does nothing until an image has
 * arrived. Server answers are posted through a main-looper Handler before they touch views or
 * uuid. Confirm hands the pair over and at once loads a fresh captcha, so a repeated tap never
 * reuses the old uuid.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sd.quantum.ble.modelv5.imgcode.ImgCodeRespData;

/**
 * 图形验证码弹窗：显示服务器的验证码图片（ImgCodeLoader），输入后把 (uuid, 输入的验证码) 交给调用方。
 * One dialog at a time; it stays open until dismiss(), so the caller closes it once the SMS code
 * has been sent. Tapping the image loads a new captcha.
 */
public class CaptchaHelper {

    public interface Callback {
        void onResult(Pair<String, String> pair);
    }

    /**
     * Bound to the main looper, so loader callbacks update the image and uuid on the UI thread,
     * whatever thread they arrive on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static AlertDialog dialog;
    /**
     * Id of the captcha now shown; null while a load is pending or after one failed.
     */
    private static String uuid;

    public static void show(Context context, Callback callback) {
        // Closes any earlier dialog first, so at most one stays open.
        dismiss();
        ImageView image = new ImageView(context);
        image.setMinimumHeight(dp(context, 48));
        EditText input = new EditText(context);
        input.setHint("请输入图形验证码");
        input.setSingleLine(true);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(image);
        layout.addView(input);
        layout.addView(confirm);

        dialog = new AlertDialog.Builder(context).setView(layout).create();
        dialog.show();
        load(context, image);
        image.setOnClickListener(v -> load(context, image));
        confirm.setOnClickListener(v -> {
            String code = input.getText().toString().trim();
            // A tap before the image has loaded, or with an empty input, is ignored without
            // feedback.
            if (uuid == null || TextUtils.isEmpty(code)) {
                return;
            }
            // The pair is built before load clears uuid, so it carries the uuid of the image the
            // user saw.
            Pair<String, String> pair = new Pair<>(uuid, code);
            // a captcha is good for one request, so the next try needs a new one
            input.setText("");
            load(context, image);
            callback.onResult(pair);
        });
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }

    private static void load(Context context, ImageView image) {
        uuid = null;
        // If loads overlap, whichever answer arrives last sets uuid and the image.
        ImgCodeLoader.get((errCode, errMsg, data) -> handler.post(() -> {
            if ("200".equals(errCode)) {
                uuid = data.getUuid();
                image.setImageBitmap(decode(data));
            } else {
                ToastUtil.show(context, errMsg);
            }
        }));
    }

    /** The image is Base64 PNG/JPEG, possibly with a "data:image/...;base64," prefix. */
    private static Bitmap decode(ImgCodeRespData data) {
        String img = data.getImg();
        // Everything after the first comma is decoded; with no comma indexOf gives -1, so the
        // whole string is used.
        byte[] bytes = Base64.decode(img.substring(img.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
