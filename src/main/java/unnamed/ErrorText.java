/*
 * Maps numeric error codes to Chinese messages, one of which is taken from AppConstants.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ErrorText {

    public static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>() {
        {
            put(0x10, "密钥已充注");
            put(0x11, AppConstants.ERROR_17_MESSAGE);
            put(0x12, "密钥充注帧号不连续");
            put(0x13, "密钥密文哈希校验失败");
            put(0x14, "AMSI建立失败");
            put(0x15, "会话密钥明文哈希值校验失败");
            put(0x16, "正在切换通话状态");
            put(0x17, "通话状态切换失败");
            put(0x21, "耳机名称过长");
            put(0x2A, "没有找到此用户的扰码");
        }
    };

    /**
     * Scans every key for an exact match; an unlisted code such as 0x30 yields the unknown-code
     * prefix followed by 48 in decimal.
     */
    public static final String messageFor(int code) {
        Set<Integer> keys = MESSAGES.keySet();
        for (int key : keys) {
            String text = MESSAGES.get(key);
            if (code == key) {
                return text;
            }
        }

        return "未知错误码:" + code;
    }
}
