package com.sd.quantum.stub;

import static com.sd.quantum.stub.StubServer.text;
import static com.sd.quantum.stub.StubServer.bearer;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the backend of the main screen and the general screens: the app release per
 * version channel (version check and the APK file), the channel function list (which functions
 * such as the AI assistant are shown), the feedback photo/log upload and the feedback itself, the
 * AI earbud (EOY) number check, the cover-text corpus (sent when the app's version of it is
 * older), and the web pages the app only opens (banners, guides, official site). Kept in memory:
 * the releases, the corpus, the uploaded files (each served back at its own address) and the
 * saved feedback. The older feedback screen has its own pair: an upload without a token and a
 * save naming the account as userId, both answering {resultCode, message, data}.
 */
public class MainRoutes {

    public static final String APP = "/qbudsapp/app/v1/";
    public static final String UPLOAD = "/qbudsapp/file/v1/upload";
    public static final String FILES = "/qbudsapp/file/v1/files/";
    public static final String FEEDBACK = "/qbudsapp/feedback/v1/submit";
    public static final String OLD_UPLOAD = "/qbudsapp/feedback/v1/file_upload";
    public static final String OLD_FEEDBACK = "/qbudsapp/feedback/v1/save";
    public static final String CHANNEL_FUNC = "/qbudsapp/channel/v1/func";
    public static final String EOY_CHECK = "/aibuds/oapi/check";
    public static final String CORPUS = "/qbudsapp/corpus/v1/sync";
    public static final String APK_NAME = "WindWhispers.apk";
    public static final long MAX_UPLOAD = 18L * 1024 * 1024;
    public static final String EOY_PREFIX = "86536106000";

    /** One published app version: its number, change logs and the APK made for it. */
    public static final class Release {
        public final String version;
        public final boolean mandatory;
        public final String log;
        public final String enLog;
        public final byte[] apk;

        Release(String version, boolean mandatory, String log, String enLog) throws IOException {
            this.version = version;
            this.mandatory = mandatory;
            this.log = log;
            this.enLog = enLog;
            this.apk = makeApk(version);
        }
    }

    /** One uploaded file, owned by the account that sent it. */
    public static final class Upload {
        public final String account;
        public final String name;
        public final byte[] data;

        Upload(String account, String name, byte[] data) {
            this.account = account;
            this.name = name;
            this.data = data;
        }
    }

    /** One saved feedback. */
    public static final class Feedback {
        public final String account;
        public final String content;
        public final String contact;
        public final List<String> attaches;

        Feedback(String account, String content, String contact, List<String> attaches) {
            this.account = account;
            this.content = content;
            this.contact = contact;
            this.attaches = attaches;
        }
    }

    private final StubServer server;
    public final Map<String, Release> releases = new LinkedHashMap<>();
    public final Map<String, Map<String, Boolean>> channelFuncs = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();
    /** The corpus: its version and, per type code, the type name and its texts. */
    public volatile String corpusVersion = "3";
    public final Map<String, List<String>> corpus = new LinkedHashMap<>();
    private int uploadCount = 0;

    public MainRoutes(StubServer server) throws IOException {
        this.server = server;
        releases.put("stable", new Release("1.1", false, "修复已知问题，提升连接稳定性", "Fixes and a steadier connection"));
        releases.put("beta", new Release("1.2", false, "内测版：新功能试用", "Beta: new features to try"));
        for (String channel : releases.keySet()) {
            Map<String, Boolean> funcs = new LinkedHashMap<>();
            funcs.put("ai_assistant", true);
            funcs.put("ai_buds", true);
            channelFuncs.put(channel, funcs);
        }

        server.route("GET", APP + "version", this::version);
        for (Map.Entry<String, Release> entry : releases.entrySet()) {
            Release release = entry.getValue();
            server.route("GET", apkPath(entry.getKey()) + "/" + APK_NAME,
                    req -> StubServer.Reply.bytes("application/vnd.android.package-archive", release.apk));
        }
        server.route("GET", CHANNEL_FUNC, this::channelFunc);
        server.route("POST", UPLOAD, this::upload);
        server.route("POST", FEEDBACK, this::feedback);
        server.route("POST", OLD_UPLOAD, this::oldUpload);
        server.route("POST", OLD_FEEDBACK, this::oldFeedback);
        server.route("POST", EOY_CHECK, this::eoyCheck);
        corpus.put("weather:天气", Arrays.asList("今天天气不错", "明天可能下雨"));
        corpus.put("greeting:问候", Arrays.asList("早上好", "最近怎么样"));
        server.route("POST", CORPUS, this::corpus);
        for (String page : new String[]{"banner", "banner1", "banner2", "banner3", "banner4", "permission_guide",
                "pair_guide", "official_site", "official_account", "buds_videos"}) {
            server.route("GET", "/pages/" + page + ".html", req -> page(page));
        }
    }

