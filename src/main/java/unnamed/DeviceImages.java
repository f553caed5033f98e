/*
 * A constant table of user-facing error texts. Three come from AppConstants and the rest are fixed
 * Chinese strings.
 */
package unnamed;

/**
 * Texts shown for the error codes the servers answer (see DeviceImageMapper).
 */
public class DeviceImages {
    /**
     * These three reuse AppConstants values, so a change there shows here too.
     */
    public static final String IMAGE_J100 = AppConstants.ERR_J100;
    public static final String IMAGE_U100 = AppConstants.ERR_U100;
    public static final String IMAGE_N100 = AppConstants.ERR_N100;
    /**
     * Fixed texts for a request parameter error, an internal server error and an expired login
     * that asks the user to log in again.
     */
    public static final String IMAGE_PARAM100 = "请求参数错误";
    public static final String IMAGE_500 = "服务器内部错误";
    public static final String IMAGE_700 = "登录已失效，请重新登录";
    /**
     * From here on, each text only says the request failed with the number in its constant's name,
     * so the name and the text must carry the same code.
     */
    public static final String IMAGE_663 = "请求失败，错误码663";
    public static final String IMAGE_6008 = "请求失败，错误码6008";
    public static final String IMAGE_6009 = "请求失败，错误码6009";
    public static final String IMAGE_6010 = "请求失败，错误码6010";
    public static final String IMAGE_6011 = "请求失败，错误码6011";
    public static final String IMAGE_6012 = "请求失败，错误码6012";
    public static final String IMAGE_6013 = "请求失败，错误码6013";
    public static final String IMAGE_6014 = "请求失败，错误码6014";
    public static final String IMAGE_6015 = "请求失败，错误码6015";
    public static final String IMAGE_6016 = "请求失败，错误码6016";
    public static final String IMAGE_6017 = "请求失败，错误码6017";
    public static final String IMAGE_6018 = "请求失败，错误码6018";
    public static final String IMAGE_6019 = "请求失败，错误码6019";
    public static final String IMAGE_6020 = "请求失败，错误码6020";
    public static final String IMAGE_4006 = "请求失败，错误码4006";
}
