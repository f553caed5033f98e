/*
 * check sends the app's channel, version name and account token to ChannelFuncApi and turns either
 * answer into one boolean: an error gives false, a success gives whatever isVisible finds for
 * funCode.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.modelv.channel.FuncItem;

import java.util.List;

/**
 * Asks the server's channel function list whether a function (such as "ai_assistant") is shown
 * for this app's channel and version. A failed request counts as not shown. The callback may run
 * off the main thread.
 */
public class AiAssistantGate {

    public interface Callback {
        void onResult(boolean enabled);
    }

    public static void check(Context context, String funCode, Callback callback) {
        ChannelFuncApi.fetchChannelFuncs(SettingsHelper.getVersionChannel(context),
                AppSignatureChecker.getVersionName(context), SettingsHelper.getAccountToken(context),
                new ChannelFuncApi.ChannelFuncCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        callback.onResult(false);
                    }

                    @Override
                    public void onSuccess(List<FuncItem> data) {
                        callback.onResult(isVisible(data, funCode));
                    }
                });
    }

    public static boolean isVisible(List<FuncItem> items, String funCode) {
        if (items != null) {
            for (FuncItem item : items) {
                // Only the first item with a matching code counts; a later duplicate is never
                // read. funCode must not be null, or equals throws.
                if (funCode.equals(item.getFunCode())) {
                    return item.isVisible();
                }
            }
        }
        // A null list, an empty list or a code absent from the list all read as not shown; a list
        // holding only "scan" gives false for "ai_assistant".
        return false;
    }
}
