/*
 * Gathers global link, device and verification state into one multi-line text and shows it in a
 * plain dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The developer page of the earbud info screen: the state of the links and what the connected
 * earbuds reported.
 */
public class DebugPage {

    public static void open(Context context) {
        // Values are read once when the dialog opens and are never refreshed. The case firmware
        // line stays empty while boxFirmware is null.
        String text = "连接方式：" + ConnectionStatus.state
                + "\n耳机代数：" + ConnectionStatus.budGeneration.get()
                + "\nGAIA地址：" + DeviceAddress.getConnectedAddress()
                + "\nBLE地址：" + BleGattClient.targetAddress
                + "\n版本：" + AppConfig.deviceName
                + "\n固件：" + AppConfig.firmwareVersion
                + "\n卡号：" + AppConfig.deviceId
                + "\n耳机仓：" + (AppConfig.boxFirmware == null ? "" : AppConfig.boxFirmware.version)
                + "\n密码：" + LocalCipherStore.forWhat + " " + LocalCipherStore.seedName
                + "\n校验：" + AppSignatureChecker.isVerified();
        // The OK button only closes the dialog. The context must be able to host a dialog, such as
        // an activity.
        new AlertDialog.Builder(context).setTitle("调试信息").setMessage(text).setPositiveButton("确定", null).show();
    }
}
