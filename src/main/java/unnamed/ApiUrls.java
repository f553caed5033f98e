/*
 * Reads ApiConfig.BASE_URL and PolicyUrls while the class initialises, so these addresses always
 * share the root and policy pages chosen there; nothing is recomputed later.
 */
package unnamed;

/**
 * 接口与页面地址，都取自 ApiConfig 的根地址
 */
public class ApiUrls {

    /**
     * 图形验证码
     */
    public static final String imgCodeUrl = ApiConfig.BASE_URL + "/qbudsapp/account/v1/img_code";

    /**
     * 图片、日志上传（V5 意见反馈）
     */
    public static final String uploadUrl = ApiConfig.BASE_URL + "/qbudsapp/file/v1/upload";

    /**
     * 统计事件上报
     */
    public static final String reportUrl = ApiConfig.BASE_URL + "/qbudsapp/report/v1/action";

    /**
     * 旧版意见反馈：文件上传、保存
     */
    public static final String fileUpload = ApiConfig.BASE_URL + "/qbudsapp/feedback/v1/file_upload";
    public static final String feedbackSave = ApiConfig.BASE_URL + "/qbudsapp/feedback/v1/save";

    /**
     * 旧版登录：短信验证码（无图形验证码）、密码登录
     */
    public static final String sendCode = ApiConfig.BASE_URL + "/qbudsapp/account/v1/send_code";
    /**
     * Both old login endpoints sit under the same account path as the image code above, differing
     * only in the last segment.
     */
    public static final String passwordLogin = ApiConfig.BASE_URL + "/qbudsapp/account/v1/pwd_login";

    /**
     * 用户协议、隐私政策（深色主题同一页面）
     */
    public static final String userAgreement = PolicyUrls.USER_AGREEMENT_CN;
    public static final String userAgreementDark = PolicyUrls.USER_AGREEMENT_CN + "?theme=dark";
    public static final String privacyPolicy = PolicyUrls.PRIVACY_POLICY_CN;
    public static final String privacyPolicyDark = PolicyUrls.PRIVACY_POLICY_CN + "?theme=dark";
}
