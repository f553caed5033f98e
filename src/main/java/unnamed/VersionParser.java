/*
 * Extracts a version string from free text. It takes the first match of VERSION_PATTERN (three
 * dot-separated word runs). Failing that, it takes the text cut before the first bracket or quote,
 * with one trailing dot removed.
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过正则表达式匹配版本号
 */
public class VersionParser {
    /**
     * \w also matches digits and underscores, so "abc V1.2.3 build" yields "V1.2.3": "abc" has no
     * dot after it, and the match starts at V.
     */
    public static Pattern VERSION_PATTERN = Pattern.compile("(\\w+([0-9]+)*)\\.\\w+([0-9]+)*\\.\\w+([A-Za-z0-9]\\w+)*");
    public static String parseVersion(String source) {
        if (source == null) {
            return "";
        }
        String version;
        Matcher matcherOne = VERSION_PATTERN.matcher(source);
        if (matcherOne.find()) {
            version = matcherOne.group();
        } else {
            LogHelper.logError("版本格式匹配内容未找到");
            // Cuts at an ASCII '(' first, then at a full-width '（', then at '"'. For example
            // "1.2(beta)" has only one dot, so it misses the pattern and becomes "1.2", while
            // "2.0." becomes "2.0".
            if (source.contains("(")) {
                source = source.substring(0, source.indexOf("("));
            }
            if (source.contains("（")) {
                source = source.substring(0, source.indexOf("（"));
            }
            if (source.contains("\"")) {
                source = source.substring(0, source.indexOf("\""));
            }
            if (TextUtils.isEmpty(source)) {
                return "";
            }

            if(source.endsWith(".")){
                return source.substring(0,source.length()-1);
            }else {
                return source;
            }
        }
        return version;
    }
}
