package com.sd.quantum.stub;

import static com.sd.quantum.stub.StubServer.data;
import static com.sd.quantum.stub.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the AI chat service (the app's ApiConfig.url, POST answered by server-sent
 * events). The reply is computed from the request: it restates the last user message, counts the
 * earlier turns sent with it (a request for a transcript's title of at most 10 characters, the
 * message starting with {@link #TITLE_REQUEST}, gets the transcript's first clause, cut to 10
 * characters), and comes in a few chunks, after reasoning text when the request
 * has inferenceEnabled; the last chunk has finished:true. Every event is
 * {code, msg, data{id, created, model, role, content, reasoningContent, finished, finishReason}}.
 * Refused: an unknown token (code 198), an account that is not the token's (401), no user message
 * (400), and an account whose daily token quota is spent (6001). Tokens are counted as characters
 * of the messages received plus the reply sent.
 */
public class AiRoutes {

    public static final String PATH = "/aibuds/oapi/chat";
    private static final int CHUNK = 12;
    /** How the app asks for a transcript's title; the transcript follows on the next line. */
    public static final String TITLE_REQUEST = "请为以下语音转写内容生成一个不超过10个字的标题";

    private final StubServer server;
    /** Tokens an account may use a day; tests may lower it. */
    public volatile int dailyQuota = 20000;
    /** account -> tokens used on usageDay. */
    public final Map<String, Integer> usedToday = new ConcurrentHashMap<>();
    private volatile LocalDate usageDay = LocalDate.now();
    /** Pause between chunks, in ms. */
    public volatile int chunkDelayMs = 40;

    public AiRoutes(StubServer server) {
        this.server = server;
        server.route("POST", PATH, this::chat);
    }

    private StubServer.Reply chat(StubServer.Req req) {
        JsonObject body = req.json();
        String token = text(body, "token");
        String account = server.account(token);
        if (account == null) {
            return events(error(198, "token无效"));
        }
        JsonObject data = data(body);
        String claimed = text(data, "account");
        if (claimed != null && !claimed.isEmpty() && !claimed.equals(account)) {
            return events(error(401, "权限不足"));
        }
        JsonArray messages = data.has("messages") && data.get("messages").isJsonArray() ? data.getAsJsonArray("messages") : new JsonArray();
        String question = null;
        int turns = 0;
        int promptTokens = 0;
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            String content = text(message, "content");
            promptTokens += content == null ? 0 : content.length();
            if ("user".equals(text(message, "role"))) {
                turns++;
                question = content;
            }
        }
        if (question == null || question.trim().isEmpty()) {
            return events(error(400, "请求参数错误"));
        }
        if (used(account) >= dailyQuota) {
            return events(error(6001, "日TOKEN超出"));
        }
        boolean reasoning = data.has("inferenceEnabled") && data.get("inferenceEnabled").getAsBoolean();
        String model = text(data, "model");
        String answer = question.startsWith(TITLE_REQUEST) ? title(question.substring(question.indexOf('\n') + 1))
                : answer(question.trim(), turns);
        String thought = reasoning ? think(question.trim(), turns) : "";
        usedToday.merge(account, promptTokens + answer.length() + thought.length(), Integer::sum);

        String id = UUID.randomUUID().toString().replace("-", "");
        List<Map<String, Object>> chunks = new ArrayList<>();
        for (String part : split(thought)) {
            chunks.add(chunk(id, model, "", part, false));
        }
        for (String part : split(answer)) {
            chunks.add(chunk(id, model, part, "", false));
        }
        Map<String, Object> last = chunk(id, model, "", "", true);
        chunks.add(last);
        return StubServer.Reply.stream("text/event-stream;charset=utf-8", out -> {
            for (Map<String, Object> event : chunks) {
                write(out, event);
                pause();
            }
        });
    }

    /** The reply: the question restated, its length and how many turns the conversation has. */
    static String answer(String question, int turns) {
        StringBuilder reply = new StringBuilder();
        reply.append("**你的问题**：").append(question).append("\n\n");
        reply.append("- 问题共 ").append(question.codePointCount(0, question.length())).append(" 个字\n");
        reply.append("- 这是本次对话的第 ").append(turns).append(" 个问题\n");
        if (turns > 1) {
            reply.append("- 我已参考前面 ").append(turns - 1).append(" 轮对话\n");
        }
        reply.append("\n关于“").append(question).append("”，以上是我的回答。");
        return reply.toString();
    }

    /** The transcript's first clause (up to its first punctuation mark), at most 10 characters. */
    static String title(String transcript) {
        String clause = transcript.trim().split("[\\p{Punct}，。！？；：、\\s]+")[0];
        return clause.codePointCount(0, clause.length()) <= 10 ? clause : clause.substring(0, clause.offsetByCodePoints(0, 10));
    }

    static String think(String question, int turns) {
        return "用户问的是“" + question + "”，对话中已有 " + (turns - 1) + " 轮，先理解问题再作答。";
    }

    private int used(String account) {
        LocalDate today = LocalDate.now();
        if (!today.equals(usageDay)) {
            usageDay = today;
            usedToday.clear();
        }
        return usedToday.getOrDefault(account, 0);
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < text.length(); i += CHUNK) {
            parts.add(text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
        return parts;
    }

    private static Map<String, Object> chunk(String id, String model, String content, String reasoning, boolean finished) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("created", System.currentTimeMillis() / 1000);
        data.put("model", model);
        data.put("role", "assistant");
        data.put("content", content);
        data.put("reasoningContent", reasoning);
        data.put("finished", finished);
        data.put("finishReason", finished ? "stop" : null);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("code", 200);
        event.put("msg", "success");
        event.put("data", data);
        return event;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("code", code);
        event.put("msg", msg);
        return event;
    }

    private static StubServer.Reply events(Map<String, Object> single) {
        return StubServer.Reply.stream("text/event-stream;charset=utf-8", out -> write(out, single));
    }

    private static void write(OutputStream out, Map<String, Object> event) throws IOException {
        out.write(("data: " + StubServer.GSON.toJson(event) + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void pause() {
        try {
            Thread.sleep(chunkDelayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
