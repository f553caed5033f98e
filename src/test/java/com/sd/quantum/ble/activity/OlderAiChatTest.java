package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sd.quantum.ble.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        chat.sendButton.performClick();
        assertEquals(MessageIds.emptyInputTip, ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.chatContainer.getChildCount());

        chat.inputEditText.setText("耳机怎么配对");
        chat.sendButton.performClick();
        AppHost.idle(400);
        AppHost.startServices();
        AppHost.waitFor(() -> chat.sendButton.getVisibility() == View.VISIBLE && !AiSocketClient.requesting);
        assertTrue(chat.answerView.getText().toString().contains("关于“耳机怎么配对”，以上是我的回答。"));
    }
}