    private static String apkPath(String channel) {
        return APP + "apk/" + channel;
    }

    /**
     * The version check (no envelope): the channel's release when it is newer than the version
     * the app reports, otherwise an empty version, which the app reads as "up to date".
     */
    private StubServer.Reply version(StubServer.Req req) {
        String channel = req.param("gn");
        String appVersion = req.param("version");
        Release release = releases.get(channel);
        if (release == null || appVersion == null) {
            return StubServer.Reply.status(400, "unknown channel or version");
        }
        JsonObject body = new JsonObject();
        body.addProperty("valid", "1");
        if (compareVersions(release.version, appVersion) > 0) {
            body.addProperty("version", release.version);
            body.addProperty("url", root(req) + apkPath(channel));
            body.addProperty("mandatory", release.mandatory ? "1" : "0");
            body.addProperty("updatelog", release.log);
            body.addProperty("updateenlog", release.enLog);
            body.addProperty("filelength", String.valueOf(release.apk.length));
        } else {
            body.addProperty("version", "");
        }
        return StubServer.Reply.json(body);
    }

    /** The functions of a channel for a signed-in account. */
    private StubServer.Reply channelFunc(StubServer.Req req) {
        String requestSn = req.param("requestSn");
        if (server.account(req.param("token")) == null) {
            return StubServer.envelope("requestSn", requestSn, "401", "token invalid", null);
        }
        Map<String, Boolean> funcs = channelFuncs.get(req.param("channelId"));
        if (funcs == null) {
            return StubServer.envelope("requestSn", requestSn, "404", "unknown channel", null);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map.Entry<String, Boolean> func : funcs.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("funCode", func.getKey());
            item.put("visible", func.getValue());
            data.add(item);
        }
        return StubServer.envelope("requestSn", requestSn, "200", "success", data);
    }

    /**
     * Multipart upload with "Authorization: Bearer <token>": each file part is kept and served
     * back at its own address; the reply lists those addresses in the order sent.
     */
    private StubServer.Reply upload(StubServer.Req req) {
        String account = server.account(bearer(req));
        if (account == null) {
            return StubServer.envelope("requestSn", null, "401", "token invalid", null);
        }
        List<String> urls = new ArrayList<>();
        String code = store(req, account, urls);
        return StubServer.envelope("requestSn", null, code, code.equals("200") ? "success" : "upload refused", code.equals("200") ? urls : null);
    }

