/*
 * Tears the app down in a fixed order. It logs the reason, disconnects Bluetooth and clears the
 * stored device, stops ClipboardService, clears the upgrade package path, then ends the process
 * with System.exit(0). Each step sits in its own try, so an exception in one is swallowed and the
 * later steps still run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sd.quantum.ble.service.ClipboardService;

/**
 * 应用退出辅助类
 * <p>
 * 用于应用退出时清理资源，包括断开蓝牙连接、停止服务等
 * </p>
 */
public class ExitHelper {

    /**
     * 退出应用
     * @param context 上下文
     * @param reason 退出原因
     */
    public static void exitApp(Context context, String reason) {
        LogHelper.logInfo("ExitManager：App退出：" + reason);

        // 断开蓝牙连接
        if (!("23113RKC6C".equals(Build.MODEL) && BleConnector.active)) {
            BleConnector.active = false;
            try {
                // 清除蓝牙设备信息

                  BleConnector.disconnect();
                  DeviceInfoStore.getInstance(context).save("");
                  BluetoothDeviceManager.getInstance(context).destroy();
            } catch (Exception e) {
            }
        }

        // 停止剪贴板服务
        try {
            if ( ClipboardService.stopped) {
                 ClipboardService.stopped = false;
                context.stopService(new Intent(context, ClipboardService.class));
            }
        } catch (Exception e) {
        }

        // 清除升级相关数据
        try {
            SettingsHelper.setUpgradePkgPath(context, "");
        } catch (Exception e) {
        }

        // 退出进程
        try {
            System.exit(0);
        } catch (Exception e) {
        }
    }
}
