/*
 * Static helpers that send HTTP requests with OkHttp: each builds a Request (JSON, form or
 * multipart body, optional headers), creates a fresh OkHttpClient with 10-second connect, read and
 * write timeouts and the shared sslSocketFactory, trustManager and hostnameVerifier, then enqueues
 * it so the caller's Callback or EventSourceListener runs asynchronously. The TLS pieces come from
 * a TLSv1.2 SSLContext whose sole trust manager, AllowAllTrustManager, delegates each check to the
 * platform default X509TrustManager. fetchAppVersion and fetchVersion sit on get3 and turn
 * outcomes into android.os.Handler messages: what 200 carries the parsed RequestVersion, what 500
 * a map with an "info" text.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.version.RequestVersion;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.jetbrains.annotations.NotNull;

public class HttpClientUtils {
    /**
     * Static fields initialize in textual order: this initializer calls createSslSocketFactory,
     * which also assigns trustManager. trustManager has no initializer of its own, so that
     * assignment survives; giving it one, even = null, would run afterwards and replace the
     * instance this factory's SSLContext was built with. Every client builder below passes this
     * pair together.
     */
    public static SSLSocketFactory sslSocketFactory=createSslSocketFactory();
    public static AllowAllTrustManager trustManager;
    public static HostnameVerifier hostnameVerifier=HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Builds a TLSv1.2 context with AllowAllTrustManager as its only trust manager and the
     * platform's default key managers (null); any exception is logged and the method returns null.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            trustManager = new AllowAllTrustManager();
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
           LogHelper.logError(e);
        }
        return ssfFactory;
    }
    /**
     * 使用系统默认证书校验
     */
    public static class AllowAllTrustManager implements X509TrustManager {
        /**
         * Resolved once per instance; null when the platform factory yields no X509TrustManager or
         * throws.
         */
        private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

        private static X509TrustManager loadPlatformTrustManager() {
            try {
                // Initializing with a null KeyStore makes the factory use the platform's default
                // trust store; the first X509TrustManager it returns is kept.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                LogHelper.logError(e);
            }
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            LogHelper.logInfo("authType checkClientTrusted" + authType);
            // Without a platform manager every chain is rejected, never accepted.
            if (platformTrustManager == null) {
                throw new CertificateException("No X509TrustManager available");
            }
            platformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            LogHelper.logInfo("authType checkServerTrusted" + authType);
            if (platformTrustManager == null) {
                throw new CertificateException("No X509TrustManager available");
            }
            platformTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array, not null, when there is no platform manager.
            if (platformTrustManager == null) {
                return new X509Certificate[0];
            }
            return platformTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * Serializes data with Gson as a JSON POST body; OkHttp invokes the callback on its own worker
     * thread, not the Android main thread.
     */
    public static void postJson(Object data, String url, Callback callback) {
        RequestBody okBody = RequestBody.create(new Gson().toJson(data), MediaType.parse("application/json"));//请求body
        Request.Builder builder = new Request.Builder().post(okBody).url(url);//请求builder
        Request request = builder.build();

        //1 创建okhttp实例
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        //2.新建一个call对象，去请求网络接口
        Call call = client.newCall(request);
        call.enqueue(callback);
    }
    /**
     * Same request as postJson, but the body is typed as a map.
     */
    public static void postJsonMap(Map<String,Object> data, String url, Callback callback) {
        RequestBody okBody = RequestBody.create(new Gson().toJson(data), MediaType.parse("application/json"));//请求body
        Request.Builder builder = new Request.Builder().post(okBody).url(url);//请求builder
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        //2.新建一个call对象，去请求网络接口
        Call call = client.newCall(request);
        call.enqueue(callback);
    }
    /**
     * Posts data as a URL-encoded form built by FormUtils.toFormString; caller headers pass
     * through addFormHeader first.
     */
    public static void postForm(Object data,Map<String, String> headers, String url, Callback callback) {
        RequestBody okBody = RequestBody.create(FormUtils.toFormString(data), MediaType.parse("application/x-www-form-urlencoded"));//请求body
        Request.Builder builder = new Request.Builder().post(okBody).url(url);//请求builder
        if(headers!=null&&!headers.isEmpty()) {
            headers.forEach((k, v) -> addFormHeader(builder, k, v));
        }
        // addHeader appends rather than replaces, so a Content-Type also supplied by the caller
        // ends up sent twice.
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        //2.新建一个call对象，去请求网络接口
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Sends a plain GET to the URL exactly as given, with no headers added.
     */
    public static void get3(Map<String,Object> data, String url, Callback callback) {
        Request.Builder builder = new Request.Builder().get().url(url);//请求builder
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        //2.新建一个call对象，去请求网络接口
        Call call = client.newCall(request);
        call.enqueue(callback);
    }
    /**
     * Opens a server-sent-events stream at once with a JSON POST body; events and failures arrive
     * only through the listener.
     */
    public static void postEventSource(Object data, String url, EventSourceListener callback) {
        RequestBody okBody = RequestBody.create(new Gson().toJson(data), MediaType.parse("application/json"));//请求body
        Request.Builder builder = new Request.Builder().post(okBody).url(url);//请求builder
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        EventSources.createFactory(client).newEventSource(request,callback);
    }
    /**
     * JSON POST like postJson, plus caller headers filtered by addPostHeader.
     */
    public static void postJsonWithHeaders(Object data,Map<String, String> headers, String url, Callback callback) {
        RequestBody okBody = RequestBody.create(new Gson().toJson(data), MediaType.parse("application/json"));//请求body
        Request.Builder builder = new Request.Builder().post(okBody).url(url);//请求builder
        if(headers!=null&&!headers.isEmpty()) {
            headers.forEach((k, v) -> addPostHeader(builder, k, v));
        }
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        //2.新建一个call对象，去请求网络接口
        Call call = client.newCall(request);
        call.enqueue(callback);
    }
    /**
     * DELETE with no body; caller headers go through addDeleteHeader.
     */
    public static void delete2(Map<String, String> headers, String url, Callback callback) {
        Request.Builder builder = new Request.Builder().delete().url(url);//请求builder
        if(headers!=null&&!headers.isEmpty()) {
            headers.forEach((k, v) -> addDeleteHeader(builder, k, v));
        }
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        //2.新建一个call对象，去请求网络接口
        Call call = client.newCall(request);
        call.enqueue(callback);
    }
    /**
     * GET with caller headers filtered by addGetHeader.
     */
    public static void getWithHeaders(Map<String,String> headers, String url, Callback callback) {
        Request.Builder builder = new Request.Builder().get().url(url);//请求builder
        if(headers!=null&&!headers.isEmpty()) {
            headers.forEach((k, v) -> addGetHeader(builder, k, v));
        }
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        //2.新建一个call对象，去请求网络接口
        Call call = client.newCall(request);
        call.enqueue(callback);
    }
    /**
     * Results go to the Handler because the OkHttp callbacks run off the main thread. Example: gn
     * "A1" and version "2.0" request ApiConfig.appVersionUrl + "A1&version=2.0". Network failure
     * sends what 500 with info "网络错误"; success sends what 200 with a map holding the
     * RequestVersion under "data".
     */
    public static void fetchAppVersion(Handler handler, String version, String gn) {
        String url = ApiConfig.appVersionUrl + gn+"&version="+version;
        LogHelper.logInfo("CE获取APP版本地址："+url);
        get3(new HashMap<>(),url,new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Map<String,Object> params = new HashMap<>();
                params.put("info","网络错误");
                Message message = Message.obtain(handler,500,params);
                message.sendToTarget();
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response)  {
                try {
                    // The HTTP status code is not checked; what 200 only means the body was read
                    // and parsed, while any exception becomes what 500 with info "接口错误".
                    String str = response.body().string();

                    RequestVersion version = new Gson().fromJson(str, new TypeToken<RequestVersion>() {}.getType());
                    Map<String,Object> params = new HashMap<>();
                    params.put("data",version);
                    Message message = Message.obtain(handler,200,params);
                    message.sendToTarget();
                } catch (Exception e) {
                    Map<String,Object> params = new HashMap<>();
                    params.put("info","接口错误");
                    Message message = Message.obtain(handler,500,params);
                    message.sendToTarget();
                    LogHelper.logInfo(e);
                }
            }

        });
    }
    /**
     * The URL is ip followed directly by createVersion. Unlike fetchAppVersion, a what 200 message
     * carries the RequestVersion itself as obj rather than a map.
     */
    public static void fetchVersion(String ip, Handler handler, String createVersion) {
        String url = ip +createVersion;
        get3(new HashMap<>(),url,new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Map<String,Object> params = new HashMap<>();
                params.put("info","网络错误");
                Message message = Message.obtain(handler,500,params);
                message.sendToTarget();
                LogHelper.logInfo("请求地址："+url+"，请求结果："+e);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response)  {
                try {
                    String str = response.body().string();
                    RequestVersion version = new Gson().fromJson(str, new TypeToken<RequestVersion>() {}.getType());
                    String valid = version.getValid();
                    // Only a null valid or "1" produces a message; any other value sends nothing,
                    // so the handler hears neither 200 nor 500 for that response.
                    if(valid==null){
                        Message message = Message.obtain(handler,200,version);
                        message.sendToTarget();
                    }else if("1".equals(valid)){
                        Message message = Message.obtain(handler,200,version);
                        message.sendToTarget();
                    }

                    LogHelper.logInfo("请求地址："+url+"，请求结果："+str);
                } catch (Exception e) {
                    // Also reached when Gson yields null, since getValid then throws.
                    LogHelper.logError(e);
                    Map<String,Object> params = new HashMap<>();
                    params.put("info","接口错误");
                    Message message = Message.obtain(handler,500,params);
                    message.sendToTarget();
                    LogHelper.logInfo("请求地址："+url+"，请求结果："+e);
                }
            }

        });
    }


    
    public static final MediaType imageMediaType = MediaType.Companion.parse("image/*;charset=utf-8");
    public static final MediaType multipartMediaType = MediaType.Companion.parse("multipart/form-data;charset=utf-8");


    /**
     * Form 客户端添加Header
     */
    public static void addFormHeader(Request.Builder builder, String key, String value) {
        // A header is dropped when its key or value is null or empty; the other four add*Header
        // helpers apply the same rule.
        if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)))
            builder.addHeader(key, value);
    }

    /**
     * POST 客户端添加Header
     */
    public static void addPostHeader(Request.Builder builder, String key, String value) {
        if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)))
            builder.addHeader(key, value);
    }

    /**
     * DELETE 客户端添加Header
     */
    public static void addDeleteHeader(Request.Builder builder, String key, String value) {
        if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)))
            builder.addHeader(key, value);
    }

    /**
     * GET 客户端添加Header
     */
    public static void addGetHeader(Request.Builder builder, String key, String value) {
        if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)))
            builder.addHeader(key, value);
    }

    /**
     * 文件上传 客户端添加Header
     */
    public static void addMultipartHeader(Request.Builder builder, String key, String value) {
        if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)))
            builder.addHeader(key, value);
    }




    /**
     * Each non-null file becomes a form part named prefix plus its list index, so null entries
     * leave gaps: prefix "file" with [a, null, b] gives parts "file0" and "file2". Headers pass
     * through addMultipartHeader, and the request is a POST to path.
     */
    public static void uploadFiles(String path, Map<String, String> headers,String prefix, List<File> fileList, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (int i = 0; i < fileList.size(); i++) {
            File imgFile = fileList.get(i);
            if (imgFile != null) {
                String imgFilePath = imgFile.getPath();
                // The check is on the path suffix only and is case-sensitive, so "x.LOG" is sent
                // as an image part.
                if (imgFilePath != null && imgFilePath.endsWith(".log")) {
                    builder.addFormDataPart(prefix + i, imgFile.getName(), RequestBody.Companion.create(imgFile, multipartMediaType));
                } else {
                    builder.addFormDataPart(prefix + i, imgFile.getName(), RequestBody.Companion.create(imgFile, imageMediaType));
                }
            }
        }
        RequestBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        if(headers!=null&&!headers.isEmpty()) {
            headers.forEach((k, v) -> addMultipartHeader(requestBuilder, k, v));
        }
        requestBuilder.url(path);
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory,trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        String r = new Gson().toJson(request);

        String msg = "请求参数===" + r;
        // Enqueued asynchronously; the callback runs on an OkHttp worker thread.
        client.newCall(request).enqueue(callback);
    }
}
