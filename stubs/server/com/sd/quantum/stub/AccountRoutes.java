package com.sd.quantum.stub;

import static com.sd.quantum.stub.StubServer.data;
import static com.sd.quantum.stub.StubServer.text;
import static com.sd.quantum.stub.StubServer.bearer;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stands in for the account server: image captcha, SMS code (the "SMS" is printed on the server's
 * console instead of being sent), sign-in with phone number and SMS code, token check, token
 * refresh, sign-out and account deletion, plus the user agreement and privacy policy pages.
 * Kept in memory: the captchas (one use each), the SMS codes (one use, 5 minutes), the accounts
 * and their token pairs (access token 12 hours, refresh token 30 days; a refresh, sign-out or
 * deletion revokes the pair). Signed-in access tokens are registered in server.tokenToAccount for
 * the other areas.
 * <p>
 * Replies follow the app's models: {requestSn, code, msg, data}, code "200" on success. A wrong or
 * used SMS code is refused with "短信验证码不合法", which the app shows in its own words; a stale
 * access token fails the check with 1001 (the app then refreshes), a stale refresh token is a 401
 * whose body says "invalid" (the app signs in again), and deletion with a stale token gives 700.
 * Carrier one-tap sign-in is refused: no carrier stands behind the stand-in.
 * <p>
 * The older login screen's endpoints: send_code {phone} sends an SMS code without a captcha (the
 * SMS code sign-in above then takes it), pwd_login {phone, password} signs in an account that has a
 * password (kept in passwords; set outside the app) and refuses any other pair with 4001, on which
 * that screen tries the digits as an SMS code; the token comes back as data.token.
 */
public class AccountRoutes {

    public static final String ACCOUNT = "/qbudsapp/account/v1/";
    public static final String CLIENT_AUTH = "Basic " + Base64.getEncoder()
            .encodeToString("qbuds:qbuds".getBytes(StandardCharsets.UTF_8));
    public static final String INVALID_SMS_CODE = "短信验证码不合法";
    public static final long SMS_CODE_MILLIS = 5 * 60 * 1000L;
    public static final long ACCESS_MILLIS = 12 * 3600 * 1000L;
    public static final long REFRESH_MILLIS = 30 * 24 * 3600 * 1000L;

    /** One issued SMS code. */
    public static final class SmsCode {
        public final String code;
        public final long expiresAt;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** One issued token pair. */
    public static final class Tokens {
        public final String account;
        public final String access;
        public final String refresh;
        public final long issuedAt;
        public final long accessExpiresAt;
        public final long refreshExpiresAt;

        Tokens(String account, String access, String refresh, long issuedAt) {
            this.account = account;
            this.access = access;
            this.refresh = refresh;
            this.issuedAt = issuedAt;
            this.accessExpiresAt = issuedAt + ACCESS_MILLIS;
            this.refreshExpiresAt = issuedAt + REFRESH_MILLIS;
        }
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    /** captcha uuid -> the code drawn in its image */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** phone number as the app sent it ("+8613800000000") -> its SMS code */
    public final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    public final Set<String> accounts = ConcurrentHashMap.newKeySet();
    /** account -> its password */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Tokens> byAccess = new ConcurrentHashMap<>();
    private final Map<String, Tokens> byRefresh = new ConcurrentHashMap<>();

    public AccountRoutes(StubServer server) {
        this.server = server;
        server.route("GET", ACCOUNT + "img_code", this::imgCode);
        server.route("POST", ACCOUNT + "vcode", this::vcode);
        server.route("POST", ACCOUNT + "login", this::login);
        server.route("POST", ACCOUNT + "send_code", this::sendCode);
        server.route("POST", ACCOUNT + "pwd_login", this::passwordLogin);
        server.route("GET", ACCOUNT + "check_token", this::checkToken);
        server.route("POST", ACCOUNT + "refresh_token", this::refreshToken);
        server.route("POST", ACCOUNT + "logout", this::logout);
        server.route("POST", ACCOUNT + "unregister", this::unregister);
        page("user_agreement_cn", "用户协议", "欢迎使用本应用。使用前请阅读本协议：您的账号以手机号注册，可随时在“安全”中注销，注销后账号及其数据将被删除。");
        page("user_agreement_en", "User Agreement", "Welcome. Your account is registered with your phone number and can be deleted at any time under Safety; its data is then removed.");
        page("privacy_policy_cn", "隐私政策", "我们仅为登录和提供服务保存您的手机号及使用数据，不向第三方提供。注销账号后这些数据将被删除。");
        page("privacy_policy_en", "Privacy Policy", "We keep your phone number and usage data only to sign you in and provide the service, and share them with no one. Deleting the account removes them.");
    }

    // ---- captcha and SMS code ----

