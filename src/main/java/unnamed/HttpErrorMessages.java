/*
 * Maps numeric error codes to Chinese user-facing descriptions. A fixed table covers HTTP
 * statuses, negative client-side network codes and four-digit business codes, while
 * getCategoryMessage gives a coarse text by numeric range alone. Both members are static and
 * independent: codes missing from the table, such as 429, have no detailed text and only fall into
 * a category.
 */
package unnamed;

import java.util.Map;

/**
 * HTTP及业务错误码的描述
 */
public class HttpErrorMessages {

    /**
     * 400 to 499 get MSG_CLIENT_ERROR and 500 to 600 get MSG_SERVER_ERROR. Every other code gets
     * MSG_OTHER_ERROR, including the negative network codes.
     */
    public static String getCategoryMessage(int code) {
        // Examples: 429 returns MSG_CLIENT_ERROR, 600 returns MSG_SERVER_ERROR because the upper
        // bound is inclusive, and 601, 1001 and -4 all return MSG_OTHER_ERROR.
        if (code >= 400 && code < 500) {
            return AppConstants.MSG_CLIENT_ERROR;
        } else if (code >= 500 && code <= 600) {
            return AppConstants.MSG_SERVER_ERROR;
        } else {
            return AppConstants.MSG_OTHER_ERROR;
        }
    }

    /**
     * Built once when the class loads, with one entry per distinct key. A get on an unlisted code
     * such as 429 or 1004 returns null, so callers need their own fallback.
     */
    public final static Map<Integer, String> messages = MapBuilder.ofEntries(
            EntryFactory.entry(400,     "请求参数错误（格式/缺失必传参数）")
            , EntryFactory.entry(401,   "未授权（Token过期/无效/未携带登录凭证）")
            , EntryFactory.entry(403,   "禁止访问（无资源访问权限）")
            , EntryFactory.entry(404,   "资源不存在（接口地址错误/资源已删除）")
            , EntryFactory.entry(405,   "请求方法不支持（如GET接口用POST请求）")
            , EntryFactory.entry(408,   "请求超时（服务器未按时响应）")
            , EntryFactory.entry(413,   "请求体过大（上传文件超过服务器限制）")
            , EntryFactory.entry(500,   "服务器内部错误（服务端逻辑/数据库异常）")
            , EntryFactory.entry(502,   "网关错误（上游服务器响应无效）")
            , EntryFactory.entry(503,   "服务不可用（服务器过载/维护中）")
            , EntryFactory.entry(504,   "网关超时（上游服务器响应超时）")
            , EntryFactory.entry(-1,    "网络不可用（Wi-Fi/移动数据未开启）")
            , EntryFactory.entry(-2,    "DNS解析失败（域名无法解析为IP地址）")
            , EntryFactory.entry(-3,    "连接被拒绝（服务器端口未开放/IP/端口错误）")
            , EntryFactory.entry(-4,    "连接超时（客户端连接服务器超时）")
            , EntryFactory.entry(-5,    "SSL握手失败（HTTPS证书异常）")
            , EntryFactory.entry(-6,    "连接被重置（服务器主动断开/网络波动）")
            , EntryFactory.entry(1000,  "参数校验失败（如手机号格式错误）")
            , EntryFactory.entry(1001,  "Token过期/失效")
            , EntryFactory.entry(1002,  "账号被封禁")
            , EntryFactory.entry(1003,  "业务数据不存在（如查询的联系人不存在）")
            , EntryFactory.entry(2000,  "业务逻辑异常（如转账余额不足）")
            , EntryFactory.entry(9999,  "未知业务错误")
    );

}
