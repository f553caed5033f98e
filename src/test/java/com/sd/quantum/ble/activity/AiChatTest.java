/*
 * Drives the AI chat screen through its views under Robolectric, against a server whose AiRoutes
 * area streams each reply in chunks. openChat signs in and taps from the assistant screen into the
 * chat. send types the question and clicks send, then runs the services the send started. ask
 * waits until the reply is over and reads what is shown. Each test uses its own account, so quota
 * counts and stored chats never mix. The @After hook restores the network and the chunk delay,
 * because the server object and AiSocketClient state are shared by every test in the process.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalAiChat;
import com.sd.quantum.ble.table.LocalAiMessage;
import com.sd.quantum.stub.AiRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import unnamed.AiSocketClient;
import unnamed.AppConstants;

/** The AI assistant chat: streamed answers, earlier turns, deep-think, history, errors. */
@RunWith(RobolectricTestRunner.class)
public class AiChatTest {

    /**
     * The area is looked up by name and cast; tests change its public fields (chunkDelayMs,
     * usedToday, dailyQuota) to shape what the server streams back.
     */
    private static AiRoutes ai() {
        return (AiRoutes) AppHost.server().areas.get("AiRoutes");
    }

    /**
     * Runs after every test, even one that fails midway; without it a test that went offline or
     * slowed the stream would leave the next tests offline or slow. 40 ms is the gap the other
     * tests expect.
     */
    @After
    public void backOnline() throws Exception {
        AppHost.setOnline(true);
        ai().chunkDelayMs = 40;
    }

    private static V5DeepSeekActivity openChat(String account) throws Exception {
        AppHost.signIn(account);
        V5AiAssistantActivity assistant = AppHost.launch(V5AiAssistantActivity.class);
        // Clicking v_ai on the assistant screen starts the chat; waitForScreen returns the
        // activity started from it, and the cast fails with ClassCastException if a different
        // screen opened.
        assistant.findViewById(R.id.v_ai).performClick();
        return (V5DeepSeekActivity) AppHost.waitForScreen(assistant);
    }

    /** Types the question and sends it; the reply starts streaming. */
    private static void send(V5DeepSeekActivity chat, String question) throws Exception {
        ((EditText) chat.findViewById(R.id.input_edit)).setText(question);
        chat.findViewById(R.id.send_icon).performClick();
        // The idle lets the click's posted work run before startServices, so the service the send
        // started is there to be run and the reply can begin streaming.
        AppHost.idle(400);
        AppHost.startServices();
    }

    /** Sends the question and waits until the reply is over; returns the reply shown. */
    private static String ask(V5DeepSeekActivity chat, String question) throws Exception {
        send(chat, question);
        // The reply counts as over only when the send icon is visible again and the socket client
        // no longer reports a request; text read before both hold could be a partial reply.
        AppHost.waitFor(() -> chat.sendIcon.getVisibility() == View.VISIBLE && !AiSocketClient.requesting);
        return chat.assistantTextView.getText().toString();
    }

    @Test
    public void questionGetsStreamedAnswerSavedToHistory() throws Exception {
        V5DeepSeekActivity chat = openChat("13900000010");
        // Collects each distinct text length seen while the reply streams in.
        Set<Integer> lengthsSeen = new HashSet<>();
        ai().chunkDelayMs = 250; // a pause a person would see between parts of the reply
        send(chat, "耳机怎么配对");
        // The first operand always ends in false, so on each poll it only records the current
        // length; the wait is ended by the second operand alone. With 250 ms between chunks, more
        // than two lengths (say 0, the first chunk and the full reply) show the text grew in steps
        // rather than arriving at once.
        AppHost.waitFor(() -> lengthsSeen.add(chat.assistantTextView.length()) && false
                || chat.sendIcon.getVisibility() == View.VISIBLE && !AiSocketClient.requesting);
        assertTrue(lengthsSeen.toString(), lengthsSeen.size() > 2);
        assertTrue(chat.assistantTextView.getText().toString().contains("关于“耳机怎么配对”，以上是我的回答。"));

        // Refresh ends the open chat; history then holds one entry labelled with its question, and
        // the assistant message is stored in LitePal with the same closing sentence.
        chat.findViewById(R.id.deepseek_refresh_icon).performClick();
        AppHost.idle(500);
        assertEquals(1, chat.chatListAdapter.getCount());
        assertEquals("耳机怎么配对", chat.chatListAdapter.getItem(0).getLabel_text());
        LocalAiMessage reply = LitePal.where("role = ?", "assistant").findFirst(LocalAiMessage.class);
        assertTrue(reply.getContent().endsWith("关于“耳机怎么配对”，以上是我的回答。"));
    }

    @Test
    public void secondQuestionSendsEarlierTurns() throws Exception {
        V5DeepSeekActivity chat = openChat("13900000011");
        // The server's reply states which question of the chat it is and how many earlier turns
        // came with the request, so the second reply proves the first exchange was sent along.
        ask(chat, "什么是量子加密");
        String second = ask(chat, "它安全吗");
        assertTrue(second, second.contains("这是本次对话的第 2 个问题"));
        assertTrue(second, second.contains("我已参考前面 1 轮对话"));
    }

