package unnamed;

import android.text.TextUtils;

import com.sd.quantum.ble.service.data.V2Decrypt;
import com.sd.quantum.ble.sm2.ByteUtil;

public class MessageDecoder2 {

    public static V2Decrypt decode(String str) {

        V2Decrypt v2Decrypt = new V2Decrypt();
        String alpha = str;

        // With none of the three prefixes the flags stay as a new V2Decrypt has them, and the
        // whole string is read as header plus body.
        if(alpha.startsWith("\ufe02\ufe03")) {
            alpha = alpha.replaceFirst("\ufe02\ufe03", "");
            v2Decrypt.setVisible(true);
            v2Decrypt.setAudible(true);
        } else if(alpha.startsWith("\ufe02\ufe02")) {
            alpha = alpha.replaceFirst("\ufe02\ufe02", "");
            v2Decrypt.setVisible(false);
            v2Decrypt.setAudible(true);
        } else if(alpha.startsWith("\ufe03\ufe03")) {
            alpha = alpha.replaceFirst("\ufe03\ufe03", "");
            v2Decrypt.setVisible(true);
            v2Decrypt.setAudible(false);
        }

        if (TextUtils.isEmpty(alpha)) {
            //前两位错误 B
            v2Decrypt.setSuccess(false);
            v2Decrypt.setMsg("");
            v2Decrypt.setCode(10);
            return v2Decrypt;
        }
        //长度不超过10，错误 B
        if (alpha.length()<=10) {
            v2Decrypt.setSuccess(false);
            v2Decrypt.setMsg("");
            v2Decrypt.setCode(10);
            return v2Decrypt;
        }
        if(alpha.startsWith("\ufe04\ufe04")) {
            String now = TimeFormatter.format(0L);

            String lexpct = alpha.substring(2, 10);
            // split("") yields one string per character, and any empty entries are skipped.
            String[] datestrarray = lexpct.split("");
            String datestr = "";
            for(String item : datestrarray) {
                if(TextUtils.isEmpty(item)) {
                    continue;
                }
                datestr += VariationSelectorHex.variationSelectorToHex(item);
            }
            // This is a plain string comparison: the message counts as expired when now sorts
            // after datestr, and equal strings pass.
            int result = now.compareTo(datestr);
            if(result > 0) {
                v2Decrypt.setMsg("消息已过期");
                v2Decrypt.setSuccess(false);
                v2Decrypt.setCode(700);
                return v2Decrypt;
            }
        }
        //解析有效数据
        alpha = alpha.substring(10);

        //有效长度不超过4，错误 C
        if (alpha.length() <= 4) {
            v2Decrypt.setSuccess(false);
            v2Decrypt.setMsg("");
            v2Decrypt.setCode(11);
            return v2Decrypt;
        }
        //消息长度
        String[] lenarr = alpha.substring(0, 4).split("");

        String leng = "";

        for(String item : lenarr) {
            leng += VariationSelectorHex.variationSelectorToHex(item);
        }

        //解析数据长度
        int messageLength = 0;
        try {
            // A length that fails to parse stays 0 and is rejected below with code 11. For
            // example, four characters that convert to "0010" give 16.
            messageLength = Integer.parseInt(leng, 16);
        } catch (Exception ignored) {
        }

        //长度为0，错误D
        if (messageLength == 0) {
            v2Decrypt.setSuccess(false);
            v2Decrypt.setMsg("");
            v2Decrypt.setCode(11);
            return v2Decrypt;
        }

        //解析有效内容
        alpha = alpha.substring(4);

        //解析的有效内容长度小于获取的有效数据长度，错误 E
        if (alpha.length() < messageLength) {
            v2Decrypt.setSuccess(false);
            v2Decrypt.setMsg("");
            v2Decrypt.setCode(12);
            return v2Decrypt;
        }
        byte[] bytes =  hexToBytes(alpha, messageLength);
        v2Decrypt.setResult(bytes);
        v2Decrypt.setSuccess(true);

        return v2Decrypt;
    }

    public static byte[] hexToBytes(String str, int leng) {

        // Takes the first leng characters, converts each to its hex text and joins them; ByteUtil
        // then converts the whole hex string to bytes.
        String subs = str.substring(0, leng);
        String byteHex = "";
        String[] temps = subs.split("");
        for (String item : temps) {
            if(TextUtils.isEmpty(item)) {
                continue;
            }
            byteHex += VariationSelectorHex.variationSelectorToHex(item);
        }
        return ByteUtil.hexString2Bytes(byteHex);
    }

}
