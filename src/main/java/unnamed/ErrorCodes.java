/*
 * Turns numeric status codes from the earbud, and answer codes from the server, into text for the
 * user. The message fields start with built-in Chinese defaults, and loadMessages overwrites them
 * from the app's string resources, so getMessageForCode returns whichever text was stored last.
 * Server codes go through HttpErrorMessages instead and fall back to a category text or
 * AppConstants.fallbackMessage.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.R;

public class ErrorCodes {
    /**
     * Defaults used until loadMessages runs. Each field is public and mutable, and loadMessages
     * reassigns each one from the string resource with the same name.
     */
    public static String message1 = "密钥已充注";
    public static String message2 = "副耳不在线";
    public static String message3 = "密钥充注帧序号不连续";
    public static String message4 = "密钥密文哈希校验失败";
    public static String message5 = "链路建立失败";
    public static String message6 = "会话密钥明文哈希值校验失败";
    public static String message7 = "正在切换通话状态";
    public static String message8 = "通话状态切换失败";
    public static String message9 = "未找到session id对应的文件";
    public static String message10 = "授权数据验签失败";
    public static String message11 = "模式设置失败，当前在加密语音消息模式";
    public static String message12 = "耳机名称过长";
    public static String message13 = "授权数据写入失败";
    public static String message14 = "授权码哈希值校验失败";
    public static String message15 = "密钥切换用户自定义加密密钥写入失败";
    public static String message16 = "密钥切换中的密钥种子哈希值校验失败";
    public static String message17 = "哈希值校验失败";

    public static String message18 = "消息体长度不合法";
    public static String message19 = "不支持的算法类型";
    public static String message20 = "已经存满5个用户的扰码";
    public static String message21 = "没有找到此用户的扰码";
    public static String message22 = "该用户的扰码不存在无法删除";

    public static String message23 = "密码数量已满16个，不能再增加";
    public static String message24 = "串号哈希值校验失败";
    public static String message25 = "已存储的串号与当前写入的串号不一致";
    public static String message26 = "串号不存在";

    /**
     * Shown when editing the seeds is locked after too many failed writes to the earbud
     * (SyncState).
     */
    public static String lockedTip = "密码同步失败次数过多，暂不能修改密码";

    /**
     * Codes are hex and the ranges have gaps. 0x10 to 0x19 map to message1 to message10, and 0x20
     * to 0x2B map to message11 to message22, so 0x1A to 0x1F (26 to 31 decimal) fall to the
     * default. For example, 0x20 (32) gives message11, while 0x1A gives "Buds:" plus the fallback
     * text.
     */
    public static String getMessageForCode(int code) {
        switch (code) {
            case 0x10:
                return message1;
            case 0x11:
                return message2;
            case 0x12:
                return message3;
            case 0x13:
                return message4;
            case 0x14:
                return message5;
            case 0x15:
                return message6;
            case 0x16:
                return message7;
            case 0x17:
                return message8;
            case 0x18:
                return message9;
            case 0x19:
                return message10;
            case 0x20:
                return message11;
            case 0x21:
                return message12;
            case 0x22:
                return message13;
            case 0x23:
                return message14;
            case 0x24:
                return message15;
            case 0x25:
                return message16;
            case 0x26:
                return message17;
            case 0x27:
                return message18;
            case 0x28:
                return message19;
            case 0x29:
                return message20;
            case 0x2A:
                return message21;
            case 0x2B:
                return message22;
            // 0xA0 to 0xA2 form a separate group mapped to message24 to message26, so any code
            // from 0x2C to 0x9F reaches the default.
            case 0xA0:
                return message24;
            case 0xA1:
                return message25;
            case 0xA2:
                return message26;

            // The "Buds:" prefix separates this text from the fallback that getMessage returns
            // without a prefix.
            default:
                return "Buds:" + AppConstants.fallbackMessage;

        }
    }

    /**
     * Runs loadMessages on a new thread and returns at once, so lookups made before that thread
     * finishes can still return the built-in defaults. The thread keeps a reference to the Context
     * until loading ends.
     */
    public static void loadMessagesAsync(Context context) {
        new Thread(() -> loadMessages(context)).start();
    }

    /**
     * Overwrites all 26 message fields with the texts for the Context's current locale, so calling
     * it again after a locale change refreshes them. lockedTip is not reloaded and keeps its
     * default.
     */
    public static void loadMessages(Context context) {
        message1 = context.getString(R.string.message1);
        message2 = context.getString(R.string.message2);
        message3 = context.getString(R.string.message3);
        message4 = context.getString(R.string.message4);
        message5 = context.getString(R.string.message5);
        message6 = context.getString(R.string.message6);
        message7 = context.getString(R.string.message7);
        message8 = context.getString(R.string.message8);
        message9 = context.getString(R.string.message9);
        message10 = context.getString(R.string.message10);
        message11 = context.getString(R.string.message11);
        message12 = context.getString(R.string.message12);
        message13 = context.getString(R.string.message13);
        message14 = context.getString(R.string.message14);
        message15 = context.getString(R.string.message15);
        message16 = context.getString(R.string.message16);
        message17 = context.getString(R.string.message17);
        message18 = context.getString(R.string.message18);
        message19 = context.getString(R.string.message19);
        message20 = context.getString(R.string.message20);
        message21 = context.getString(R.string.message21);
        message22 = context.getString(R.string.message22);
        message23 = context.getString(R.string.message23);
        message24 = context.getString(R.string.message24);
        message25 = context.getString(R.string.message25);
        message26 = context.getString(R.string.message26);
    }

    /** The text of a server answer code such as "415", or its category when it has none. */
    public static String getMessage(String code) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric input such
        // as "4xx", and the catch turns that into the fallback text. For "415", the exact entry is
        // used when the map has key 415; otherwise getCategoryMessage(415) supplies a broader
        // text.
        try {
            int number = Integer.parseInt(code);
            String message = HttpErrorMessages.messages.get(number);
            return message != null ? message : HttpErrorMessages.getCategoryMessage(number);
        } catch (NumberFormatException e) {
            return AppConstants.fallbackMessage;
        }
    }
}
