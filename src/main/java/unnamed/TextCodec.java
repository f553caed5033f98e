/*
 * Checks and repairs text that carries a run of zero-width characters encoding hex digits followed
 * by a 4-byte checksum. It also reads and writes a visible V7 form in which TextTables maps each
 * character to a byte. correctText validates the hidden run and moves a displaced character back
 * into place, reporting through V6Correct. parseV7Content strips U+200B and outer spaces, drops
 * one leading character and decodes either form into V7Content; buildV7Content writes the visible
 * form it accepts. correctText and parseV7Content swallow exceptions and return their default
 * result.
 */
package unnamed;

import android.text.TextUtils;

import com.sd.quantum.ble.service.data.V6Correct;
import com.sd.quantum.ble.service.data.V7Content;

import java.util.Arrays;
import com.sd.quantum.ble.sm2.ByteUtil;

public class TextCodec {

    /**
     * 零宽字符文本纠错 / 位置修正
     * <p>
     * 主要行为：
     * - 尝试识别并修正明显错位的零宽字符；
     * - 校验末尾校验码（4 bytes）是否正确；
     * - 不输出日志（纯逻辑）。
     * <p>
     * 处理要点：
     * - 如果 lastIndex == length - 1 且 firstIndex == 1，则将第 0 位字符移到末尾
     * - 如果 lastIndex <= length - 2 且 firstIndex == 0，则将第 lastIndex+1 位字符移到开头
     *
     * @param text 输入文本
     * @return V6Correct 对象
     */
    public static V6Correct correctText(String text) {
        // The default result keeps the input with update false; every early return that does not
        // set update means the text is left as it is.
        V6Correct result = new V6Correct(text, false);
        try {
            if (TextUtils.isEmpty(text))
                return result;

            // 长度需大于30
            int length = text.length();
            if (length <= 30)
                return result;

            // 搜索首个零宽字符索引（firstIndex）
            int firstIndex = -1;
            // Only indexes 0 to 2 are checked, so a hidden run that starts at index 3 or later
            // leaves the text unchanged.
            for (int i = 0; i < text.length(); i++) {
                // 排在前三位
                if (i > 2) {
                    break;
                }
                String c = String.valueOf(text.charAt(i));
                if (TextTables.zeroWidthToDigit.containsKey(c)) {
                    firstIndex = i;
                    break;
                }
            }
            if (firstIndex == -1) {
                // 前三位内没有零宽字符
                return result;
            }

            // 从 firstIndex 向后解析连续的零宽字符序列，记录最后一个零宽字符索引 lastIndex
            int lastIndex = -1;
            StringBuilder sequence = new StringBuilder();
            // Collects the contiguous run from firstIndex, mapping each character to its digit;
            // lastIndex ends on the run's last character.
            for (int i = firstIndex; i < length; i++) {
                String ch = String.valueOf(text.charAt(i));
                if (TextTables.zeroWidthToDigit.containsKey(ch)) {
                    sequence.append(TextTables.zeroWidthToDigit.get(ch));
                    lastIndex = i;
                } else {
                    // 遇到非零宽字符，停止收集
                    break;
                }
            }

            String encodedStr = sequence.toString();
            // 至少20个字符
            if (encodedStr.length() >= 20) {
                // 至少34个字符
                if (encodedStr.length() >= 34) {
                    // 长度必须为偶数
                    if ((encodedStr.length() % 2) != 0) {
                        result.text = "";
                        result.update = true;
                        return result;
                    }
                    // 字符转字节
                    byte[] bytes = ByteUtil.hexString2Bytes(encodedStr);
                    if (bytes.length > 4) {
                        // 字节长度大于4的做验证
                        byte[] realBytes = ByteUtils.copyRange(bytes, 0, bytes.length - 4);
                        byte[] verify = ByteUtils.copyFrom(bytes, bytes.length - 4);
                        byte[] calc = ChecksumUtils.checksum(realBytes);
                        if (!Arrays.equals(verify, calc)) {
                            result.text = "";
                            result.update = true;
                            return result;
                        }
                    } else {
                        return result;
                    }
                } else {
                    result.text = "";
                    result.update = true;
                    return result;
                }
            } else {
                // 长度异常不处理
                return result;
            }

            // 若 lastIndex == 文本末尾，firstIndex == 1，则将第 0 位字符移到末尾
            if (lastIndex == length - 1) {
                if (firstIndex == 1) {
                    String newText = text.substring(1) + text.charAt(0);
                    result.text = newText;
                    result.update = true;
                    return result;
                } else {
                    // 不处理
                    return result;
                }
            }

            // 若 lastIndex <= 文本长度 - 2 && firstIndex == 0，则处理错位问题，恢复原始顺序
            if (lastIndex <= length - 2 && firstIndex == 0) {
                // 将 lastIndex+1 位的字符移到开头
                String moveChar = String.valueOf(text.charAt(lastIndex + 1));
                String rebuilt = text.substring(lastIndex + 2);
                String newText = moveChar + text.substring(0, lastIndex + 1) + rebuilt;
                result.text = newText;
                result.update = true;
                return result;
            }

            // 其他情况不处理
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * 解析 V7 内容，并返回结构化结果
     *
     * @param text 输入文本
     * @return V7Content 对象
     */
    public static V7Content parseV7Content(String text) {
        // Returned as is on every failure: not V7, empty data, empty text and clear false.
        V7Content result = new V7Content(false, new byte[0], "", false);
        if (text == null) {
            return result;
        }
        try {
            String cleanText = removeZeroWidth(text);
            // The cleaned text must keep at least 17 characters, so at least 16 remain after the
            // first is dropped, leaving 12 or more for data bytes and 4 for the checksum in the
            // visible form.
            if (cleanText.length() < 17) {
                return result;
            }

            // 掐头
            cleanText = cleanText.substring(1);

            int len = cleanText.length();

            // 根据首字符判断所属的字符表
            String v7VisibleTextAndHex = String.valueOf(cleanText.charAt(0));
            // The character after the dropped one picks the decoding: table characters mean the
            // visible form, zero-width characters mean a hidden hex run, and anything else returns
            // the default.
            if (TextTables.charToByte.containsKey(v7VisibleTextAndHex)) {
                String[] hexDigits = new String[len];
                // 所有字符都必须在字符表内
                for (int i = 0; i < len; i++) {
                    String digitV7 = String.valueOf(cleanText.charAt(i));
                    if (TextTables.charToByte.containsKey(digitV7)) {
                        hexDigits[i] = digitV7;
                    } else {
                        // 不满足则退出
                        return result;
                    }
                }
                // The first len - 4 characters become data bytes and the last 4 the checksum; for
                // example, 20 characters give 16 data bytes and 4 checksum bytes.
                byte[] realBytes = new byte[len - 4];
                // 字节转换（前）
                for (int i = 0; i < len - 4; i++) {
                    realBytes[i] = TextTables.charToByte(hexDigits[i]);
                }
                byte[] sixBytes = new byte[4];
                // 字节转换（后）
                for (int a = len - 4; a < len; a++) {
                    sixBytes[a - len + 4] = TextTables.charToByte(hexDigits[a]);
                }
                byte[] checkBytes = ChecksumUtils.checksum(realBytes);
                // 校验
                if (Arrays.equals(sixBytes, checkBytes)) {
                    result.isV7 = true;
                    // The returned text is still in table characters, without the leading
                    // character and the 4 checksum characters.
                    result.text = cleanText.substring(0, len - 4);
                    result.data = realBytes;
                    return result;
                }
            } else {
                // 首字符为零宽字符时按零宽编码解析
                if (TextTables.zeroWidthToDigit.containsKey(v7VisibleTextAndHex)) {
                    StringBuilder sequence = new StringBuilder();
                    for (int i = 0; i < len; i++) {
                        String ch = String.valueOf(cleanText.charAt(i));
                        if (TextTables.zeroWidthToDigit.containsKey(ch)) {
                            sequence.append(TextTables.zeroWidthToDigit.get(ch));
                        } else {
                            // 遇到非零宽字符，停止收集
                            break;
                        }
                    }

                    // Only an even run of at least 34 digits with a matching checksum succeeds,
                    // and then text holds the digit string; a checksum mismatch sets clear, while
                    // a short or odd run returns the default.
                    String encodedStr = sequence.toString();
                    // 符合长度
                    if (encodedStr.length() >= 34) {
                        // 长度必须为偶数
                        if ((encodedStr.length() % 2) == 0) {
                            // 字符转字节
                            byte[] bytes = ByteUtil.hexString2Bytes(encodedStr);
                            // 数据必须大于 4 个字节
                            if (bytes.length > 4) {
                                // 字节长度大于4的做验证
                                byte[] realBytes = ByteUtils.copyRange(bytes, 0, bytes.length - 4);
                                byte[] verify = ByteUtils.copyFrom(bytes, bytes.length - 4);
                                byte[] calc = ChecksumUtils.checksum(realBytes);
                                if (Arrays.equals(verify, calc)) {
                                    result.isV7 = true;
                                    result.text = encodedStr;
                                    result.data = realBytes;
                                    return result;
                                } else {
                                    // 校验不通过则清空
                                    result.isV7 = false;
                                    result.clear = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        //校验不通过返回初始值
        return result;
    }


    /**
     * Writes bytes as a V7 text in the visible form that parseV7Content reads: one leading
     * character (any table character; the reader drops it), then each byte as its TextTables
     * character, then the 4 bytes of their checksum the same way.
     */
    public static String buildV7Content(byte[] data) {
        // For the output to pass parseV7Content when each byte gives one character, data needs at
        // least 12 bytes: 1 + 12 + 4 = 17.
        StringBuilder builder = new StringBuilder(TextTables.randomChars(1));
        for (byte b : data) {
            builder.append(TextTables.byteToChar(b));
        }
        for (byte b : ChecksumUtils.checksum(data)) {
            builder.append(TextTables.byteToChar(b));
        }
        return builder.toString();
    }

    /**
     * 清除零宽字符并去掉首尾空白
     *
     * @param buffer 输入文本
     * @return 清理后的文本，输入为 null 时返回空串
     */
    public static String removeZeroWidth(String buffer) {
        if (buffer == null) {
            return "";
        }
        try {
            // 清除零宽字符
            buffer = buffer.replaceAll("\u200b", "");
            // 去掉空格
            buffer = buffer.trim();
        } catch (Exception ignored) {
        }
        return buffer;
    }
}
