/*
 * PinyinHelper.getSpell fills all three fields; for null text they become empty strings.
 */
package unnamed;

/**
 * Pinyin forms of a text: simpleSpell holds one initial per character, wholeSpell (and spelling,
 * the same text) the full pinyin of every character run together, lower case, without tones.
 * Characters that are not Chinese are kept as they are.
 */
public class PinyinResult {
    public String simpleSpell;
    public String wholeSpell;
    public String spelling;
}
