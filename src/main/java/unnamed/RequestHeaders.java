/*
 * Builds fresh header maps and the social-login JSON for account-server calls. Each call returns a
 * new HashMap that the caller may extend.
 */
package unnamed;

import android.util.Base64;

import com.google.gson.Gson;
import com.sd.quantum.ble.modelv5.login.LoginReqSocial;
import com.sd.quantum.ble.modelv5.login.LoginReqSocialToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 账号服务器的请求头与登录参数
 */
public class RequestHeaders {

    /**
     * 客户端标识（登录、刷新令牌时以 Basic 认证带上）
     */
    public static final String CLIENT_ID = "qbuds";
    public static final String CLIENT_SECRET = "qbuds";

    /**
     * 登录、刷新令牌：客户端 Basic 认证
     */
    public static Map<String, String> buildAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        String credentials = CLIENT_ID + ":" + CLIENT_SECRET;
        // The id:secret pair is UTF-8 encoded, then Base64-encoded with NO_WRAP. Android's default
        // flags would add a line break, which is not allowed inside a header.
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return headers;
    }

    /**
     * 请求流水号：去掉横线的 UUID（32 位十六进制）
     */
    public static Map<String, String> buildRequestSnHeader() {
        Map<String, String> headers = new HashMap<>();
        // A new value is made on every call, so each request gets its own serial.
        headers.put("requestSn", UUID.randomUUID().toString().replaceAll("-", ""));
        return headers;
    }

    /**
     * 一键登录的 social 参数：运营商凭证的 JSON（platform "mob"）
     */
    public static String buildSocialLoginToken(String token, String opToken, String operator) {
        return new Gson().toJson(new LoginReqSocial("mob", new LoginReqSocialToken(token, opToken, operator)));
    }
}
