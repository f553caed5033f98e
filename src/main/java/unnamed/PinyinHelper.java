/*
 * Converts Chinese text to toneless lowercase pinyin through one shared pinyin4j format. It takes
 * the first reading of each character and passes other characters through unchanged. getSortLetter
 * reduces a name to an index letter, and getSpell builds both the initials and the full spelling.
 */
package unnamed;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * The app's pinyin helper for the location list, on top of pinyin4j: sort letters and spellings
 * used to index and search names.
 */
public class PinyinHelper {

    /**
     * Configured once in the static block below. Because ü is written as v, 绿 reads "lv".
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Upper-case first letter of the name's pinyin (or of the name itself when it is not
     * Chinese); "#" when that is not a letter A-Z or the name is empty.
     */
    public static String getSortLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        // The result is uppercased because FORMAT yields lowercase. For example, "apple" gives
        // "A", "北京" gives "B", and "1号" gives "1", which becomes "#".
        String letter = toPinyin(name.charAt(0)).substring(0, 1).toUpperCase();
        return letter.matches("[A-Z]") ? letter : "#";
    }

    public static PinyinResult getSpell(String text) {
        PinyinResult result = new PinyinResult();
        StringBuilder simple = new StringBuilder();
        StringBuilder whole = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                String pinyin = toPinyin(text.charAt(i));
                // Each character adds the first letter of its pinyin and its whole pinyin. So "北京"
                // gives simple "bj" and whole "beijing", while "A1" stays "A1" in both.
                simple.append(pinyin.charAt(0));
                whole.append(pinyin);
            }
        }
        result.simpleSpell = simple.toString();
        result.wholeSpell = whole.toString();
        result.spelling = result.wholeSpell;
        return result;
    }

    /**
     * First reading of a Chinese character, or the character itself as text.
     */
    private static String toPinyin(char c) {
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (readings != null && readings.length > 0) {
                // A character with several readings keeps only the first one pinyin4j lists.
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination ignored) {
        }
        // Non-Chinese characters get no readings from pinyin4j and fall through to this line.
        return String.valueOf(c);
    }
}