    /**
     * Keeps the file parts of a multipart request for the account (null: the older feedback
     * screen's upload, which names none), each served back at its own address added to urls;
     * "200", or 400 when there is no file part, 4000 when one is too large.
     */
    private String store(StubServer.Req req, String account, List<String> urls) {
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return "400";
        }
        List<String[]> names = new ArrayList<>();
        List<byte[]> files = new ArrayList<>();
        parseMultipart(req.body, type.substring(at + "boundary=".length()).replace("\"", ""), names, files);
        if (files.isEmpty()) {
            return "400";
        }
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).length > MAX_UPLOAD) {
                return "4000";
            }
        }
        for (int i = 0; i < files.size(); i++) {
            byte[] data = files.get(i);
            String name = names.get(i)[1].replaceAll("[^A-Za-z0-9._-]", "_");
            String path;
            synchronized (this) {
                path = FILES + (++uploadCount) + "/" + name;
                uploads.put(path, new Upload(account, name, data));
            }
            server.route("GET", path, r -> StubServer.Reply.bytes("application/octet-stream", data));
            urls.add(root(req) + path);
        }
        server.print("upload from " + account + ": " + urls);
        return "200";
    }

    private StubServer.Reply oldUpload(StubServer.Req req) {
        List<String> urls = new ArrayList<>();
        String code = store(req, null, urls);
        return result(Integer.parseInt(code), code.equals("200") ? "success" : "upload refused", urls);
    }

    /** The older feedback: a known account, text or files, and only files uploaded through oldUpload. */
    private StubServer.Reply oldFeedback(StubServer.Req req) {
        JsonObject body = req.json();
        String account = text(body, "userId");
        if (account == null || !((AccountRoutes) server.areas.get("AccountRoutes")).accounts.contains(account)) {
            return result(401, "unknown user", null);
        }
        String content = text(body, "content");
        String attachText = text(body, "attaches");
        List<String> attaches = attachText == null || attachText.isEmpty() ? new ArrayList<>() : Arrays.asList(attachText.split("#"));
        if ((content == null || content.trim().isEmpty()) && attaches.isEmpty()) {
            return result(400, "feedback is empty", null);
        }
        for (String url : attaches) {
            int at = url.indexOf(FILES);
            Upload upload = at < 0 ? null : uploads.get(url.substring(at));
            if (upload == null || upload.account != null) {
                return result(404, "unknown attachment: " + url, null);
            }
        }
        feedbacks.add(new Feedback(account, content, text(body, "contact"), attaches));
        server.print("feedback from " + account + ": " + content + " (" + attaches.size() + " files)");
        return result(200, "success", null);
    }

    private static StubServer.Reply result(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("resultCode", code);
        body.put("message", message);
        body.put("data", data);
        return StubServer.Reply.json(body);
    }

    /**
     * Saves a feedback of a signed-in account: the text must not be empty, and every attached
     * address must be a file this account uploaded.
     */
    private StubServer.Reply feedback(StubServer.Req req) {
        JsonObject body = req.json();
        String requestSn = text(body, "requestSn");
        String header = bearer(req);
        String token = header != null ? header : text(body, "token");
        String account = server.account(token);
        if (account == null) {
            return StubServer.envelope("requestSn", requestSn, 401, "token invalid", null);
        }
        String content = text(body, "content");
        if (content == null || content.trim().isEmpty()) {
            return StubServer.envelope("requestSn", requestSn, 400, "feedback content is empty", null);
        }
        String attachText = text(body, "attaches");
        List<String> attaches = new ArrayList<>();
        if (attachText != null && !attachText.isEmpty()) {
            attaches.addAll(Arrays.asList(attachText.split("#")));
        }
        for (String url : attaches) {
            int at = url.indexOf(FILES);
            Upload upload = at < 0 ? null : uploads.get(url.substring(at));
            if (upload == null || !upload.account.equals(account)) {
                return StubServer.envelope("requestSn", requestSn, 404, "unknown attachment: " + url, null);
            }
        }
        feedbacks.add(new Feedback(account, content, text(body, "contact"), attaches));
        server.print("feedback from " + account + ": " + content + " (" + attaches.size() + " files)");
        return StubServer.envelope("requestSn", requestSn, 200, "success", null);
    }

    /**
     * An EOY number is the fixed prefix and the earbud's serial, 15 digits whose last digit is the
     * Luhn check digit of the first 14 (as in a device IMEI).
     */
    private StubServer.Reply eoyCheck(StubServer.Req req) {
        JsonObject body = req.json();
        String requestSn = text(body, "requestSn");
        String number = text(body, "eoyno");
        if (number == null) {
            return StubServer.envelope("requestSn", requestSn, "400", "eoyno missing", null);
        }
        boolean valid = number.matches("\\d{15}") && number.startsWith(EOY_PREFIX) && luhnValid(number);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("valid", valid);
        return StubServer.envelope("requestSn", requestSn, "200", valid ? "success" : "number not valid", data);
    }

    /** The whole corpus when the app's version differs from this one, else none (up to date). */
    private StubServer.Reply corpus(StubServer.Req req) {
        JsonObject body = req.json();
        String requestSn = text(body, "requestSn");
        if (server.account(text(body, "token")) == null) {
            return StubServer.envelope("requestSn", requestSn, "401", "token invalid", null);
        }
        JsonObject asked = body.getAsJsonObject("data");
        List<Map<String, Object>> types = new ArrayList<>();
        if (asked == null || !corpusVersion.equals(text(asked, "version"))) {
            for (Map.Entry<String, List<String>> entry : corpus.entrySet()) {
                String[] codeAndName = entry.getKey().split(":", 2);
                Map<String, Object> type = new LinkedHashMap<>();
                type.put("typeCode", codeAndName[0]);
                type.put("typeName", codeAndName[1]);
                type.put("items", entry.getValue());
                types.add(type);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", corpusVersion);
        data.put("corpus", types);
        return StubServer.envelope("requestSn", requestSn, "200", "success", data);
    }

    private static StubServer.Reply page(String name) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1></body></html>";
        return StubServer.Reply.bytes("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String root(StubServer.Req req) {
        return "http://" + req.header("Host");
    }

    static boolean luhnValid(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Compares dotted version numbers part by part: "1.10" is later than "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The file parts of a multipart/form-data body: {field, file name} and the bytes of each. */
    static void parseMultipart(byte[] body, String boundary, List<String[]> names, List<byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String field = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                int dataEnd = next - 2; // the CRLF before the next delimiter
                names.add(new String[]{field, fileName});
                files.add(Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd)));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + key.length());
        return end < 0 ? null : headers.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A small package file made for a release: a zip holding the release's version. */
    private static byte[] makeApk(String version) throws IOException {
        // Android will not install this zip: a real APK holds at least an AndroidManifest.xml and
        // a signature, while this one holds only release.properties with the version line.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("release.properties"));
            zip.write(("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
