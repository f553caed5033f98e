/*
 * Each address is ApiConfig.BASE_URL plus a fixed page path and stays fixed for the run; the CN
 * and EN pages differ only in their suffix.
 */
package unnamed;

/**
 * 用户协议、隐私政策页面（中/英），都取自 ApiConfig 的根地址
 */
public class PolicyUrls {

    public static final String USER_AGREEMENT_CN = ApiConfig.BASE_URL + "/pages/user_agreement_cn.html";
    public static final String USER_AGREEMENT_EN = ApiConfig.BASE_URL + "/pages/user_agreement_en.html";
    public static final String PRIVACY_POLICY_CN = ApiConfig.BASE_URL + "/pages/privacy_policy_cn.html";
    public static final String PRIVACY_POLICY_EN = ApiConfig.BASE_URL + "/pages/privacy_policy_en.html";
}
