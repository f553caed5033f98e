/*
 * Each call starts a new thread that sends a report through ReportActionSender: the report's title
 * and description, the fixed value "0" and the content. The sender's callback logs success, or
 * failure with its code and message. A null context is replaced by the application instance.
 * Exceptions thrown while starting the send are caught inside the thread.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.BleApplication;

public class ReportAction {

    public static void report(Context context, ReportData reportData, String content) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Context context2 = context;
                    if (context2 == null) {
                        context2 = BleApplication.getInstance();
                    }
                    ReportActionSender.sendReport(context2,
                            reportData.getTitle(),
                            reportData.getDescription(),
                            "0",
                            content, new ReportActionSender.ReportCallback() {
                                @Override
                                public void onError(String msg, String code) {
                                    LogHelper.logInfo("V5ReportAction上报失败===code:"+code+"msg:"+msg);
                                }

                                @Override
                                public void onSuccess() {
                                    LogHelper.logInfo("V5ReportAction上报成功===");
                                }
                            });
                } catch (Exception exception) {
                }
            }
        }.start();
    }
}
