/*
 * Runs an AI chat screen where typed text or a fixed example prompt becomes a user bubble plus an
 * empty assistant bubble, and the whole queued conversation is then sent through AiNetService. The
 * chatCallback streams answer and reasoning chunks into the newest assistant bubble and drives a
 * thinking indicator. Messages of the current conversation collect in pendingMessages, which is
 * both the request history and the write-back buffer. saveChatSession stores that buffer with
 * LitePal under chatId on reset, on opening a saved chat and on destroy. A drawer lists saved
 * chats newest first; a mode switch lets the user select chats and delete them.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.ai.v3.request.AiMessage;
import com.sd.quantum.ble.modelv.ai.v3.response.AiResponseData;
import com.sd.quantum.ble.service.AiNetService;
import com.sd.quantum.ble.table.LocalAiChat;
import com.sd.quantum.ble.table.LocalAiMessage;
import com.sd.quantum.ble.widget.HandlerLottieView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import io.noties.markwon.Markwon;

import org.litepal.LitePal;

import unnamed.AiSocketClient;
import unnamed.AiHintProvider;
import unnamed.AppConstants;
import unnamed.ChatListAdapter;
import unnamed.LogHelper;
import unnamed.MarkdownHelper;
import unnamed.NetworkUtils;
import unnamed.ReportAction;
import unnamed.ReportData;
import unnamed.SelectableListAdapter;
import unnamed.SettingsHelper;
import unnamed.StringResolver;
import unnamed.TimeFormatter;
import unnamed.ViewUtils;

public class V5DeepSeekActivity extends BaseActivity {

    public DrawerLayout drawerLayout;

    public EditText inputEditText;

    public LinearLayout messageContainer;

    public ImageView sendIcon;

    public ImageView stopIcon;

    public TextView assistantTextView;

    public TextView reasoningTextView;

    public TextView hintText;

    public View hintView;

    public ListView chatListView;

    public ChatListAdapter chatListAdapter;

    public TextView modeLabel;

    public ImageView modeIcon;

    public TextView modeCloseIcon;

    public TextView defaultModeView;

    public TextView thinkingText;

    public HandlerLottieView thinkingAnimView;

    public LinearLayout thinkingLayout;

    public View streamButton;

    public ImageView streamIcon;

    public TextView titleText;

    public NestedScrollView scrollView;

    /**
     * Passed to AiNetService.launch on every send; flipped only by the stream toggle.
     */
    public boolean streamEnabled = true;

    /**
     * Empty means no conversation yet. appendMessage creates an id on the first message, and
     * resetChat clears it so the next message starts a new chat.
     */
    public String chatId = "";

    /**
     * Holds every content chunk of the current reply. addMessageView resets it for each new
     * assistant bubble, and onStatus stores it as the assistant message on success.
     */
    public String streamedText = "";

    public Markwon markdownRenderer;

    /**
     * Messages not yet written to the database, in send order. buildAiMessages turns them into the
     * request history, and saveChatSession drains them.
     */
    public final Queue<LocalAiMessage> pendingMessages = new LinkedList<>();

    /**
     * Guards adds in enqueueMessage and the clear in resetChat.
     */
    public final Object queueLock = new Object();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 0 is the default browsing mode; other values come from SelectableListAdapter, and a full
     * selection forces 2.
     */
    public int searchMode = 0;

    /**
     * Last non-zero indicator state applied. State 0 hides the layout but leaves this value
     * unchanged, so a later call with the same state returns early.
     */
    public int thinkingState = 0;
    /**
     * Auto-scroll latch. Once set, scrollToLatest does nothing until addMessageView adds the next
     * user bubble and clears it.
     */
    public boolean scrollPending = false;
    public View lastUserView;

    /**
     * Keeps the activity's mode in step with the list's selection. Selecting every chat switches
     * to mode 2, and the delete icon shows only while at least one chat is selected.
     */
    public final SelectableListAdapter.SelectionListener adapterListener = new SelectableListAdapter.SelectionListener() {

        @Override
        public void onSelectionChanged(int mode, int selectedCount, Set<String> selectedIds, boolean allSelected) {
            searchMode = allSelected ? 2 : mode;

            modeCloseIcon.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
            updateModeUi();
        }
    };

    public final ChatListAdapter.OnChatClickListener itemClickCallback =
            (position, chat) -> onChatSelected(position, chat);

    /**
     * Invoked by the network layer, so every view change is posted to the UI thread with
     * runOnUiThread or mainHandler before it touches a view.
     */
    public final AiSocketClient.AiCallback chatCallback = new AiSocketClient.AiCallback() {

        // Final status of a request. The send button comes back in every case; 200 counts as
        // success, and any other code shows a message that depends on connectivity.
        @Override
        public void onStatus(int status) {
            runOnUiThread(() -> showIdleState());
            updateThinkingStateOnUi(0);

            if (status == 200) {
                mainHandler.post(() -> {
                    // The check reads the bubble's text, but the stored content is streamedText.
                    // appendMessage drops empty content, so nothing is queued when no chunk
                    // arrived.
                    if (!TextUtils.isEmpty(assistantTextView.getText().toString())) {
                        appendMessage("assistant", streamedText, "");
                    }
                });

                ReportAction.report(
                        V5DeepSeekActivity.this,
                        new ReportData("3001", "0"),
                        "success"
                );
            } else {
                runOnUiThread(() -> showStatusText());
            }
        }

        // A chunk may carry content, reasoning or both. Content switches the indicator to state 3
        // and reasoning to state 2; both are posted in that order, so a chunk with both ends in
        // state 2.
        @Override
        public void onData(int status, AiResponseData data) {
            if (data == null) {
                return;
            }

            String content = data.getContent();

            if (!TextUtils.isEmpty(content)) {
                runOnUiThread(() -> appendStreamContent(content));
                updateThinkingStateOnUi(3);
            }

            String reasoning = data.getReasoningContent();

            if (!TextUtils.isEmpty(reasoning)) {
                runOnUiThread(() -> appendReasoningContent(reasoning));
                updateThinkingStateOnUi(2);
            }
        }

        @Override
        public void onError(int status, String responseBody) {
            runOnUiThread(() -> showErrorState(status));
            updateThinkingStateOnUi(0);

            ReportAction.report(
                    V5DeepSeekActivity.this,
                    new ReportData("3001", "0"),
                    "failed"
            );
        }

        // Shows AI_SERVER_ERROR while the device is connected and AI_NETWORK_ERROR otherwise.
        private void showStatusText() {
            try {
                String statusText = NetworkUtils.isConnected(V5DeepSeekActivity.this)
                        ? AppConstants.AI_SERVER_ERROR
                        : AppConstants.AI_NETWORK_ERROR;

                assistantTextView.setText(statusText);
                scheduleScrollToBottom();
            } catch (Exception ignored) {
            }
        }

        // Re-renders the whole accumulated text on each chunk, not just the new piece, so markdown
        // split across chunks (for example "**bo" then "ld**") renders correctly once complete.
        private void appendStreamContent(String content) {
            try {
                streamedText += content;
                markdownRenderer.setMarkdown(assistantTextView, streamedText);
                scheduleScrollToBottom();
            } catch (Exception ignored) {
            }
        }

        // Reasoning is appended as plain text to the bubble's reasoning view, which is hidden
        // until the first reasoning chunk arrives.
        private void appendReasoningContent(String content) {
            try {
                reasoningTextView.setVisibility(View.VISIBLE);
                reasoningTextView.append(content);
                scheduleScrollToBottom();
            } catch (Exception ignored) {
            }
        }

        private void showIdleState() {
            try {
                sendIcon.setVisibility(View.VISIBLE);
                stopIcon.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }

            AiNetService.cancelNotification();
        }

        // Replaces the bubble's text with the client's message for this status.
        private void showErrorState(int status) {
            try {
                sendIcon.setVisibility(View.VISIBLE);
                stopIcon.setVisibility(View.GONE);

                assistantTextView.setText(AiSocketClient.errorMessage(status));
            } catch (Exception ignored) {
            }

            AiNetService.cancelNotification();
        }
    };

    /**
     * Window setup comes before setContentView, then view lookup and click wiring, then the
     * initial mode, chat list, stream toggle and hint state. At the end the thinking views are
     * still null, so the final state-0 call returns without changes.
     */
    @Override
    public void initViews() {
        super.initViews();

        supportRequestWindowFeature(1);
        // supportRequestWindowFeature(1) and the transparent status bar are applied before setContentView.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_v5_deepseek);

        drawerLayout = (DrawerLayout) findViewById(R.id.deepseek_drawer);
        inputEditText = findViewById(R.id.input_edit);

        messageContainer = findViewById(R.id.deepseek_msg_list_ll);
        scrollView = findViewById(R.id.listview_scrollview);

        // Keeps the screen on while this layout is displayed.
        scrollView.setKeepScreenOn(true);

        sendIcon = (ImageView) findViewById(R.id.send_icon);
        stopIcon = (ImageView) findViewById(R.id.stop_icon);
        titleText = (TextView) findViewById(R.id.deepseek_title);
        streamButton = findViewById(R.id.stream_lay);
        streamIcon = (ImageView) findViewById(R.id.stream_icon);
        hintText = (TextView) findViewById(R.id.hint_label);
        chatListView = (ListView) findViewById(R.id.chat_listview);
        hintView = findViewById(R.id.hint_label_ll);

        modeIcon = (ImageView) findViewById(R.id.mode_icon);
        defaultModeView = (TextView) findViewById(R.id.tv_default);
        modeLabel = (TextView) findViewById(R.id.mode_text);
        modeCloseIcon = (TextView) findViewById(R.id.mode_close_icon);

        // Clicks on these views are routed to onOtherClick by their id.
        findViewById(R.id.menu_lay).setOnClickListener(this);
        findViewById(R.id.history_icon).setOnClickListener(this);
        findViewById(R.id.deepseek_refresh_icon).setOnClickListener(this);
        streamButton.setOnClickListener(this);

        modeIcon.setOnClickListener(this);
        modeLabel.setOnClickListener(this);
        modeCloseIcon.setOnClickListener(this);

        findViewById(R.id.iv_example_first).setOnClickListener(this);
        findViewById(R.id.iv_example_second).setOnClickListener(this);
        findViewById(R.id.iv_example_third).setOnClickListener(this);
        findViewById(R.id.iv_example_forth).setOnClickListener(this);

        markdownRenderer = MarkdownHelper.create(this);

        chatListAdapter = new ChatListAdapter(
                this,
                new ArrayList<>(),
                adapterListener,
                itemClickCallback
        );

        chatListView.setAdapter(chatListAdapter);

        sendIcon.setOnClickListener(this);
        stopIcon.setOnClickListener(this);

        updateModeUi();
        loadChatList();
        updateStreamToggleUi();
        updateHintText();

        HandlerLottieView thinkingView = (HandlerLottieView) findViewById(R.id.deepseek_logo_anim);

        // Configures the logo animation half a second after setup instead of immediately.
        thinkingView.postDelayed(
                () -> HandlerLottieView.applyConfig(thinkingView, 1F, 1000, false),
                500L
        );

        updateThinkingStateOnUi(0);
    }

    /**
     * Cancels any running request, then writes the queued messages of the open conversation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AiSocketClient.cancelRequest();
        saveChatSession();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Scrolls to the bottom 800 ms after resume rather than at once.
            mainHandler.postDelayed(() -> scrollToBottomOnResume(), 800L);
        } catch (Exception ignored) {
        }
    }

    private void scrollToBottomOnResume() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * The history drawer opens only while no request is in flight. Each example icon sends its own
     * fixed prompt.
     */
    @Override
    public void onOtherClick(View view, int viewId) {
        if (viewId == R.id.history_icon) {
            if (!AiSocketClient.requesting) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        } else if (viewId == R.id.send_icon) {
            sendInputText();
        } else if (viewId == R.id.deepseek_refresh_icon) {
            resetChat(false);
        } else if (viewId == R.id.stream_lay) {
            toggleStreamMode();
        } else if (viewId == R.id.stop_icon) {
            stopGeneration();
        } else if (viewId == R.id.iv_example_first) {
            sendMessage("加密耳机");
        } else if (viewId == R.id.iv_example_second) {
            sendMessage("量子加密");
        } else if (viewId == R.id.iv_example_third) {
            sendMessage("量子计算机");
        } else if (viewId == R.id.iv_example_forth) {
            sendMessage("量子通信");
        } else if (viewId == R.id.mode_text) {
            // Cycles to the mode that SelectableListAdapter.next returns for the current one.
            setSearchMode(SelectableListAdapter.next(searchMode));
        } else if (viewId == R.id.mode_close_icon) {
            deleteAllChats();
        } else if (viewId == R.id.mode_icon) {
            // In mode 0 this icon closes the drawer; in any other mode it returns to mode 0.
            if (searchMode == 0) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                setSearchMode(0);
            }
        }
    }

    /**
     * Deletes the LocalAiChat rows whose uuid matches each selected id, then returns the list to
     * mode 0 and reloads it. A null or empty selection only shows a message.
     */
    public final void deleteAllChats() {
        List<String> selectedIds = chatListAdapter.getSelectedUuids();

        if (selectedIds == null || selectedIds.isEmpty()) {
            showMessage(AppConstants.NO_CHAT_SELECTED, false);
            return;
        }

        for (String id : selectedIds) {
            LitePal.deleteAll(LocalAiChat.class, "uuid = ?", id);
        }

        chatListAdapter.onModeChanged(0);
        loadChatList();
    }

    /**
     * Keeps the activity, the adapter and the header in the same mode.
     */
    public final void setSearchMode(int mode) {
        searchMode = mode;
        chatListAdapter.onModeChanged(mode);
        updateModeUi();
    }

    /**
     * Mode 0 shows the default label and hides both icons. Other modes show the back icon, and the
     * delete icon is left to the selection listener.
     */
    public final void updateModeUi() {
        modeLabel.setText(SelectableListAdapter.getLabel(this, searchMode));

        if (searchMode == 0) {
            modeIcon.setImageResource(R.drawable.ai_deepspeed_add_mode_icon);
            modeCloseIcon.setVisibility(View.GONE);
            defaultModeView.setVisibility(View.VISIBLE);
            modeIcon.setVisibility(View.GONE);
        } else {
            modeIcon.setImageResource(R.drawable.ai_deepspeed_back_icon);
            modeIcon.setVisibility(View.VISIBLE);
            defaultModeView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the provider's hint and the stop-generation line on two lines.
     */
    public final void updateHintText() {
        String prompt = AiHintProvider.getHint(this);
        String suffix = getString(R.string.ai_enter_to_stop_generation);

        prompt = prompt + "\n" + suffix;

        hintText.setText(prompt);
        hintText.requestFocus();
    }

    /**
     * The send button returns 200 ms after the cancel instead of at once.
     */
    public final void stopGeneration() {
        AiSocketClient.cancelRequest();

        mainHandler.postDelayed(() -> showSendButton(), 200L);
    }

    private void showSendButton() {
        stopIcon.setVisibility(View.GONE);
        sendIcon.setVisibility(View.VISIBLE);
    }

    public final void toggleStreamMode() {
        streamEnabled = !streamEnabled;
        updateStreamToggleUi();
    }

    /**
     * Button background, title colour and icon all follow streamEnabled.
     */
    public final void updateStreamToggleUi() {
        streamButton.setBackgroundResource(
                streamEnabled
                        ? R.drawable.ai_v4_stream_enable
                        : R.drawable.ai_v4_stream_disable
        );

        titleText.setTextColor(
                getColor(
                        streamEnabled
                                ? R.color.ai_logo_color
                                : R.color.ai_stream_text_disable_color
                )
        );

        streamIcon.setImageResource(
                streamEnabled
                        ? R.drawable.ai_main_stream_enable_icon
                        : R.drawable.ai_main_stream_disable_icon
        );
    }

    /**
     * Ignored while a request is running. The conversation is saved before chatId and the queue
     * are cleared, so its messages reach the database before the screen empties. animate only
     * decides whether the drawers close.
     */
    public final void resetChat(boolean animate) {
        if (AiSocketClient.requesting) {
            return;
        }

        hideHintView();
        stopGeneration();

        // Runs 260 ms later, after the send-button restore that stopGeneration posts at 200 ms.
        mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (animate) {
                            drawerLayout.closeDrawers();
                        }

                        inputEditText.requestFocus();

                        saveChatSession();

                        synchronized (queueLock) {
                            chatId = "";
                            pendingMessages.clear();
                            messageContainer.removeAllViews();
                        }

                        loadChatList();
                    }
                },
                260L
        );
    }

    /**
     * Can be called from any thread because it posts to the UI thread.
     */
    public final void scheduleScrollToBottom() {
        runOnUiThread(() -> scrollToLatest());
    }

    /**
     * The latch is cleared only when addMessageView adds a user bubble, so each new question
     * resumes auto-scrolling until that bubble is reported as scrolled out.
     */
    private void scrollToLatest() {
        // Auto-scrolling stops for good once the last user message is reported as scrolled out.
        if (scrollPending || (scrollPending = ViewUtils.isScrolledOut(lastUserView))) {
            return;
        }

        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void onChatSelected(int position, LocalAiChat chat) {
        loadChat(chat);
    }

    public final void hideHintView() {
        try {
            View view = hintView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Trims the input, so text made only of whitespace counts as empty and is not sent.
     */
    public final void sendInputText() {
        String inputText = "";

        try {
            inputText = inputEditText.getText().toString().trim();
        } catch (Exception error) {
            LogHelper.logError(error);
        }

        if (TextUtils.isEmpty(inputText)) {
            showMessage(AppConstants.EMPTY_INPUT, false);
            return;
        }

        sendMessage(inputText);
    }

    /**
     * The user bubble and an empty assistant bubble appear at once through appendMessage. The
     * request starts 300 ms later with the whole queue, so its history ends with this new user
     * message.
     */
    public final void sendMessage(String message) {
        hideHintView();
        inputEditText.setText("");
        hideKeyboard();

        // This id is passed on as the uuid argument of appendMessage.
        String sessionId = UUID.randomUUID().toString().replaceAll("-", "");

        appendMessage("user", message, sessionId);

        mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        sendIcon.setVisibility(View.GONE);
                        stopIcon.setVisibility(View.VISIBLE);

                        List<AiMessage> messages = buildAiMessages();
                        String userId = SettingsHelper.getUserAccount(V5DeepSeekActivity.this);
                        String token = SettingsHelper.getAccountToken(V5DeepSeekActivity.this);

                        AiNetService.launch(
                                V5DeepSeekActivity.this,
                                userId,
                                token,
                                messages,
                                streamEnabled,
                                chatCallback
                        );
                    }
                },
                300L
        );
    }

    /**
     * A user bubble becomes the reference for auto-scroll and resets the latch. An assistant
     * bubble repoints assistantTextView, reasoningTextView and the thinking views at itself, so
     * later callbacks write into the newest bubble only.
     */
    public final void addMessageView(LocalAiMessage message) {
        if ("user".equals(message.getRole())) {
            View userView = View.inflate(this, R.layout.view_ai_deepseek_user, null);
            lastUserView = userView;
            scrollPending = false;

            TextView userTextView = userView.findViewById(R.id.tv_content);
            userTextView.setText(message.getContent());

            messageContainer.addView(userView);
        } else {
            View assistantView = View.inflate(this, R.layout.view_ai_deepseek_assistant, null);

            assistantTextView = assistantView.findViewById(R.id.tv_markdown);
            reasoningTextView = assistantView.findViewById(R.id.reasoning_tv);
            reasoningTextView.setVisibility(View.GONE);

            bindThinkingViews(assistantView, false);
            messageContainer.addView(assistantView);

            streamedText = "";
        }

        // Scrolls down 500 ms after the bubble is added.
        mainHandler.postDelayed(() -> scrollToBottom(), 500L);
    }

    /**
     * Repoints the shared thinking fields at this bubble's views and starts it in state 1.
     */
    public final void bindThinkingViews(View view, boolean visible) {
        TextView thinkingContentTextView = (TextView) view.findViewById(R.id.reasoning_tv);
        thinkingLayout = view.findViewById(R.id.thinking_layer);
        thinkingAnimView = view.findViewById(R.id.thinking_layer_anim);
        thinkingText = view.findViewById(R.id.thinking_text);

        updateThinkingStateOnUi(1);
    }

    public final void updateThinkingStateOnUi(int state) {
        runOnUiThread(() -> applyThinkingState(state));
    }

    /**
     * State 0 hides the indicator. 1 shows the generating text and looping animation, 2 the
     * thinking text and its animation, and 3 stops the animation and shows a static icon. Each
     * text is resolved from a resource with a literal fallback.
     */
    private void applyThinkingState(int state) {
        try {
            if (thinkingLayout == null || thinkingAnimView == null || thinkingText == null) {
                return;
            }

            if (state == 0) {
                thinkingLayout.setVisibility(View.GONE);
                return;
            }

            // Repeats of the current state are skipped, so streaming many chunks does not restart
            // the animation.
            if (thinkingState == state) {
                return;
            }

            thinkingState = state;
            thinkingLayout.setVisibility(View.VISIBLE);

            if (state == 1) {
                thinkingText.setText(
                        StringResolver.resolve(
                                this,
                                R.string.chat_status_generating,
                                "生成中..."
                        )
                );
                thinkingAnimView.setAnimation("animator/ai_deepseek_2.json");
                HandlerLottieView.applyConfig(thinkingAnimView, 1F, 2000, true);
            } else if (state == 2) {
                thinkingText.setText(
                        StringResolver.resolve(
                                this,
                                R.string.chat_status_thinking,
                                "思考中..."
                        )
                );
                thinkingAnimView.setAnimation("animator/ai_generate_2.json");
                HandlerLottieView.applyConfig(thinkingAnimView, 1F, 2000, true);
            } else if (state == 3) {
                thinkingText.setText(
                        StringResolver.resolve(
                                this,
                                R.string.chat_status_finished_thinking,
                                "已完成思考"
                        )
                );
                thinkingAnimView.pauseAnimation();
                thinkingAnimView.setImageResource(R.drawable.ai_main_stream_enable_icon);
            }
        } catch (Exception error) {
            LogHelper.logError(error);
        }
    }

    /**
     * Empty content is skipped. Every other message gets a fresh id and a timestamp and is queued.
     * Only a user message adds views: its own bubble and a blank assistant bubble for the reply,
     * because an assistant message arrives after its bubble already exists.
     */
    public final void appendMessage(String role, String content, String uuid) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (TextUtils.isEmpty(chatId)) {
            chatId = UUID.randomUUID().toString().replaceAll("-", "");
        }

        String messageId = UUID.randomUUID().toString().replaceAll("-", "");
        String createTime = TimeFormatter.now();

        LocalAiMessage message = new LocalAiMessage(
                messageId,
                role,
                chatId,
                content,
                createTime
        );

        enqueueMessage(message);

        if ("user".equals(role)) {
            addMessageView(message);
            addMessageView(new LocalAiMessage().setRole("assistant").setContent(""));
        }
    }

    /**
     * Newest update first, so the chat saved or touched last is at the top.
     */
    public final void loadChatList() {
        List<LocalAiChat> chats = LitePal.order("update_time desc")
                .find(LocalAiChat.class);

        chatListAdapter.setData(chats);
    }

    /**
     * Saves the open conversation, then switches chatId to the selected chat inside the query and
     * loads its messages oldest first. The screen and queue are cleared and any request is
     * cancelled; after 300 ms each message is re-queued and rendered, so the next send carries the
     * full history.
     */
    public final void loadChat(LocalAiChat chat) {
        saveChatSession();

        List<LocalAiMessage> messages = LitePal
                .where("chat_id = ?", chatId = chat.getChat_id())
                .order("create_time asc")
                .find(LocalAiMessage.class);

        messageContainer.removeAllViews();

        synchronized (pendingMessages) {
            pendingMessages.clear();
        }

        hideHintView();

        try {
            AiSocketClient.cancelRequest();
        } catch (Exception ignored) {
        }

        try {
            drawerLayout.closeDrawers();
        } catch (Exception ignored) {
        }

        mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        for (LocalAiMessage message : messages) {
                            pendingMessages.add(message);
                            renderMessage(message);
                        }

                        streamedText = "";
                        scrollToBottom();
                    }
                },
                300L
        );
    }

    /**
     * Shows a stored message without the thinking indicator, reasoning view or scroll latch that
     * addMessageView sets up. Assistant text is rendered as markdown in one pass.
     */
    public final void renderMessage(LocalAiMessage message) {
        if ("user".equals(message.getRole())) {
            View userView = View.inflate(this, R.layout.view_ai_deepseek_user, null);
            TextView userTextView = userView.findViewById(R.id.tv_content);

            userTextView.setText(message.getContent());
            messageContainer.addView(userView);
        } else {
            View assistantView = View.inflate(this, R.layout.view_ai_deepseek_assistant, null);
            assistantTextView = assistantView.findViewById(R.id.tv_markdown);

            markdownRenderer.setMarkdown(assistantTextView, message.getContent());
            messageContainer.addView(assistantView);
        }
    }

    /**
     * Returns early when there is no chat id or nothing is queued. Both branches drain the queue.
     */
    public final void saveChatSession() {
        if (TextUtils.isEmpty(chatId) || pendingMessages.isEmpty()) {
            return;
        }

        LocalAiChat existingChat = LitePal.where("chat_id = ?", chatId)
                .findFirst(LocalAiChat.class);

        // For a new chat, the first queued message gives the chat row its text and time. For
        // example, a queue of a user "hi" and an assistant reply creates a chat row showing "hi"
        // and then two message rows.
        if (existingChat == null) {
            LocalAiMessage firstMessage = pendingMessages.poll();

            if (firstMessage != null) {
                // chatId is passed for both of the first two constructor arguments.
                LocalAiChat chat = new LocalAiChat(
                        chatId,
                        chatId,
                        firstMessage.getContent(),
                        firstMessage.getCreate_time()
                );

                chat.save();
                firstMessage.save();
            }

            while (!pendingMessages.isEmpty()) {
                LocalAiMessage message = pendingMessages.poll();

                if (message != null) {
                    message.save();
                }
            }

            return;
        }

        // For an existing chat, the update time is refreshed so it sorts to the top of the list.
        // Each remaining message is stamped with chatId before it is saved.
        existingChat.setUpdate_time(TimeFormatter.now());
        existingChat.save();

        while (!pendingMessages.isEmpty()) {
            LocalAiMessage message = pendingMessages.poll();

            if (message != null) {
                message.setChat_id(chatId).save();
            }
        }
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Flag 0 means no special hide options.
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps the queue to role and content pairs in send order. It runs right after appendMessage
     * queued the new user message.
     */
    public final List<AiMessage> buildAiMessages() {
        List<AiMessage> messages = new ArrayList<>();

        for (LocalAiMessage message : pendingMessages) {
            messages.add(new AiMessage(message.getRole(), message.getContent()));
        }

        return messages;
    }

    /**
     * Uses the same lock that resetChat holds while it clears the queue.
     */
    public final void enqueueMessage(LocalAiMessage message) {
        synchronized (queueLock) {
            pendingMessages.add(message);
        }
    }
}
