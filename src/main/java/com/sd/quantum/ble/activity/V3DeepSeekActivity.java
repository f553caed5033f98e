/*
 * Runs a chat screen that sends a typed or suggested question to a streaming AI service and
 * renders the streamed answer and reasoning into message bubbles. sendQuestion queues the user
 * message through saveMessage, which adds a user bubble and an empty assistant bubble. The views
 * of that assistant bubble become the targets that streamListener fills on the UI thread. Queued
 * messages form the request context, and saveChatToDb writes them to LitePal and drains the queue
 * when a chat is switched, started anew or the screen is destroyed. A side drawer lists saved
 * chats, most recently updated first; picking one replays its stored messages into the queue and
 * the container.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.ai.v3.request.AiMessage;
import com.sd.quantum.ble.modelv.ai.v3.request.AiRequestData;
import com.sd.quantum.ble.modelv.ai.v3.response.AiResponseData;
import com.sd.quantum.ble.modelv.ai.v3.response.NetRespUrlData;
import com.sd.quantum.ble.service.AiNetService;
import com.sd.quantum.ble.table.LocalAiChat;
import com.sd.quantum.ble.table.LocalAiMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import io.noties.markwon.Markwon;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.glide.GlideImagesPlugin;

import org.litepal.LitePal;

import unnamed.TimeFormatter;
import unnamed.LogHelper;
import unnamed.AiSocketClient;
import unnamed.SimpleTextWatcher;
import unnamed.TipDialog;
import unnamed.MessageIds;
import unnamed.ChatListAdapter;
import unnamed.ReportData;
import unnamed.SettingsHelper;
import unnamed.NetworkUtils;
import unnamed.ReportAction;

/**
 * View fields are looked up in initView and the suggestion fields in initSuggestions, so all of
 * them stay null until those run.
 */
public class V3DeepSeekActivity extends BaseActivity {

    public DrawerLayout drawerLayout;
    public TextView modelLabel;
    public EditText inputEditText;
    public LinearLayout chatContainer;
    public NestedScrollView scrollView;
    public ImageView sendButton;
    public ImageView newChatButton;
    public TextView thinkToggle;
    public TextView searchToggle;
    public ListView historyList;

    /**
     * Read when a request is launched, where it is passed as the deep-think flag, and when an
     * assistant placeholder is built, where it decides whether the status row shows. It starts on,
     * matching the selected background set in initView.
     */
    public boolean isDeepThink = true;
    /**
     * Decides whether a newly built assistant bubble's reference view gets a click handler that
     * opens its search references.
     */
    public boolean webSearch = false;

    // 消息队列（所在用户消息、 AI 消息）
    public final Queue<LocalAiMessage> pendingMessages = new LinkedList<>();
    /**
     * The queue holds the messages not yet written to the database, in sending order. This lock is
     * taken by enqueueMessage and by newChat while it resets chatId, the queue and the bubble
     * container together.
     */
    public final Object messageLock = new Object(); // 消息队列锁

    // 当前会话 ID、当前回复内容
    public String chatId = "";
    /**
     * Raw markdown of the reply being streamed. appendContent grows it chunk by chunk,
     * addMessageView resets it for each new assistant placeholder, and onStatus queues it when the
     * stream ends with 200.
     */
    public String currentReply = "";
    /**
     * Filled by loadHistory; the history click handler reads its items back by position as
     * LocalAiChat rows.
     */
    public ChatListAdapter historyAdapter;

    // 当前 AI 回复视图容器
    public TextView answerView;
    /**
     * These views, like answerView above, are reassigned by addMessageView for each new assistant
     * placeholder, so streamed chunks land in the most recently added bubble. appendMessageView
     * reassigns only answerView.
     */
    public TextView reasoningView;
    public View reasoningDivider;
    /**
     * Reference view of the latest placeholder. bindMessageActions hides it and attaches a click
     * handler only when webSearch is on.
     */
    public TextView actionView;
    /**
     * Status tag of the latest placeholder. It stays null until the first placeholder is added,
     * and onStatus replaces its text after a 200 status.
     */
    public TextView thinkingStatusView;

