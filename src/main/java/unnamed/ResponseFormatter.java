/*
 * Two helpers for logging OkHttp responses.
 */
package unnamed;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络响应的日志文字
 */
public class ResponseFormatter {

    /**
     * Status line and address of a response, for the log; the body is not read.
     */
    public static String format(Response response) {
        // encodedPath leaves out the host and query, so query parameters never reach the log.
        return "网络响应码：" + response.code() + " " + response.message() + "，地址：" + response.request().url().encodedPath();
    }

    /**
     * The body as text, or null when there is none or it cannot be read. Reads the body, so
     * call it once.
     */
    public static String readBody(Response response) {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            // OkHttp lets a body be read only once; a second call throws, and that is turned into
            // null here.
            return body.string();
        } catch (Exception e) {
            return null;
        }
    }
}
