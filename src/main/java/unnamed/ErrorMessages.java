/*
 * Turns integer error codes into display text. A static map, filled once when the class loads,
 * supplies the message, and formatErrorMessage looks a code up, falling back to the unknown-error
 * text. When the message holds a bracketed hint in full-width or ASCII brackets, the hint is cut
 * out and placed on its own line below the quoted message and code. Otherwise the code is simply
 * prefixed to the message. Callers need only the static method; the map and pattern are public but
 * are read only by that method here.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 错误码对应的中文消息，并对包含括号内容的消息进行格式化
 */
public final class ErrorMessages {
    /**
     * 存储错误码和对应错误消息的映射表
     */
    public static final Map<Integer, String> MESSAGES = new HashMap<>();

    // 正则表达式模式，用于匹配中英文括号及括号内的内容
    // 左括号可以是中文（或英文(
    // (.*?): 捕获括号内的任意字符（非贪婪模式）
    // 右括号可以是中文）或英文)
    public static final Pattern BRACKET_PATTERN = Pattern.compile("[\uff08(](.*?)[\uff09)]");

    /**
     * 静态初始化块，用于初始化错误码对应的错误消息
     */
    static {
        // Several codes share identical text, such as the repeated network hint, so the code
        // rather than the message tells cases apart; put silently replaces the text if a code is
        // added twice.
        MESSAGES.put(6119000, "不支持的运营商（不支持的运营商）");
        MESSAGES.put(6119001, "手机号不合法（不支持的运营商）");
        MESSAGES.put(6119002, "无sim卡（请打开蜂窝网络后重试）");
        MESSAGES.put(6119003, "缺少必要的权限");
        MESSAGES.put(6119004, "未打开蜂窝网络（请打开蜂窝网络后重试）");
        MESSAGES.put(6119005, "未接受Mob隐私协议");
        MESSAGES.put(6119095, "缺少必要的参数");
        MESSAGES.put(6119096, "参数不合法");
        MESSAGES.put(6119097, "服务器返回数据异常");
        MESSAGES.put(6119098, "网络异常（请打开蜂窝网络后重试）");
        MESSAGES.put(6119099, "未知错误");
        MESSAGES.put(6119101, "服务端错误");
        MESSAGES.put(6119102, "未开启任何网络（请打开蜂窝网络后重试）");
        MESSAGES.put(6119103, "未接受Mob隐私协议");
        MESSAGES.put(6119104, "初始化超时");
        MESSAGES.put(6119105, "初始化异常");
        MESSAGES.put(6119121, "服务端错误");
        MESSAGES.put(6119122, "未开启任何网络（请打开蜂窝网络后重试）");
        MESSAGES.put(6119123, "未接受Mob隐私协议");
        MESSAGES.put(6119124, "预取号超时");
        MESSAGES.put(6119125, "预取号异常（内部异常）");
        MESSAGES.put(6119126, "WIFI切换流量失败（请打开蜂窝网络后重试）");
        MESSAGES.put(6119127, "移动预取号错误");
        MESSAGES.put(6119128, "联通预取号错误");
        MESSAGES.put(6119129, "电信预取号错误（请打开蜂窝网络后重试）");
        MESSAGES.put(6119140, "授权页面已打开");
        MESSAGES.put(6119141, "服务端错误");
        MESSAGES.put(6119142, "未开启任何网络（请打开蜂窝网络后重试）");
        MESSAGES.put(6119143, "未接受Mob隐私协议");
        MESSAGES.put(6119144, "拉起授权页超时");
        MESSAGES.put(6119145, "拉起授权页异常（内部异常）");
        MESSAGES.put(6119146, "WIFI切换流量失败（请打开蜂窝网络后重试）");
        MESSAGES.put(6119147, "移动拉取登录页错误");
        MESSAGES.put(6119148, "联通拉取登录页错误");
        MESSAGES.put(6119149, "电信拉取登录页错误");
        MESSAGES.put(6119150, "点击返回按钮");
        MESSAGES.put(6119151, "调用关闭授权页方法");
        MESSAGES.put(6119152, "点击其他方式登录");
        MESSAGES.put(6119153, "暂无");
        MESSAGES.put(6119154, "授权登录页资源未完全销毁重复拉起");
        MESSAGES.put(6119161, "服务端错误");
        MESSAGES.put(6119162, "未开启任何网络（请打开蜂窝网络后重试）");
        MESSAGES.put(6119163, "未接受Mob隐私协议");
        MESSAGES.put(6119164, "置换运营商token超时");
        MESSAGES.put(6119165, "置换运营商token异常");
        MESSAGES.put(6119166, "wifi切换流量失败（请打开蜂窝网络后重试）");
        MESSAGES.put(6119167, "移动获取token错误");
        MESSAGES.put(6119168, "联通获取token错误");
        MESSAGES.put(6119169, "电信获取token错误");
        MESSAGES.put(6119170, "运营商无配置（请打开蜂窝网络后重试）");
        MESSAGES.put(6119401, "获取运营商配置信息失败");
        MESSAGES.put(6119402, "登录失败");
        MESSAGES.put(6119403, "运营商预取号失败");
        MESSAGES.put(6119404, "运营商登录失败");
        MESSAGES.put(6119405, "用户取消授权");
        MESSAGES.put(6119406, "获取服务器token失败");
    }

    /**
     * 根据错误码获取格式化后的错误消息
     * @param errorCode 错误码
     * @return 格式化后的错误消息，如果错误码不存在，则按"未知错误"格式化
     */
    public static String formatErrorMessage(int errorCode) {
        // 从messages Map中获取错误码对应的错误消息，如果不存在则返回"未知错误"
        String originalMessage = MESSAGES.getOrDefault(errorCode, "未知错误");
        
        // 创建Matcher对象，用于在originalMessage中查找匹配的模式
        Matcher matcher = BRACKET_PATTERN.matcher(originalMessage);

        // Only the first bracket pair counts, and non-greedy matching stops at the first closing
        // bracket of either kind. Example 6119004: group(0) is the full-width bracketed hint and
        // group(1) its inner text, giving the message without the hint, a comma, 错误码 : 6119004 and
        // the closing quote, then a newline and the hint. replace removes every literal occurrence
        // of group(0), not just the first. Without a match, for example an unmapped code 1 whose
        // fallback has no brackets, the else branch gives 1 未知错误.
        if (matcher.find()) {
            // 提取括号内的内容
            String arrowContent = matcher.group(1);

            // 移除括号及其内容，并去除前后空格，然后重新组合格式化字符串
            // \n 用于换行
            String formattedMessage = "“" +
                    originalMessage.replace(matcher.group(0), "").trim() +
                    ",错误码 : " + errorCode + "”\n" +
                    arrowContent;

            // 构造调试信息（结果未使用）
            String.format("错误码：%d，匹配到括号，格式化后：%s",
                    errorCode,
                    formattedMessage);

            // trim strips only the whitespace around the remaining text; the comma and colon are
            // ASCII while the quotes are full-width curly marks.
            return formattedMessage;
        } else {
            // 构造未匹配到括号的调试信息（结果未使用）
            String.format("错误码：%d，原始信息: %s → 未匹配到括号",
                    errorCode,
                    originalMessage);

            // 返回错误码加原始消息
            return errorCode + " " + originalMessage;
        }
    }
}
