/*
 * Detects Xiaomi-family devices by reading a system property through reflection on the hidden
 * SystemProperties class and by checking Build.BRAND. isXiaomiDevice needs both a matching brand
 * and a non-empty version string.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class MiuiUtils {

    /**
     * 获取小米MIUI系统版本号
     * @return 版本号字符串，若获取失败则返回空字符串
     */
    public static String getMiuiVersion() {
        // An absent property comes back empty, and getSystemProperty then returns the "" default.
        String version = getSystemProperty("ro.mi.os.version.name", "");
        return version;
    }

    /**
     * 通过反射调用SystemProperties.get方法获取系统属性
     * @param key 属性键
     * @param defaultValue 默认值
     * @return 获取到的属性值或默认值
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> spClazz = Class.forName("android.os.SystemProperties");
            Method method = spClazz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored; any reflection failure,
            // including the class not being found, falls through to the Throwable catch below.
            String value = (String) method.invoke(spClazz, key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            return value;
        } catch (Throwable e) {
            // 反射获取失败时返回默认值
            return defaultValue;
        }
    }

    /**
     * 判断当前设备是否为小米（含Redmi等米系设备）
     * @return 若为小米设备返回true，否则返回false
     */
    public static boolean isXiaomiDevice() {
        try {
            String miuiVersion = getMiuiVersion();

            // The comparison ignores case, so a brand reported as "REDMI" or "xiaomi" also
            // matches.
            boolean isMiBrand = "Xiaomi".equalsIgnoreCase(Build.BRAND)
                    || "Redmi".equalsIgnoreCase(Build.BRAND);

            // 仅当品牌为米系 且 能获取到MIUI版本号（非空）时，判定为小米设备
            boolean result = isMiBrand && !TextUtils.isEmpty(miuiVersion);

            return result;
        } catch (Exception e) {
            return false;
        }
    }
}
