/*
 * Chains two network steps: TokenChecker checks the stored access token, and only when the server
 * rejects it does TokenRefresher trade the stored refresh token for new ones. Both tokens are read
 * from SettingsHelper and written back to it, and every path ends in onResult.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.modelv5.checktoken.CheckTokenRespData;
import com.sd.quantum.ble.modelv5.common.RespTokenData;

/**
 * 校验保存的登录会话：先校验访问令牌，被拒时用刷新令牌换一对新令牌并保存。
 */
public class SessionChecker {

    public interface Callback {
        /**
         * Called once, off the UI thread. code is "200" on success, otherwise the code of the
         * check (N100, J100, U100) or of the refresh (TI100 when the refresh token is no longer
         * valid, or the server's code).
         */
        void onResult(boolean success, String code, String msg);
    }

    public static void check(Context context, Callback callback) {
        // The application context is kept because the callbacks can run after the calling screen
        // is gone.
        Context appContext = context.getApplicationContext();
        String token = SettingsHelper.getAccountToken(appContext);
        TokenChecker.checkToken(token, new TokenChecker.TokenCallback() {
            @Override
            public void onSuccess(CheckTokenRespData data) {
                callback.onResult(true, "200", "");
            }

            @Override
            public void onError(String code, String msg) {
                // The network, an unreadable reply or an empty body say nothing about the token,
                // so they are reported as they are; only a rejected token is refreshed.
                if ("N100".equals(code) || "J100".equals(code) || "U100".equals(code)) {
                    callback.onResult(false, code, msg);
                    return;
                }
                // Any other code counts as a rejected token, including codes not named here.
                refresh(appContext, callback);
            }
        });
    }

    private static void refresh(Context context, Callback callback) {
        TokenRefresher.refresh(SettingsHelper.getRefreshToken(context), new TokenRefresher.RefreshCallback() {
            @Override
            public void onSuccess(RespTokenData data) {
                // Both new tokens are stored before success is reported, so a caller reading them
                // afterwards gets the fresh values.
                SettingsHelper.setAccountToken(context, data.getAccessToken().getTokenValue());
                SettingsHelper.setRefreshToken(context, data.getRefreshToken().getTokenValue());
                callback.onResult(true, "200", "");
            }

            @Override
            public void onError(String code, String msg) {
                callback.onResult(false, code, msg);
            }
        });
    }
}
