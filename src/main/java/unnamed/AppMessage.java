/*
 * Plain static fields shared across screens with no accessors. Assigning a cipher field notifies
 * nobody, so a writer must call cipherObserver.onCipherChanged itself.
 */
package unnamed;

import com.sd.quantum.ble.modelv.meeting.GroupState;

/**
 * 全局状态：当前使用的密码、当前会议
 */
public class AppMessage {

    public static String baseMessage = "";

    /**
     * 当前密码类型："1" 默认密码，"3" 扰码（种子），"4" 密群密钥
     */
    public static String cipherType = "1";

    public static String cipherUuid = "";

    public static String cipherContent = "earbud_default@";

    public static String cipherName = "";

    /**
     * 耳机已确认的当前会议（密群）
     */
    public static final GroupState state = new GroupState();

    /**
     * 当前密码的 SM3 摘要（4 字节）及默认密码的摘要
     */
    public static byte[] sm3Key = new byte[4];

    public static byte[] defaultSm3 = new byte[4];

    /**
     * 耳机上报的语音加密来源
     */
    public static String voiceCipherSrc = "";

    /**
     * 耳机中的扰码是否已读取
     */
    public static boolean seedLoaded;

    /**
     * 当前密码变化时通知界面
     */
    public static CipherObserver cipherObserver = () -> {
    };

    /**
     * A single-method interface, so a lambda can serve, as the default no-op observer does.
     */
    public interface CipherObserver {
        void onCipherChanged();
    }
}
