/*
 * Sends one user message asking for a short title of the transcript to AiSocketClient, using the
 * stored account and token. The title is then built from the streamed pieces. onData appends each
 * piece's content to a shared builder. onStatus or onError then ends the request through finish:
 * the callback gets the trimmed title on status 200, and "" otherwise.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.modelv.ai.v3.request.AiMessage;
import com.sd.quantum.ble.modelv.ai.v3.response.AiResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the AI chat for a short title of a transcript, used to name the saved recording. The
 * callback gets the title, or "" when the request fails; it may run off the main thread.
 */
public class SpeechSummarizer {

    public interface SummaryCallback {
        void onResult(String title);
    }

    public static void summarize(Context context, String text, SummaryCallback callback) {
        List<AiMessage> messages = new ArrayList<>();
        messages.add(new AiMessage("user", "请为以下语音转写内容生成一个不超过10个字的标题，只输出标题：\n" + text));
        StringBuilder title = new StringBuilder();
        // A one-element array lets the anonymous callback flip the flag, and the array also serves
        // as the lock in finish.
        boolean[] done = {false};
        AiSocketClient.sendRequest(SettingsHelper.getUserAccount(context), SettingsHelper.getAccountToken(context), messages, false,
                new AiSocketClient.AiCallback() {
                    @Override
                    public void onStatus(int status) {
                        // A status other than 200 yields "" even if pieces have already arrived.
                        finish(status == 200 ? title.toString().trim() : "");
                    }

                    @Override
                    public void onData(int code, AiResponseData data) {
                        // Pieces with no content are skipped rather than appended as "null".
                        if (data.getContent() != null) {
                            title.append(data.getContent());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        finish("");
                    }

                    private void finish(String result) {
                        // Both onStatus and onError can end the request. The check-and-set under
                        // the lock lets only the first through, so the callback runs at most once,
                        // and it runs outside the lock.
                        synchronized (done) {
                            if (done[0]) {
                                return;
                            }
                            done[0] = true;
                        }
                        callback.onResult(result);
                    }
                });
    }
}
