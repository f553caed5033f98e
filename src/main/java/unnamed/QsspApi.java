/*
 * Client for a remote service. requestAppToken, requestChallenge, requestGroupKeyId and
 * requestGroupKey each serialise a request object to JSON, POST it through post2 to a path under
 * ApiConfig.baseUrl, and report through a QsspCallback. Each response handler follows the same
 * pattern: a missing body gives U100, a failed body read is routed to onFailure, a JSON code of
 * "200" hands the data object to onSuccess, any other code goes to onError, and malformed JSON
 * falls back to parseErrorResponse. The TLS settings come from static fields that are set up
 * together when the class initialises. Results arrive on OkHttp's background threads, not on the
 * caller's thread.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.model.AppInfo;
import com.sd.quantum.ble.model.AuthRequest;
import com.sd.quantum.ble.model.AuthResponse;
import com.sd.quantum.ble.model.AuthResponseData;
import com.sd.quantum.ble.model.AutoBindResponse;
import com.sd.quantum.ble.model.ChallengeRequest;
import com.sd.quantum.ble.model.ChallengeResponse;
import com.sd.quantum.ble.model.ChallengeResponseData;
import com.sd.quantum.ble.model.GroupKeyGetRequest;
import com.sd.quantum.ble.model.GroupKeyGetResponse;
import com.sd.quantum.ble.model.GroupKeyGetResponseData;
import com.sd.quantum.ble.model.GroupKeyIdRequest;
import com.sd.quantum.ble.model.GroupKeyIdResponse;
import com.sd.quantum.ble.model.GroupKeyIdResponseData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class QsspApi {

    /**
     * Has no initializer; it gets its value as a side effect of createSslSocketFactory while
     * sslSocketFactory initialises. An initializer placed after sslSocketFactory would overwrite
     * it.
     */
    public static TrustAllManager trustManager;
    public static SSLSocketFactory sslSocketFactory = createSslSocketFactory();
    /**
     * The platform's default hostname check, applied by post2 to every client it builds.
     */
    public static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    //token请求
    public static void requestAppToken(AuthRequest p, QsspCallback listener) {
        // On success the listener receives AuthResponseData. The listener is also passed to post2,
        // so a failure while building the request reaches it as PARAM_ERROR.
        post2(p, ApiConfig.baseUrl + "qbudsapp/qssp/sdk/v1/app_token", new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                String msg = e.getMessage();
                listener.onError("N100", "网络错误:" + msg);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response resp) throws IOException {
                ResponseBody body = resp.body();
                // OkHttp can return a null body; it is reported as U100 with the shared
                // empty-response message.
                if (body == null) {
                    listener.onError("U100", AppConstants.EMPTY_RESPONSE_MESSAGE);
                    LogHelper.logInfo("WebRequest：结果：response body is null");
                    return;
                }
                String s;
                try {
                    // string() reads the whole body at once; a read IOException reuses onFailure,
                    // so the caller sees the network error code N100.
                    s = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                try {
                    // The anonymous TypeToken subclass keeps the generic type information that
                    // Gson needs.
                    Type t = new TypeToken<AuthResponse>() {
                    }.getType();
                    // An empty body makes Gson return null, so r.getCode() throws
                    // NullPointerException and the generic catch below reports U100.
                    AuthResponse r = new Gson().fromJson(s, t);
                    String code = r.getCode();
                    String msg = r.getMsg();
                    // Success depends on the JSON code string, not on the HTTP status, e.g. HTTP
                    // 500 with code "200" still succeeds, while HTTP 200 with code "401" goes to
                    // onError.
                    if ("200".equals(code)) {
                        AuthResponseData d = r.getData();
                        listener.onSuccess(d);
                    } else {
                        listener.onError(code, msg);
                    }
                } catch (JsonSyntaxException e) {
                    // Invalid JSON is parsed again as an AutoBindResponse. If that also fails, the caller
                    // gets "J100".
                    reportParseError(s, listener);
                } catch (Exception e) {
                    // Any other exception, such as a null-pointer case, collapses into U100.
                    listener.onError("U100", "其他错误");
                }
            }
        }, listener);
    }

    //CardAuth认证挑战
    public static void requestChallenge(String token, String iccId, QsspCallback listener) {
        // A random UUID with its dashes removed, leaving 32 hex characters.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // A fixed suffix is appended to iccId, e.g. "8986" gives "8986IMEI123".
        String imei = iccId + "IMEI123";
        // AppInfo receives imei, token, the fixed string "36", and token joined to iccId with an
        // underscore, e.g. "tok_8986".
        AppInfo appInfo = new AppInfo(imei, token, "36", token + "_" + iccId);
        ChallengeRequest p = new ChallengeRequest(uuid, iccId, appInfo);
        String u = ApiConfig.baseUrl + "qbudsapp/qssp/sdk/v1/challenge_value";
        LogHelper.logInfo("认证挑战请求:" + p);
        // Network failures here report NETWORK_ERROR, where the other requests use N100.
        post2(p, u, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                String msg = e.getMessage();
                listener.onError("NETWORK_ERROR", "网络错误:" + msg);
                LogHelper.logInfo("CardAuth认证挑战请求====" + msg);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    listener.onError("U100", AppConstants.EMPTY_RESPONSE_MESSAGE);
                    LogHelper.logInfo("YC绑定：结果：response body is null");
                    return;
                }
                String s;
                try {
                    s = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                try {
                    Type t = new TypeToken<ChallengeResponse>() {
                    }.getType();
                    ChallengeResponse r = new Gson().fromJson(s, t);
                    String code = r.getCode();
                    String msg = r.getMsg();
                    if ("200".equals(code)) {
                        ChallengeResponseData d = r.getData();
                        listener.onSuccess(d);
                    } else {
                        listener.onError(code, msg);
                    }
                } catch (JsonSyntaxException e) {
                    reportParseError(s, listener);
                } catch (Exception e) {
                    listener.onError("U100", "其他错误");
                }
                // Logs the raw body after the listener has been called, on every path that got as
                // far as parsing.
                LogHelper.logInfo("WebRequest:" + s);
            }
        }, listener);
    }

    /**
     * Builds a new OkHttpClient for each call, with the shared socket factory, trust manager and
     * hostname verifier and 10-second connect, read and write timeouts, then enqueues the request
     * and returns before any response. An exception while serialising or building the request,
     * e.g. from a malformed url, is reported at once on the caller's thread as PARAM_ERROR, and c
     * is then never called.
     */
    public static void post2(Object p, String url, okhttp3.Callback c, QsspCallback listener) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(p);
            // No charset is given, so OkHttp encodes the JSON as UTF-8.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            Request request = new Request.Builder().post(body).url(url).build();
            OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, trustManager).hostnameVerifier(hostnameVerifier).connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build();
            Call call = client.newCall(request);
            call.enqueue(c);
        } catch (Exception e) {
            listener.onError("PARAM_ERROR", "请求参数错误");
            LogHelper.logError("PARAM_ERROR:" + url + "   message:" + e.getMessage());
        }
    }

    //生成组密钥id
    public static void requestGroupKeyId(final GroupKeyIdRequest p, QsspCallback listener) {
        // On success the listener receives GroupKeyIdResponseData.
        post2(p, ApiConfig.baseUrl + "qbudsapp/qssp/sdk/v1/group_key_id", new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                String msg = e.getMessage();
                listener.onError("N100", "网络错误:" + msg);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response resp) throws IOException {
                ResponseBody body = resp.body();
                if (body == null) {
                    listener.onError("U100", AppConstants.EMPTY_RESPONSE_MESSAGE);
                    LogHelper.logInfo("WebRequest：结果：response body is null");
                    return;
                }
                String s;
                try {
                    s = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                try {
                    Type t = new TypeToken<GroupKeyIdResponse>() {
                    }.getType();
                    GroupKeyIdResponse r = new Gson().fromJson(s, t);
                    String code = r.getCode();
                    String msg = r.getMsg();
                    if ("200".equals(code)) {
                        GroupKeyIdResponseData d = r.getData();
                        listener.onSuccess(d);
                    } else {
                        listener.onError(code, msg);
                    }
                } catch (JsonSyntaxException e) {
                    reportParseError(s, listener);
                } catch (Exception e) {
                    listener.onError("U100", "其他错误");
                }
                // Logs the request object p, not the response.
                LogHelper.logInfo("生成组密钥结果====" + p);
            }
        }, listener);
        // Runs right after enqueue returns, so it usually appears in the log before the result.
        LogHelper.logInfo("生成组密钥请求====" + p);
    }

    //获取组密钥
    public static void requestGroupKey(GroupKeyGetRequest p, QsspCallback listener) {
        // On success the listener receives GroupKeyGetResponseData.
        post2(p, ApiConfig.baseUrl + "qbudsapp/qssp/sdk/v1/group_key", new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                String msg = e.getMessage();
                listener.onError("N100", "网络错误:" + msg);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    listener.onError("U100", AppConstants.EMPTY_RESPONSE_MESSAGE);
                    LogHelper.logInfo("WebRequest：结果：response body is null");
                    return;
                }
                String s;
                try {
                    s = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // Only the length of the body is logged here, not its content.
                LogHelper.logInfo("获取组密钥结果====" + s.length());
                try {
                    Type t = new TypeToken<GroupKeyGetResponse>() {
                    }.getType();
                    GroupKeyGetResponse r = new Gson().fromJson(s, t);
                    String code = r.getCode();
                    String msg = r.getMsg();
                    if ("200".equals(code)) {
                        GroupKeyGetResponseData d = r.getData();
                        listener.onSuccess(d);
                    } else {
                        listener.onError(code, msg);
                    }
                } catch (JsonSyntaxException e) {
                    reportParseError(s, listener);
                } catch (Exception e) {
                    listener.onError("U100", "其他错误");
                }
            }
        }, listener);
        LogHelper.logInfo("获取组密钥请求====" + p);
    }

    /**
     * Creates the trust manager and a TLSv1.2 context built on it, with null for key managers (so
     * no client certificate is offered) and a fresh SecureRandom.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            // Assigns the shared static trustManager, which post2 later hands to OkHttp together
            // with this factory.
            trustManager = new TrustAllManager();
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            factory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return factory;
    }

    //使用系统默认证书校验
    public static class TrustAllManager implements X509TrustManager {

        /**
         * The platform's default X509 trust manager; each check is logged and then delegated to
         * it, so certificate chains are checked against the system trust store.
         */
        private final X509TrustManager delegate;

        public TrustAllManager() {
            delegate = platformTrustManager();
        }

        private static X509TrustManager platformTrustManager() {
            try {
                // Initialising with a null KeyStore selects the system default trust store.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                // Returns the first X509 trust manager the factory offers; if there is none, the
                // exception below is thrown.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Security setup failures become unchecked exceptions thrown from the constructor.
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            LogHelper.logInfo("authType checkClientTrusted" + authType);
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            LogHelper.logInfo("authType checkServerTrusted" + authType);
            // A rejected chain makes the delegate throw CertificateException, which aborts the
            // handshake.
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    /**
     * Reads s as an AutoBindResponse and passes its code and message on. Only a JSON syntax error is
     * turned into "J100".
     */
    public static void parseErrorResponse(String s, QsspCallback listener) {
        try {
            Type t = new TypeToken<AutoBindResponse>() {
            }.getType();
            AutoBindResponse r1 = new Gson().fromJson(s, t);
            listener.onError(r1.getCode(), r1.getMsg());
        } catch (JsonSyntaxException e) {
            listener.onError("J100", "请求结果解析错误");
        }
    }

    /**
     * The only path that the four response handlers use for malformed JSON; it delegates
     * unchanged.
     */
    public static void reportParseError(String s, QsspCallback listener) {
        parseErrorResponse(s, listener);
    }
}
