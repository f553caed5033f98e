/*
 * Page addresses are built by appending paths to ApiConfig.BASE_URL; the policy addresses come
 * from PolicyUrls in Chinese and English forms.
 */
package unnamed;

/**
 * Web pages the app opens in the browser or in AgreementActivity; all on the server root of
 * ApiConfig.
 */
public class UrlConstants {

    /** Notes on finding and pairing the earbuds. */
    public static final String URL = ApiConfig.BASE_URL + "/pages/pair_guide.html";

    public static final String officialSiteUrl = ApiConfig.BASE_URL + "/pages/official_site.html";

    public static final String officialAccountUrl = ApiConfig.BASE_URL + "/pages/official_account.html";

    /** The earbuds' how-to videos (V3GuideActivity). */
    public static final String VIDEO_URL = ApiConfig.BASE_URL + "/pages/buds_videos.html";

    /**
     * Each policy has a CN and an EN address, kept as separate constants.
     */
    public static final String privacyPolicyUrl = PolicyUrls.PRIVACY_POLICY_CN;
    public static final String privacyPolicyEnUrl = PolicyUrls.PRIVACY_POLICY_EN;

    public static final String termsUrl = PolicyUrls.USER_AGREEMENT_CN;
    public static final String termsEnUrl = PolicyUrls.USER_AGREEMENT_EN;
}