    // 联网搜索的参考链接
    public Map<String, List<NetRespUrlData>> referenceUrls = new HashMap<>();

    // Markdown 渲染
    public Markwon markdownRenderer;
    /**
     * Both stay null until initSuggestions runs, which is why hideSuggestions checks the scroll
     * view for null.
     */
    public LinearLayout suggestionContainer;
    public HorizontalScrollView suggestionScroll;

    /**
     * Main-looper handler that schedules the delayed UI steps in this class; handleMessage adds
     * nothing to the default handling.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the events of a request started in sendQuestion. Each callback moves view work onto
     * the UI thread with runOnUiThread, and the helpers swallow exceptions so a failed view update
     * doesn't break the callback.
     */
    public final AiSocketClient.AiCallback streamListener = new AiSocketClient.AiCallback() {
        @Override
        public void onStatus(int direction2) {
            // Runs for every status, success or not: the send button comes back and the service
            // notification is cancelled.
            runOnUiThread(() -> restoreSendButton());

            // A status of 200 marks a finished stream; any other value shows a failure tip in the
            // answer bubble.
            if (direction2 == 200) {
                // 保存 AI 回复
                runOnUiThread(() -> {
                    // The check uses the rendered text, but the saved content is currentReply, the
                    // raw markdown. For the assistant role, saveMessage only queues the message,
                    // so it becomes context for the next question and is persisted with the chat.
                    if (!TextUtils.isEmpty(answerView.getText().toString())) {
                        saveMessage("assistant", currentReply, "");
                    }
                });

                // thinkingStatusView is null until the first assistant placeholder has been added.
                if (thinkingStatusView != null) {
                    runOnUiThread(() -> showDeepThinkDone());
                }

                // onError reports the same code with the result set to failed.
                ReportAction.report(V3DeepSeekActivity.this, new ReportData("3001", "0"), "success");

            } else {
                runOnUiThread(() -> showStreamFailure());
            }
        }

        @Override
        public void onData(int error, AiResponseData responseData) {
            // A null payload is ignored. Content and reasoning are checked separately, so one
            // chunk can update both views.
            if (responseData != null) {
                String answerContent = responseData.getContent();
                if (!TextUtils.isEmpty(answerContent)) {
                    runOnUiThread(() -> appendContent(answerContent));
                }
                String reasoningText = responseData.getReasoningContent();
                if (!TextUtils.isEmpty(reasoningText)) {
                    runOnUiThread(() -> appendReasoning(reasoningText));
                }
            }
        }

        @Override
        public void onError(int status, String exceptionMessage) {
            runOnUiThread(() -> showStreamError(status));
            ReportAction.report(V3DeepSeekActivity.this, new ReportData("3001", "0"), "failed");
        }

        // Restores the buttons like restoreSendButton, then replaces the answer text with the
        // message AiSocketClient.errorMessage gives for this status.
        private void showStreamError(int status) {
            try {
                sendButton.setVisibility(View.VISIBLE);
                newChatButton.setVisibility(View.GONE);
                answerView.setText(AiSocketClient.errorMessage(status));
            } catch (Exception ignored) {
            }
            AiNetService.cancelNotification();
        }

        private void restoreSendButton() {
            try {
                sendButton.setVisibility(View.VISIBLE);
                newChatButton.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            AiNetService.cancelNotification();
        }

        private void showDeepThinkDone() {
            thinkingStatusView.setText("已深度思考");
        }

        private void showStreamFailure() {
            try {
                String failureContent;
                // The tip depends on connectivity: with a connection the stream itself is reported
                // as failed, otherwise the network tip is shown.
                if (NetworkUtils.isConnected(V3DeepSeekActivity.this)) {
                    failureContent = MessageIds.streamFailedTip;
                } else {
                    failureContent = MessageIds.networkFailedTip;
                }

                answerView.setText(failureContent);
                scrollView.fullScroll(View.FOCUS_DOWN);

            } catch (Exception ignored) {
            }
        }

        private void appendContent(String content) {
            try {
                // The whole accumulated text is re-rendered on each chunk, so markdown split
                // across chunks, such as "**bo" then "ld**", renders as bold once both halves have
                // arrived.
                currentReply += content;
                markdownRenderer.setMarkdown(answerView, currentReply);
                scrollView.fullScroll(View.FOCUS_DOWN);
            } catch (Exception ignored) {
            }
        }

        private void appendReasoning(String content) {
            try {
                // Reasoning and its divider stay hidden until the first reasoning chunk arrives.
                // Reasoning is appended as plain text, without markdown.
                reasoningView.setVisibility(View.VISIBLE);
                reasoningDivider.setVisibility(View.VISIBLE);
                reasoningView.append(content);

                scrollView.fullScroll(View.FOCUS_DOWN);
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_v3_deepseek);

        // 初始化 view
        drawerLayout = findViewById(R.id.drawer_layout);
        modelLabel = findViewById(R.id.tv_title);
        inputEditText = findViewById(R.id.ed_msg);
        chatContainer = findViewById(R.id.chat_content);
        scrollView = findViewById(R.id.sv_root);
        // Keeps the screen on while this view is shown, so the device doesn't sleep during a long
        // streamed reply.
        scrollView.setKeepScreenOn(true);
        sendButton = findViewById(R.id.img_send);
        newChatButton = findViewById(R.id.img_cancel);
        thinkToggle = findViewById(R.id.tv_deep_think);
        searchToggle = findViewById(R.id.tv_search);
        historyList = findViewById(R.id.lv_his);

        // These register the activity as the click listener; onViewClick below dispatches on the
        // view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.img_menu).setOnClickListener(this);
        findViewById(R.id.tv_new_chat).setOnClickListener(this);
        findViewById(R.id.tv_new_chat_side).setOnClickListener(this);

        // 初始化 default
        thinkToggle.setBackgroundResource(isDeepThink ? R.drawable.bg_deep_think_selected : R.drawable.bg_deep_think_normal);
        // The backgrounds mirror the initial flags; toggleThink and toggleSearch keep them in sync
        // afterwards.
        searchToggle.setBackgroundResource(webSearch ? R.drawable.bg_deep_think_selected : R.drawable.bg_deep_think_normal);

        // 绑定输入监听
        bindInputWatcher();

        // 初始化 Markdown 渲染器
        initMarkdownRenderer();
        showModelName();

        // 初始化历史记录
        setupHistoryList();
        // Routes the adapter's per-item callback through performItemClick to the listener set in
        // setupHistoryList. That listener reads historyAdapter only at click time, so registering
        // it before the adapter exists works.
        historyAdapter = new ChatListAdapter(this, new ArrayList<>(), null, (position, chat) -> historyList.performItemClick(null, position, position));
        historyList.setAdapter(historyAdapter);

        sendButton.setOnClickListener(this);
        newChatButton.setOnClickListener(this);
        thinkToggle.setOnClickListener(this);
        searchToggle.setOnClickListener(this);

        // 加载历史记录
        loadHistory();
        // hideSuggestions does nothing until this call has assigned the scroll view.
        initSuggestions();

        inputEditText.requestFocus();
    }

    /**
     * 绑定输入监听
     */
    public final void bindInputWatcher() {
        inputEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String inputContent = s.toString();
                    boolean isEmpty = TextUtils.isEmpty(inputContent);
                    // The background only reflects whether the box has text. An empty box can
                    // still be clicked, and sendInput rejects it with a tip.
                    sendButton.setBackgroundResource(isEmpty ? R.drawable.bg_deep_think_normal : R.drawable.bg_deep_think_selected);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onViewClick(View view, int id) {
        super.onViewClick(view, id);
        if (id == R.id.img_menu) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else if (id == R.id.img_send) {
            sendInput();
        } else if (id == R.id.tv_new_chat_side) {
            // The side entry passes false and leaves the drawer open; tv_new_chat passes true so
            // the drawer is also closed.
            newChat(false);
        } else if (id == R.id.tv_new_chat) {
            newChat(true);
        } else if (id == R.id.tv_deep_think) {
            toggleThink();
        } else if (id == R.id.img_cancel) {
            // Only stops the current reply; the chat, its queue and its bubbles are kept.
            startNewChat();
        } else if (id == R.id.tv_search) {
            toggleSearch();
        }
    }

    /**
     * 显示模型名称
     */
    public final void showModelName() {
        // Reads the model name from a freshly constructed AiRequestData.
        String model = new AiRequestData().getModel();
        modelLabel.setText(model);
    }

    /**
     * 保存并清空当前会话，开始新会话
     */
    public final void newChat(boolean closeAndClear) {
        // Ignored while a request is in flight, so an active stream can't be moved into a new
        // chat.
        if (AiSocketClient.requesting) return;

        hideSuggestions();
        // Also schedules the send button to be restored after 200 ms.
        startNewChat();

        // The reset runs 260 ms later. The chat is persisted before chatId and the queue are
        // cleared, because saveChatToDb needs both to write anything.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeAndClear) {
                    drawerLayout.closeDrawers();
                }
                inputEditText.requestFocus();
                saveChatToDb();

                synchronized (messageLock) {
                    chatId = "";
                    pendingMessages.clear();
                    chatContainer.removeAllViews();
                }
                // Reloads the drawer so a chat just saved or updated moves to the top.
                loadHistory();
            }
        }, 260);
    }

    /**
     * 停止当前回复并恢复发送按钮
     */
    public final void startNewChat() {
        // Cancels the stream but leaves chatId, the queue and the bubbles untouched.
        AiSocketClient.cancelRequest();
        uiHandler.postDelayed(V3DeepSeekActivity.this::showSendButton, 200);
    }

    /**
     * 构造 API 消息体（含上下文）
     */
    public final List<AiMessage> buildRequestMessages() {
        // Copies the role and content of each queued message in order. The request therefore
        // carries the unsaved conversation plus any history replayed from the drawer, but not
        // messages already drained by saveChatToDb.
        List<AiMessage> messages = new ArrayList<>();
        for (LocalAiMessage message : pendingMessages) {
            messages.add(new AiMessage(message.getRole(), message.getContent()));
        }
        return messages;
    }

    /**
     * 调用DeepSeek请求数据
     */
    public final void sendQuestion(final String sourceMessage) {
        hideSuggestions();
        inputEditText.setText("");
        hideKeyboard();
        // The user message is queued and its bubbles added right away. Its random key becomes the
        // reference key of the new assistant bubble.
        saveMessage("user", sourceMessage, UUID.randomUUID().toString().replaceAll("-", ""));

        // The request launches 300 ms later on the main thread; by then the queue already ends
        // with the new user message.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.GONE);
                newChatButton.setVisibility(View.VISIBLE);

                List<AiMessage> messages = buildRequestMessages();
                String token = SettingsHelper.getAccountToken(V3DeepSeekActivity.this);
                String account = SettingsHelper.getUserAccount(V3DeepSeekActivity.this);
                // Account and token come from stored settings, and streamListener receives the
                // streamed reply.
                AiNetService.launch(V3DeepSeekActivity.this, account, token, messages, isDeepThink, streamListener);
            }
        }, 300);
    }

    /**
     * 显示当前消息到界面
     */
    public final void appendMessageView(LocalAiMessage message) {
        // Used when replaying history. An assistant message is rendered as markdown into a plain
        // bubble with no reasoning, status or reference wiring, and answerView moves to this
        // bubble.
        if ("user".equals(message.getRole())) {
            View userItem = View.inflate(this, R.layout.chat_msg_right_item, null);
            TextView userTextView = userItem.findViewById(R.id.tv_sub_msg);
            userTextView.setText(message.getContent());
            chatContainer.addView(userItem);
        } else {
            View answerItem = View.inflate(this, R.layout.chat_msg_left, null);
            answerView = answerItem.findViewById(R.id.tv_answer_msg_item);
            markdownRenderer.setMarkdown(answerView, message.getContent());
            chatContainer.addView(answerItem);
        }
    }

    /**
     * 预添加消息到列表
     */
    public final void addMessageView(LocalAiMessage message, String refKey) {
        // Builds a live placeholder. A user bubble shows its text at once; an assistant bubble
        // starts empty with reasoning and divider hidden and becomes the target of the stream
        // callbacks.
        if ("user".equals(message.getRole())) {
            View userItem = View.inflate(this, R.layout.chat_msg_right_item, null);
            TextView userTextView = userItem.findViewById(R.id.tv_sub_msg);
            userTextView.setText(message.getContent());
            chatContainer.addView(userItem);

        } else {
            View answerItem = View.inflate(this, R.layout.chat_msg_left, null);
            answerView = answerItem.findViewById(R.id.tv_answer_msg_item);
            reasoningView = answerItem.findViewById(R.id.tv_ask_msg_item);
            reasoningView.setVisibility(View.GONE);

            reasoningDivider = answerItem.findViewById(R.id.iv_line);
            reasoningDivider.setVisibility(View.GONE);

            thinkingStatusView = answerItem.findViewById(R.id.tv_think_tag);
            // refKey ties this bubble's reference view to an entry in referenceUrls.
            bindMessageActions(answerItem, false, refKey);
            chatContainer.addView(answerItem);
            // Resets the accumulator so the new reply doesn't continue the previous one.
            currentReply = "";
        }
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * 保存消息到队列，用户消息同时添加到界面
     */
    public final void saveMessage(String role, String content, String referenceKey) {
        // Empty content is dropped, which also keeps an empty reply out of the queue.
        if (TextUtils.isEmpty(content)) return;

        // The first message of a chat creates its id: a random UUID with its dashes removed, which
        // leaves 32 hex characters.
        if (TextUtils.isEmpty(chatId)) {
            chatId = UUID.randomUUID().toString().replaceAll("-", "");
        }
        String messageId = UUID.randomUUID().toString().replaceAll("-", "");
        String createTime = TimeFormatter.now();

        LocalAiMessage message = new LocalAiMessage(messageId, role, chatId, content, createTime);
        enqueueMessage(message);

        // Only a user message adds bubbles: the question and an empty assistant placeholder. An
        // assistant message is only queued, because its bubble already exists.
        if ("user".equals(role)) {
            addMessageView(message, "");
            LocalAiMessage answerMessage = new LocalAiMessage().setRole("assistant").setContent("");
            addMessageView(answerMessage, referenceKey);
        }
    }

    /**
     * 设置历史列表项点击
     */
    public final void setupHistoryList() {
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalAiChat chat = (LocalAiChat) historyAdapter.getItem(position);
                // The current chat is persisted before chatId changes, since saveChatToDb writes
                // the queued messages under the current chatId.
                saveChatToDb();
                chatId = chat.getChat_id();

                // 显示该会话内容
                final List<LocalAiMessage> history = LitePal.where("chat_id = ?", chatId)
                        .order("create_time asc").find(LocalAiMessage.class);

                // The bubbles and queue are cleared so the loaded chat doesn't mix with the
                // previous one; its messages were already read above.
                chatContainer.removeAllViews();
                synchronized (pendingMessages) {
                    pendingMessages.clear();
                }
                hideSuggestions();

                // 停止当前回复
                try {
                    // Stops any reply still streaming into the old chat's bubble.
                    AiSocketClient.cancelRequest();
                } catch (Exception ignored) {
                }

                try {
                    drawerLayout.closeDrawers();
                } catch (Exception ignored) {
                }

                // The replay runs 300 ms later. Each stored message goes back into the queue, so
                // it is sent as context with the next question.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (LocalAiMessage item : history) {
                            pendingMessages.add(item);
                            appendMessageView(item);
                        }

                        currentReply = "";
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 300);
            }
        });
    }

    /**
     * 加载会话到历史面板
     */
    public final void loadHistory() {
        // Most recently updated first. saveChatToDb refreshes update_time on existing chats, so a
        // continued chat moves to the top.
        List<LocalAiChat> list = LitePal.order("update_time desc").find(LocalAiChat.class);
        historyAdapter.setData(list);
    }

    /**
     * 保存消息队列中的消息
     */
    public final void saveChatToDb() {
        // Needs both a chatId and queued messages; if either is missing, nothing is written and
        // the queue is left as it is.
        if (TextUtils.isEmpty(chatId) || pendingMessages.isEmpty()) return;

        // 检查是否存在该 Chat
        LocalAiChat chat = LitePal.where("chat_id = ?", chatId).findFirst(LocalAiChat.class);

        if (chat == null) { // 新建会话
            // A new chat row is built from chatId, passed twice, plus the first queued message's
            // content and create time, and that message is saved with it.
            LocalAiMessage firstMessage = pendingMessages.poll();
            if (firstMessage != null) {
                chat = new LocalAiChat(chatId, chatId, firstMessage.getContent(), firstMessage.getCreate_time());
                chat.save();
                firstMessage.save();

            }
            // Draining the queue writes each message once; later saves only see messages queued
            // after this call.
            while (!pendingMessages.isEmpty()) {
                LocalAiMessage message = pendingMessages.poll();
                if (message != null) {
                    message.save();
                }
            }

        } else { // 更新 Chat 修改时间
            // For an existing chat only update_time changes, and each queued message is stamped
            // with the current chatId before it is saved.
            chat.setUpdate_time(TimeFormatter.now());
            chat.save();

            while (!pendingMessages.isEmpty()) {
                LocalAiMessage message = pendingMessages.poll();
                if (message != null) {
                    message.setChat_id(chatId).save();
                }
            }
        }
    }

    /**
     * Appends to the tail under messageLock, keeping the order in which messages are later sent as
     * context.
     */
    public final void enqueueMessage(LocalAiMessage message) {
        synchronized (messageLock) {
            pendingMessages.add(message);
        }
    }

    /**
     * 发送按钮点击，直接发送输入框内容
     */
    public final void sendInput() {
        // A failure while reading the box is logged and treated as empty input.
        String inputContent = "";
        try {
            inputContent = inputEditText.getText().toString().trim();
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        // The input is trimmed, so whitespace-only text counts as empty and only shows a tip.
        if (TextUtils.isEmpty(inputContent)) {
            showTip(MessageIds.emptyInputTip, false);
            return;
        }
        sendQuestion(inputContent);
    }

    /**
     * 切换深度思考模式
     */
    public final void toggleThink() {
        // Only read when a placeholder is built and when a request launches, so bubbles that
        // already exist keep their status row.
        isDeepThink = !isDeepThink;
        thinkToggle.setBackgroundResource(isDeepThink ? R.drawable.bg_deep_think_selected : R.drawable.bg_deep_think_normal);
    }

    /**
     * 切换联网搜索模式
     */
    public final void toggleSearch() {
        // Only affects bubbles built after the switch.
        webSearch = !webSearch;
        searchToggle.setBackgroundResource(webSearch ? R.drawable.bg_deep_think_selected : R.drawable.bg_deep_think_normal);
    }

    /**
     * 恢复发送按钮状态
     */
    private void showSendButton() {
        newChatButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置消息相关的交互
     */
    public final void bindMessageActions(View answerItem, boolean webSearchEnabled, String referenceKey) {
        // The bubble's own views are looked up here, so the click listener below keeps acting on
        // this bubble after the reasoning fields move to a newer one.
        ImageView contentSwitch = answerItem.findViewById(R.id.iv_arrow_right);
        TextView statusTag = answerItem.findViewById(R.id.tv_think_tag);
        // The label reads as search when webSearchEnabled is true and as deep think otherwise;
        // onStatus later replaces it with the done text.
        statusTag.setText(getString(webSearchEnabled ? R.string.ai_open_search : R.string.ai_open_deep_think));

        TextView contentTextView = answerItem.findViewById(R.id.tv_ask_msg_item);
        View contentDivider = answerItem.findViewById(R.id.iv_line);

        LinearLayout statusLayout = answerItem.findViewById(R.id.ll_status);
        // The expandable status row only appears if deep think was on when the bubble was built.
        statusLayout.setVisibility(isDeepThink ? View.VISIBLE : View.GONE);

        // 联网搜索参考
        actionView = answerItem.findViewById(R.id.tv_ref);
        // Hidden here, and nothing in this method shows it again; with webSearch off it also gets
        // no click listener.
        actionView.setVisibility(View.GONE);

        // 点击展开/收起推理内容
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = contentTextView.getVisibility() == View.VISIBLE;
                int visibility = visible ? View.GONE : View.VISIBLE;
                contentTextView.setVisibility(visibility);
                contentDivider.setVisibility(visibility);
                // Reasoning and divider toggle together; the arrow turns to 90 degrees when
                // collapsing and to 270 when expanding.
                contentSwitch.setRotation(visible ? 90f : 270f);
            }
        });

        if (webSearch) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReferences(referenceKey);
                }
            });
        }
    }

    /**
     * 显示搜索参考
     */
    public final void openReferences(String referenceKey) {
        List<NetRespUrlData> result = referenceUrls.get(referenceKey);
        StringBuilder text = new StringBuilder();
        // A missing key gives an empty list, so the dialog opens with empty text. Each reference
        // adds its name on one line and its URL on the next.
        for (NetRespUrlData data : result == null ? new ArrayList<NetRespUrlData>() : result) {
            text.append(data.getName()).append('\n').append(data.getUrl()).append('\n');
        }
        TipDialog.show(this, "", text.toString(), getString(android.R.string.ok));
    }

    /**
     * Uses the input field's window token; any failure is ignored.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    public final void hideSuggestions() {
        try {
            if (suggestionScroll != null) {
                suggestionScroll.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stream is stopped first, then the queued messages are persisted on exit.
        AiSocketClient.cancelRequest();

        saveChatToDb();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Scrolls to the newest message 800 ms after each resume.
            uiHandler.postDelayed(this::scrollToBottom, 800);
        } catch (Exception ignored) {
        }
    }

    /**
     * 初始化 Markdown 渲染器
     */
    public final void initMarkdownRenderer() {
        // Registers three Glide image plugins. The last one uses a custom store that loads each
        // image from its markdown destination and clears the Glide target when that load is
        // cancelled.
        markdownRenderer = Markwon.builder(this)
                .usePlugin(GlideImagesPlugin.create(this))
                .usePlugin(GlideImagesPlugin.create(Glide.with(this)))
                .usePlugin(GlideImagesPlugin.create(new GlideImagesPlugin.GlideStore() {
                    @Override
                    public void cancel(Target<?> target) {
                        Glide.with(V3DeepSeekActivity.this).clear(target);
                    }

                    @Override
                    public RequestBuilder<Drawable> load(AsyncDrawable drawable) {
                        return Glide.with(V3DeepSeekActivity.this).load(drawable.getDestination());
                    }
                }))
                .build();
    }

    public final void initSuggestions() {
        suggestionContainer = findViewById(R.id.top_suggestion_layout);
        suggestionScroll = findViewById(R.id.tags_scroll);

        // Each label becomes a chip that sends its own text as a question when tapped.
        String[] labels = {"加密耳机", "量子加密", "量子计算机", "量子纠缠", "量子通信"};
        for (final String text : labels) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.home_suggest_item, null);
            TextView textView = itemView.findViewById(R.id.tv_field);
            textView.setText(text);
            itemView.setOnClickListener(v -> onSuggestionClick(text, v));

            View divider = LayoutInflater.from(this).inflate(R.layout.home_suggest_spacing, null);
            // Each chip is followed by a spacer at least 30 pixels wide, so the row also ends with
            // a spacer.
            divider.setMinimumWidth(30);
            suggestionContainer.addView(itemView);
            suggestionContainer.addView(divider);
        }
    }

    /**
     * Sends the label through sendQuestion like typed input but skips sendInput's empty check;
     * sendQuestion also hides the row.
     */
    private void onSuggestionClick(String text, View itemView) {
        hideSuggestions();
        sendQuestion(text);
    }
}