    @Test
    public void deepThinkShowsReasoningOnlyWhenOn() throws Exception {
        V5DeepSeekActivity chat = openChat("13900000012");
        ask(chat, "量子通信");
        // With the screen's starting settings the reasoning view is shown, and its text restates
        // the question.
        assertEquals(View.VISIBLE, chat.reasoningTextView.getVisibility());
        assertTrue(chat.reasoningTextView.getText().toString().startsWith("用户问的是“量子通信”"));

        // Tapping stream_lay turns deep-think off for the next question, so the reasoning view is
        // hidden on that reply.
        chat.findViewById(R.id.stream_lay).performClick();
        ask(chat, "量子计算机");
        assertEquals(View.GONE, chat.reasoningTextView.getVisibility());
    }

    @Test
    public void deletingChatsFromHistoryRemovesThem() throws Exception {
        V5DeepSeekActivity chat = openChat("13900000013");
        // A refresh after each question stores two separate chats rather than one chat with two
        // turns.
        for (String question : new String[] {"第一个对话", "第二个对话"}) {
            ask(chat, question);
            chat.findViewById(R.id.deepseek_refresh_icon).performClick();
            AppHost.idle(500);
        }
        chat.findViewById(R.id.history_icon).performClick();
        // In history, pressing delete before any chat is picked only shows NO_CHAT_SELECTED.
        chat.findViewById(R.id.mode_close_icon).performClick();
        assertEquals(AppConstants.NO_CHAT_SELECTED, ShadowToast.getTextOfLatestToast());

        chat.findViewById(R.id.mode_text).performClick();
        // mode_text enters selection mode; populateItems lays out the ListView rows so that
        // getChildAt(0) exists to be clicked.
        shadowOf(chat.chatListView).populateItems();
        chat.chatListView.getChildAt(0).performClick();
        String picked = chat.chatListAdapter.getItem(0).getLabel_text();
        // Deleting the picked chat leaves one entry in the adapter and one row in LitePal, and the
        // row left is the other chat.
        chat.findViewById(R.id.mode_close_icon).performClick();
        assertEquals(1, chat.chatListAdapter.getCount());
        assertEquals(1, LitePal.count(LocalAiChat.class));
        assertNotEquals(picked, LitePal.findFirst(LocalAiChat.class).getLabel_text());
    }

    @Test
    public void pickingAnotherChatFromHistoryKeepsTheCurrentOne() throws Exception {
        V5DeepSeekActivity chat = openChat("13900000017");
        ask(chat, "第一个对话");
        // Only the first chat is ended with refresh; the second is still open when history is
        // opened.
        chat.findViewById(R.id.deepseek_refresh_icon).performClick();
        AppHost.idle(500);
        ask(chat, "第二个对话");

        chat.findViewById(R.id.history_icon).performClick();
        shadowOf(chat.chatListView).populateItems();
        chat.chatListView.getChildAt(0).performClick(); // the first chat
        AppHost.idle(500);
        // Switching to the first chat stores the open second chat instead of dropping it: two
        // chats, exactly one labelled with the second question, and four messages, a question and
        // a reply for each.
        assertEquals(2, LitePal.count(LocalAiChat.class));
        assertEquals(1, LitePal.where("label_text = ?", "第二个对话").count(LocalAiChat.class));
        assertEquals(4, LitePal.count(LocalAiMessage.class));
    }

    @Test
    public void emptyQuestionIsNotSent() throws Exception {
        V5DeepSeekActivity chat = openChat("13900000014");
        // The input is left empty, so the click shows EMPTY_INPUT and adds no view to the message
        // list.
        chat.findViewById(R.id.send_icon).performClick();
        assertEquals(AppConstants.EMPTY_INPUT, ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.messageContainer.getChildCount());
    }

    @Test
    public void sendWithoutNetworkShowsNetworkMessage() throws Exception {
        V5DeepSeekActivity chat = openChat("13900000015");
        // Offline, ask still waits for the send icon to come back; the text shown is then the
        // network error itself.
        AppHost.setOnline(false);
        assertEquals(AppConstants.AI_NETWORK_ERROR, ask(chat, "你好"));
    }

    @Test
    public void exhaustedQuotaEndsInServerBusyMessage() throws Exception {
        V5DeepSeekActivity chat = openChat("13900000016");
        // Marking today's use as equal to the daily quota makes the server refuse this account's
        // request.
        ai().usedToday.put("13900000016", ai().dailyQuota);
        // the 6001 event shows its text, then the stream closes with nothing received (196)
        assertEquals(AppConstants.AI_SERVER_ERROR, ask(chat, "你好"));
        assertEquals(1, chat.pendingMessages.size()); // the question only: no reply is kept
    }
}
