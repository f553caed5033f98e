/*
 * Joins a fixed failure message with the code in parentheses, e.g. 1022 adds "(1022)".
 */
package unnamed;

/**
 * 一键登录失败的提示文字：一键登录不可用的提示加上 SDK 的错误码
 */
public class VerifyErrors {

    public static String messageFor(int code) {
        return AppConstants.verifyFailedMessage + "(" + code + ")";
    }
}
