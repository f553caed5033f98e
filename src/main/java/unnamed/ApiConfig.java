/*
 * Every address is the root joined with a fixed path, computed once when the class initialises, so
 * changing server.url afterwards leaves these fields as they were. ASR_URL is the only derived
 * one: it keeps the root's host but switches the scheme to ws and the port to one above the
 * root's.
 */
package unnamed;

/**
 * 服务器地址：所有接口地址都取自同一个根地址（系统属性 server.url）
 */
public class ApiConfig {

    /**
     * 服务器根地址（无结尾斜杠）
     */
    public static final String BASE_URL = System.getProperty("server.url", "http://127.0.0.1:7000");

    /**
     * 服务器根地址（带结尾斜杠）
     */
    public static final String baseUrl = BASE_URL + "/";

    /**
     * The five qssp endpoints share one prefix; each is the root plus a fixed path with no query.
     */
    public static final String USER_LOGIN_URL = BASE_URL + "/qbudsapp/qssp/sdk/v1/user_login";

    public static final String reportCardUrl = BASE_URL + "/qbudsapp/qssp/sdk/v1/report_card_info";

    public static final String applyEccBlobUrl = BASE_URL + "/qbudsapp/qssp/sdk/v1/apply_ecc_blob";

    public static final String applyFillKeyUrl = BASE_URL + "/qbudsapp/qssp/sdk/v1/apply_fill_key";

    public static final String INFORM_END_FILL_URL = BASE_URL + "/qbudsapp/qssp/sdk/v1/inform_end_fill";

    /**
     * 加密录音的播放次数/时间限制
     */
    public static final String appendLimitUrl = BASE_URL + "/qbudsapp/voice/v1/append_limit";

    /**
     * 加密录音的密钥申请记录（谁在何时申请了密钥）
     */
    public static final String applyRecordUrl = BASE_URL + "/qbudsapp/voice/v1/apply_record";

    /**
     * 渠道功能列表，后接 ?channelId=..&appVersion=..&token=..
     */
    public static final String CHANNEL_FUNC_URL = BASE_URL + "/qbudsapp/channel/v1/func";

    /**
     * 固件版本检查，后接 ?type=..
     */
    public static final String FIRMWARE_VERSION_URL = BASE_URL + "/qbudsapp/firmware/v1/version";

    /**
     * APP版本检查，后接 渠道 + "&version=" + 版本
     */
    public static final String appVersionUrl = BASE_URL + "/qbudsapp/app/v1/version?gn=";

    /**
     * AI对话（SSE）
     */
    public static final String url = BASE_URL + "/aibuds/oapi/chat";

    /**
     * 广告页、权限指引页（浏览器打开）
     */
    public static final String DEFAULT_BANNER_URL = BASE_URL + "/pages/banner.html";
    /**
     * The numbered banner pages differ from the default only in the digit of their file name.
     */
    public static final String BANNER_URL_1 = BASE_URL + "/pages/banner1.html";
    public static final String BANNER_URL_2 = BASE_URL + "/pages/banner2.html";
    public static final String BANNER_URL_3 = BASE_URL + "/pages/banner3.html";
    public static final String BANNER_URL_4 = BASE_URL + "/pages/banner4.html";
    public static final String PERMISSION_GUIDE_URL = BASE_URL + "/pages/permission_guide.html";

    /**
     * 语音识别（WebSocket）：同一台机器上服务器端口 + 1，后接账号 token
     */
    public static final String ASR_URL = asrUrl();

    private static String asrUrl() {
        // URI.create throws IllegalArgumentException on a root it cannot parse, and that would
        // fail the class's initialisation.
        java.net.URI uri = java.net.URI.create(BASE_URL);
        // Only host and port are kept, so any path in the root is dropped: a root on port 8080
        // gives port 8081 with path /qasr/.
        return "ws://" + uri.getHost() + ":" + (uri.getPort() + 1) + "/qasr/";
    }
}
