/*
 * Decodes a message whose header and payload are carried in special characters. An optional
 * two-character prefix sets the visible and audible flags. A ten-character header may carry a time
 * that is compared with TimeFormatter.format(0L). Four characters give a hex length, and payload
 * characters are mapped to bytes through a lookup table. The returned object carries success, a
 * failure code (10, 11, 12 or 700) and the decoded bytes.
 */
package unnamed;

import android.text.TextUtils;

import com.sd.quantum.ble.service.data.V2Decrypt;

/**
 * 解码v2消息内容
 */
public class MessageDecoder3 {
    /**
     * 获取结果
     * @param message V2 消息体
     * @return 解码结果
     */
    public  static V2Decrypt decode(String message){
        V2Decrypt bean = new V2Decrypt();
        // Without one of the three prefixes the flags keep their defaults and the message is
        // decoded unchanged; a null message throws here.
        if (message.startsWith("\ufe02\ufe03")) {
            message = message.replaceFirst("\ufe02\ufe03", "");
            bean.setVisible(true);
            bean.setAudible(true);
        } else if (message.startsWith("\ufe02\ufe02")) {
            message = message.replaceFirst("\ufe02\ufe02", "");
            bean.setVisible(false);
            bean.setAudible(true);
        } else if(message.startsWith("\ufe03\ufe03")) {
            message = message.replaceFirst("\ufe03\ufe03", "");
            bean.setVisible(true);
            bean.setAudible(false);
        }
        // An empty string after the prefix is removed yields code 10.
        if(TextUtils.isEmpty(message)){
            bean.setSuccess(false);
            bean.setMsg("");
            bean.setCode(10);
            return bean;
        }
        // Messages of 10 characters or fewer also yield code 10. Longer ones always lose their
        // first 10 characters, whether or not they carried the time header.
        if(message.length() > 10){
            if(message.startsWith("\ufe04\ufe04")){
                String systemTime = TimeFormatter.format(0L);
                // Characters 2 through 9 are each turned into hex text and joined. The check is a
                // string comparison, so when the formatted value sorts after the joined text the
                // result is code 700.
                String[] sss = message.substring(2, 10).split("");
                String selTime = "";
                for (String ss : sss) {
                    if (!TextUtils.isEmpty(ss)) {
                        selTime = selTime + VariationSelectorHex.variationSelectorToHex(ss);
                    }
                }
                if (systemTime.compareTo(selTime)>0) {
                    bean.setMsg("消息已过期");
                    bean.setSuccess(false);
                    bean.setCode(700);
                    return bean;
                }
            }

            //处理消息内容
            message = message.substring(10);
            // A remaining body of 4 characters or fewer yields code 11.
            if(message.length() > 4) {
                //截取长度
                String[] aa = message.substring(0, 4).split("");
                String nS = "";
                int contentLen = 0;
                for (String s : aa) {
                    nS = nS + VariationSelectorHex.variationSelectorToHex(s);
                }
                // If the four length characters do not parse as hex, the length stays 0; that
                // passes the check below and is treated as success.
                try {
                    contentLen = Integer.parseInt(nS, 16);
                } catch (Exception e){
                    //解析失败时长度保持为0
                }
                //截取内容
                String content = message.substring(4);
                // Lengths count characters. For example, 0x0010 = 16 needs 16 payload characters.
                // With only 8 to 15 present, the first 8 (half the length) are decoded instead,
                // and fewer than 8 gives code 12.
                if(content.length() >= contentLen){
                    bean.setResult(decodeBytes(content, contentLen));
                    bean.setSuccess(true);
                    return bean;
                } else {
                    int h = contentLen / 2;
                    if(content.length() >= h){
                        bean.setResult(decodeBytes(content, h));
                        bean.setSuccess(true);
                    }else {
                        bean.setSuccess(false);
                        bean.setMsg("");
                        bean.setCode(12);
                    }
                    return bean;
                }
            } else {
                bean.setSuccess(false);
                bean.setMsg("");
                bean.setCode(11);
                return bean;
            }
        } else {
            bean.setSuccess(false);
            bean.setMsg("");
            bean.setCode(10);
            return bean;
        }
    }

    /**
     * 字节分解
     * @param message 消息内容
     * @param len 长度
     * @return bytes
     */
    public static byte[] decodeBytes(String message, int len){
        // Each character must be a key of the table, or the whole result is an empty array.
        // Otherwise the bytes from charToByte are appended in character order.
        String[] bytes = message.substring(0, len).split("");
        byte[] b = new byte[0];
        for (String s : bytes) {
            if (CharacterTables.CHAR_TO_BYTE.containsKey(s)) {
                byte[] next = CharacterTables.charToByte(s);
                b = ByteUtils.concat(b, next);
            } else {
                return new byte[0];
            }
        }
        return b;
    }
}
