/*
 * Each URL is ApiConfig.BASE_URL followed by a path under /qbudsapp/account/v1, so changing the
 * base moves every account endpoint together.
 */
package unnamed;

/**
 * 账号服务器地址（验证码、登录、令牌），都取自 ApiConfig 的根地址
 */
public class ServerConfig {

    public static final String VCODE_URL = ApiConfig.BASE_URL + "/qbudsapp/account/v1/vcode";

    public static final String loginUrl = ApiConfig.BASE_URL + "/qbudsapp/account/v1/login";

    public static final String REFRESH_TOKEN_URL = ApiConfig.BASE_URL + "/qbudsapp/account/v1/refresh_token";

    /**
     * 后接 "?token=" + token + "&needUserInfo=true"
     */
    public static final String CHECK_TOKEN_URL = ApiConfig.BASE_URL + "/qbudsapp/account/v1/check_token";

    public static final String LOGOUT_URL = ApiConfig.BASE_URL + "/qbudsapp/account/v1/logout";

    public static final String UNREGISTER_URL = ApiConfig.BASE_URL + "/qbudsapp/account/v1/unregister";
}
