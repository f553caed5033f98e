/*
 * Either shows the saved summary at once, or builds one prompt from the transcript and a time and
 * starts a streamed request through AiNetService behind a loading dialog. onData and onError only
 * append to a shared builder. onStatus moves to the main thread, closes the dialog and
 * notification, and on 200 passes the text to the callback and shows it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sd.quantum.ble.modelv.ai.v3.request.AiMessage;
import com.sd.quantum.ble.modelv.ai.v3.response.AiResponseData;
import com.sd.quantum.ble.service.AiNetService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AI summary (meeting minutes) of a transcript for the older speech screens, shown in a dialog. A
 * saved summary is shown again without asking; a new one is asked for as V5SttDetailActivity
 * does and handed to the callback once the stream ends well.
 */
public class SummaryHelper {

    public interface Callback {
        void onSummary(String summary);
    }

    public static void summarize(Context context, String createTime, String text, String savedSummary, Callback callback) {
        // A non-empty saved summary skips both the request and the callback, so nothing is stored
        // again.
        if (!TextUtils.isEmpty(savedSummary)) {
            show(context, savedSummary);
            return;
        }
        // A missing creation time falls back to now in the same year-month-day hour-minute
        // pattern, and the prompt states it as the current time.
        String time = TextUtils.isEmpty(createTime) ? new SimpleDateFormat("yyyy年MM月dd日 HH时mm分").format(new Date()) : createTime;
        List<AiMessage> messages = new ArrayList<>();
        messages.add(new AiMessage("user", "“" + text + "\n当前时间为：" + time + "”"
                + "，上述内容是通过语音转文字得到的会议内容，请根据场景进行文本纠错并生成会议纪要"));
        StringBuilder summary = new StringBuilder();
        // End-of-stream work is posted to the main looper, where dialogs must be touched.
        Handler handler = new Handler(Looper.getMainLooper());
        LoadingDialogHelper.showLoadingDialog(context);
        AiNetService.launch(context, SettingsHelper.getUserAccount(context), SettingsHelper.getAccountToken(context), messages, true,
                new AiSocketClient.AiCallback() {
                    @Override
                    public void onStatus(int httpCode) {
                        handler.post(() -> {
                            LoadingDialogHelper.dismissLoadingDialog();
                            AiNetService.cancelNotification();
                            // Any other status only closes the loading dialog and notification;
                            // nothing is shown or returned.
                            if (httpCode == 200) {
                                callback.onSummary(summary.toString());
                                show(context, summary.toString());
                            }
                        });
                    }

                    @Override
                    public void onData(int httpCode, AiResponseData data) {
                        // Pieces that are null, empty or the literal "NULL" in any letter case are
                        // skipped.
                        if (data != null && !TextUtils.isEmpty(data.getContent()) && !"NULL".equalsIgnoreCase(data.getContent())) {
                            summary.append(data.getContent());
                        }
                    }

                    @Override
                    public void onError(int httpCode, String message) {
                        // The error is only appended as text, e.g. "error:500"; closing the
                        // loading dialog is left to onStatus.
                        summary.append("error:").append(httpCode);
                    }
                });
    }

    private static void show(Context context, String summary) {
        // A plain message whose OK button just closes it.
        new AlertDialog.Builder(context).setMessage(summary).setPositiveButton(android.R.string.ok, null).show();
    }
}
