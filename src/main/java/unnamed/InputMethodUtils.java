/*
 * Reads the default input method id from secure settings and checks it for two package names by
 * substring. A read error gives an empty string, which matches neither check, and a null setting
 * makes both checks return false.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * 输入法工具类
 */
public class InputMethodUtils {
    
    /**
     * 获取当前默认输入法
     * 
     * @param context 上下文
     * @return 输入法标识，获取出错返回空字符串
     */
    public static String getDefaultInputMethod(Context context) {
        try {
            return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD
            );
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * 检查是否为搜狗输入法
     *
     * @param context 上下文
     * @return true表示是搜狗输入法，false表示不是
     */
    public static boolean isSogouInput(Context context) {
        String inputMethod = getDefaultInputMethod(context);
        if (inputMethod != null) {
            // contains, not equals, so an id of the form package/service class also matches.
            return inputMethod.contains("com.sohu.inputmethod.sogou");
        }
        return false;
    }

    /**
     * 检查是否为微信输入法
     *
     * @param context 上下文
     * @return true表示是微信输入法，false表示不是
     */
    public static boolean isWeTypeInput(Context context) {
        String inputMethod = getDefaultInputMethod(context);
        if (inputMethod != null) {
            return inputMethod.contains("com.tencent.wetype");
        }
        return false;
    }
}
