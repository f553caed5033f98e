/*
 * Chains two server calls: LoginClient trades the carrier credentials for tokens, then
 * TokenChecker checks the new access token and returns the account. That account's phone number is
 * paired with the first step's tokens. A failure at either step ends the chain with one error
 * result, so each path reaches the callback once.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.modelv5.checktoken.CheckTokenRespData;
import com.sd.quantum.ble.modelv5.common.RespTokenData;

/**
 * 一键登录：用运营商凭证登录（LoginClient），再用得到的访问令牌取账号手机号（TokenChecker）。
 */
public class OneKeyLoginApi {

    public interface LoginCallback {
        /**
         * statusCode "200" with the mobile number and the tokens; otherwise the code and message
         * of the failing step, with null mobile and tokens.
         */
        void onResult(String statusCode, String message, String mobile, RespTokenData tokenResponse);
    }

    public static void login(Context context, String token, String opToken, String operator, LoginCallback callback) {
        LoginClient.login(token, opToken, operator, new LoginClient.LoginCallback() {
            @Override
            public void onSuccess(RespTokenData data) {
                TokenChecker.checkToken(data.getAccessToken().getTokenValue(), new TokenChecker.TokenCallback() {
                    @Override
                    public void onSuccess(CheckTokenRespData info) {
                        // On success the message is empty; the tokens come from the first step and
                        // the number from the check.
                        callback.onResult("200", "", info.getUser().getPhonenumber(), data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onResult(code, msg, null, null);
                    }
                });
            }

            @Override
            public void onError(String code, String message) {
                callback.onResult(code, message, null, null);
            }
        });
    }
}
