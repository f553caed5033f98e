/*
 * Messages are plain public static fields, so getErrorMessage returns whatever was assigned last:
 * the built-in texts at first, then the resource strings once loadStrings has run. loadStrings can
 * be called directly on the current thread or through loadStringsAsync.
 */
package unnamed;

import com.sd.quantum.ble.R;

import android.content.Context;

/**
 * Maps server error codes to user messages. The built-in texts stay until loadStrings replaces
 * them with the localised resources.
 */
public class CardBindErrorMessages {
    public static String bindConflictMessage = "该串号已绑定其他手机号";
    public static String serialNotFoundMessage = "串号不存在";
    public static String noBindingInfoMessage = "该串号无绑定信息";
    public static String bindFailedMessage = "串号绑定失败，请联系系统管理员";

    public static String unbindFailedMessage = "串号解绑失败，请联系系统管理员";
    public static String tokenInvalidMessage = "Token校验失败，请重新登录";
    public static String duplicateBindMessage = "该串号重复绑定当前手机号";

    public static String getErrorMessage(String code) {
        // Switching on a String throws NullPointerException when code is null.
        switch (code) {
            // Codes match only as exact strings, so "08000" or " 8000" fall through to the default
            // branch.
            case "8000":
                return bindConflictMessage;
            case "8001":
                return serialNotFoundMessage;
            case "8002":
                return noBindingInfoMessage;
            case "8003":
                return unbindFailedMessage;
            case "400":
                return tokenInvalidMessage;
            case "8004":
                return bindFailedMessage;
            case "7999":
                return duplicateBindMessage;
            default:
                // Codes not listed above are passed to DeviceImageMapper.getModelImage.
                return DeviceImageMapper.getModelImage(code);
        }
    }

    /**
     * Each call starts its own thread; calling twice simply loads the same strings twice.
     */
    public static void loadStringsAsync(Context context) {
        // Runs on a new thread, so getErrorMessage can still return the built-in texts until
        // loading ends.
        new Thread(() -> loadStrings(context)).start();
    }

    /**
     * Fields are assigned one by one, so a reader during loading may get some localised texts and
     * some built-in ones.
     */
    public static void loadStrings(Context context) {
        bindConflictMessage = context.getString(R.string.card_bind_conflict);
        serialNotFoundMessage = context.getString(R.string.card_serial_not_found);
        noBindingInfoMessage = context.getString(R.string.card_no_binding_info);
        bindFailedMessage = context.getString(R.string.card_bind_failed);
        unbindFailedMessage = context.getString(R.string.card_unbind_failed);
        tokenInvalidMessage = context.getString(R.string.card_token_invalid);
        duplicateBindMessage = context.getString(R.string.card_duplicate_bind);
    }
}
