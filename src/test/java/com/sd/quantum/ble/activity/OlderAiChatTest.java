/*
 * Checks the older AI chat screen: a question travels over the AI socket, its answer streams into
 * answerView, and picking an older chat from the history keeps both stored chats. Both tests treat
 * a reply as over once the send button is visible again and AiSocketClient.requesting is false,
 * after idling 400 ms and starting AppHost's services.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalAiChat;
import com.sd.quantum.ble.table.LocalAiMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AiSocketClient;
import unnamed.MessageIds;

/** The older AI chat (V3DeepSeekActivity), as V3MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class OlderAiChatTest {

    @Test
    public void questionGetsAnswerStreamedFromItAndEmptyOneIsNotSent() throws Exception {
        AppHost.signIn("13900000060");
        V3DeepSeekActivity chat = AppHost.launch(V3DeepSeekActivity.class);
        // Sending with an empty input must toast emptyInputTip and add nothing to chatContainer.
        chat.sendButton.performClick();
        assertEquals(MessageIds.emptyInputTip, ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.chatContainer.getChildCount());

        chat.inputEditText.setText("耳机怎么配对");
        chat.sendButton.performClick();
        AppHost.idle(400);
        AppHost.startServices();
        // Waits on both the button and the flag so the answer text is not read while a request is
        // still marked as running.
        AppHost.waitFor(() -> chat.sendButton.getVisibility() == View.VISIBLE && !AiSocketClient.requesting);
        // The expected sentence quotes the question back, which shows the answer belongs to the
        // question just sent.
        assertTrue(chat.answerView.getText().toString().contains("关于“耳机怎么配对”，以上是我的回答。"));
    }

    /** Types the question, sends it and waits until the reply is over. */
    private static void ask(V3DeepSeekActivity chat, String question) throws Exception {
        chat.inputEditText.setText(question);
        chat.sendButton.performClick();
        AppHost.idle(400);
        AppHost.startServices();
        AppHost.waitFor(() -> chat.sendButton.getVisibility() == View.VISIBLE && !AiSocketClient.requesting);
    }

    @Test
    public void pickingAnOlderChatFromHistoryKeepsTheNewOne() throws Exception {
        AppHost.signIn("13900000061");
        V3DeepSeekActivity chat = AppHost.launch(V3DeepSeekActivity.class);
        ask(chat, "第一个对话");
        // Starts a new chat between the two questions, so each question opens its own LocalAiChat.
        chat.findViewById(R.id.tv_new_chat_side).performClick();
        AppHost.idle(500);
        ask(chat, "第二个对话");

        chat.findViewById(R.id.img_menu).performClick();
        shadowOf(chat.historyList).populateItems();
        // Row 0 of the history is the first chat.
        shadowOf(chat.historyList).performItemClick(0); // the first chat
        AppHost.idle(500);
        // Two chats of one question each give two LocalAiChat rows and four messages, a question
        // and an answer per chat. Opening the first chat must not relabel or drop the second.
        assertEquals(2, LitePal.count(LocalAiChat.class));
        assertEquals(1, LitePal.where("label_text = ?", "第二个对话").count(LocalAiChat.class));
        assertEquals(4, LitePal.count(LocalAiMessage.class));
    }
}