    /** A new captcha: four digits drawn in a PNG, kept under a new uuid until it is used once. */
    private StubServer.Reply imgCode(StubServer.Req req) throws IOException {
        String code = digits(4);
        String uuid = UUID.randomUUID().toString().replace("-", "");
        captchas.put(uuid, code);
        // what a person reads off the image
        server.print("captcha " + uuid + ": " + code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uuid", uuid);
        data.put("img", Base64.getEncoder().encodeToString(drawCode(code)));
        return reply(req.header("requestSn"), "200", "成功", data);
    }

    /** Checks the captcha (used up either way) and the number, then "sends" a 4-digit code. */
    private StubServer.Reply vcode(StubServer.Req req) {
        JsonObject body = req.json();
        String requestSn = text(body, "requestSn");
        JsonObject data = data(body);
        boolean en = "en-US".equals(text(data, "lang"));
        String account = text(data, "account");
        String uuid = text(data, "uuid");
        String imgcode = text(data, "imgcode");
        String expected = uuid == null ? null : captchas.remove(uuid);
        if (expected == null || imgcode == null || !expected.equalsIgnoreCase(imgcode.trim())) {
            return reply(requestSn, "400", en ? "Wrong image code, please try again" : "图形验证码错误，请重新输入", null);
        }
        if (!"SMS".equals(text(data, "type")) || account == null || !account.matches("\\+?\\d{6,15}")) {
            return reply(requestSn, "400", en ? "Invalid phone number" : "手机号格式不正确", null);
        }
        sendSms(account);
        return reply(requestSn, "200", en ? "Code sent" : "验证码已发送", new LinkedHashMap<>());
    }

    private void sendSms(String account) {
        String code = digits(4);
        smsCodes.put(account, new SmsCode(code, System.currentTimeMillis() + SMS_CODE_MILLIS));
        server.print("SMS to " + account + ": your sign-in code is " + code);
    }

    /** The older login screen: checks the number, then "sends" a 4-digit code. */
    private StubServer.Reply sendCode(StubServer.Req req) {
        String phone = text(req.json(), "phone");
        if (phone == null || !phone.matches("\\+?\\d{6,15}")) {
            return reply(null, "400", "手机号格式不正确", null);
        }
        sendSms(phone);
        return reply(null, "200", "验证码已发送", null);
    }

    private synchronized StubServer.Reply passwordLogin(StubServer.Req req) {
        JsonObject body = req.json();
        String phone = text(body, "phone");
        String password = phone == null ? null : passwords.get(phone);
        if (password == null || !password.equals(text(body, "password")) || !accounts.contains(phone)) {
            return reply(null, "4001", "账号或密码错误", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", issue(phone).access);
        return reply(null, "200", "成功", data);
    }

    // ---- sign-in and tokens ----

    /**
     * Sign-in form {scope, social, verifycode}: with a verifycode, social is the phone number (with
     * or without its "+country" prefix) and the code must be its latest, unused, unexpired SMS
     * code; the account is made on its first sign-in. Without one it is a carrier one-tap token.
     */
    private synchronized StubServer.Reply login(StubServer.Req req) {
        if (!CLIENT_AUTH.equals(req.header("Authorization"))) {
            return reply(null, "401", "客户端认证失败", null);
        }
        String phone = req.param("social");
        String code = req.param("verifycode");
        if (code == null) {
            return reply(null, "400", "一键登录不可用，请使用验证码登录", null);
        }
        String number = phone == null || phone.isEmpty() ? null : smsNumberOf(phone);
        SmsCode sent = number == null ? null : smsCodes.get(number);
        if (sent == null || sent.expiresAt < System.currentTimeMillis() || !sent.code.equals(code.trim())) {
            return reply(null, "400", INVALID_SMS_CODE, null);
        }
        smsCodes.remove(number);
        if (accounts.add(phone)) {
            server.print("new account " + phone);
        }
        return reply(null, "200", "成功", tokenData(issue(phone)));
    }

    /** The number an SMS code was sent to for this sign-in phone: the same, or with a "+cc" prefix. */
    private String smsNumberOf(String phone) {
        if (smsCodes.containsKey(phone)) {
            return phone;
        }
        for (String number : smsCodes.keySet()) {
            if (number.startsWith("+") && number.endsWith(phone) && number.length() - phone.length() <= 4) {
                return number;
            }
        }
        return null;
    }

    private synchronized StubServer.Reply checkToken(StubServer.Req req) {
        String requestSn = req.header("requestSn");
        Tokens tokens = live(req.param("token"));
        if (tokens == null) {
            return reply(requestSn, "1001", "token无效或已过期", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("expiresAt", tokens.accessExpiresAt / 1000);
        if ("true".equals(req.param("needUserInfo"))) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userName", tokens.account);
            user.put("nickName", tokens.account);
            user.put("phonenumber", tokens.account);
            user.put("email", "");
            data.put("user", user);
        }
        return reply(requestSn, "200", "成功", data);
    }

    /** Form {scope, refreshToken}: a live refresh token is swapped for a new pair, the old one revoked. */
    private synchronized StubServer.Reply refreshToken(StubServer.Req req) {
        if (!CLIENT_AUTH.equals(req.header("Authorization"))) {
            return StubServer.Reply.status(401, "{\"error\":\"invalid_client\"}");
        }
        Tokens old = byRefresh.get(String.valueOf(req.param("refreshToken")));
        if (old == null || old.refreshExpiresAt < System.currentTimeMillis() || !accounts.contains(old.account)) {
            return StubServer.Reply.status(401, "{\"error\":\"invalid_grant\",\"error_description\":\"invalid refresh token\"}");
        }
        revoke(old);
        return reply(null, "200", "成功", tokenData(issue(old.account)));
    }

    private synchronized StubServer.Reply logout(StubServer.Req req) {
        Tokens tokens = live(bearer(req));
        if (tokens == null) {
            return replyInt(req.header("requestSn"), 401, "token无效或已过期");
        }
        revoke(tokens);
        server.print("signed out " + tokens.account);
        return replyInt(req.header("requestSn"), 200, "成功");
    }

    /** Deletes the token's account with every token pair it has; a stale token gives 700. */
    private synchronized StubServer.Reply unregister(StubServer.Req req) {
        JsonObject body = req.json();
        String requestSn = text(body, "requestSn");
        Tokens tokens = live(bearer(req));
        if (tokens == null) {
            return replyInt(requestSn, 700, "认证信息过期，请重新登录");
        }
        String account = tokens.account;
        for (Tokens other : byAccess.values().toArray(new Tokens[0])) {
            if (other.account.equals(account)) {
                revoke(other);
            }
        }
        accounts.remove(account);
        server.print("account deleted " + account);
        return replyInt(requestSn, 200, "成功");
    }

    private Tokens issue(String account) {
        Tokens tokens = new Tokens(account, UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis());
        byAccess.put(tokens.access, tokens);
        byRefresh.put(tokens.refresh, tokens);
        server.tokenToAccount.put(tokens.access, account);
        return tokens;
    }

    private void revoke(Tokens tokens) {
        byAccess.remove(tokens.access);
        byRefresh.remove(tokens.refresh);
        server.tokenToAccount.remove(tokens.access);
    }

    /** The pair of a live access token; an expired one is revoked. */
    private Tokens live(String access) {
        Tokens tokens = access == null ? null : byAccess.get(access);
        if (tokens != null && tokens.accessExpiresAt < System.currentTimeMillis()) {
            revoke(tokens);
            return null;
        }
        return tokens;
    }

    /** RespTokenData: accessToken{tokenValue, issuedAt, expiresAt, tokenType, scopes}, refreshToken{...}. */
    private static Map<String, Object> tokenData(Tokens tokens) {
        Map<String, Object> access = new LinkedHashMap<>();
        access.put("tokenValue", tokens.access);
        access.put("issuedAt", tokens.issuedAt / 1000);
        access.put("expiresAt", tokens.accessExpiresAt / 1000);
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("value", "Bearer");
        access.put("tokenType", type);
        access.put("scopes", new String[]{"server"});
        Map<String, Object> refresh = new LinkedHashMap<>();
        refresh.put("tokenValue", tokens.refresh);
        refresh.put("issuedAt", tokens.issuedAt / 1000);
        refresh.put("expiresAt", tokens.refreshExpiresAt / 1000);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessToken", access);
        data.put("refreshToken", refresh);
        data.put("additionalParameters", new LinkedHashMap<>());
        return data;
    }

    // ---- pages ----

    private void page(String name, String title, String text) {
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        server.route("GET", "/pages/" + name + ".html", req -> StubServer.Reply.bytes("text/html;charset=utf-8", html));
    }

    // ---- helpers ----

    private String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /** Digits 0-9 in a 3x5 grid, one row of three bits per entry, top row first. */
    private static final int[][] FONT = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The code drawn dark on light, each digit a little up or down, as a PNG. */
    private byte[] drawCode(String code) throws IOException {
        int scale = 6;
        int width = code.length() * 4 * scale + scale;
        int height = 9 * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xF2F4F7);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int[] glyph = FONT[code.charAt(i) - '0'];
            int left = scale + i * 4 * scale;
            int top = scale + random.nextInt(3 * scale);
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] >> (2 - col) & 1) == 1) {
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                image.setRGB(left + col * scale + dx, top + row * scale + dy, 0x2D3A4A);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static StubServer.Reply reply(String requestSn, String code, String msg, Object data) {
        return StubServer.envelope("requestSn", requestSn, code, msg, data);
    }

    /** Replies whose model reads code as a number (RespNoData). */
    private static StubServer.Reply replyInt(String requestSn, int code, String msg) {
        return StubServer.envelope("requestSn", requestSn, code, msg, null);
    }
}
