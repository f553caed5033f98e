package com.sd.quantum.stub;

import static com.sd.quantum.stub.StubServer.data;
import static com.sd.quantum.stub.StubServer.text;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the voice services of the backend:
 * <ul>
 * <li>append-limit (ApiConfig.appendLimitUrl): registers the play-count or time limit of an
 * encrypted voice message under its group key id (the key itself comes from the QSSP group_key_id
 * and group_key calls that MeetingRoutes serves). Refused: an unknown token (401), a group id that
 * is not 32 hex digits or a number that is not an integer (400), a group id another account has
 * registered (403). Reply {request_sn, code "200", msg, data{}}. The key service (MeetingRoutes'
 * group_key) then hands the key out for plays within the limit: at most number times (a negative
 * number: no count limit), and until last_time ("yyyy-MM-dd HH:mm:ss", empty: no time limit);
 * past it, it refuses with 6008 (plays used up) or 6009 (time over). Each key it hands out is
 * kept as an apply record (account, apply_time, the app_type the request named).</li>
 * <li>apply-record (ApiConfig.applyRecordUrl) {token, data{group_id, index}}: the registering
 * account's page index (10 a page, from 0) of a message's apply records, oldest first:
 * data{total, index, content[{apply_time, app_type, account}]}. Refused: an unknown token (401), a
 * group id with no limit (404), another account's message (403), an index that is no number (400).</li>
 * <li>the speech recogniser: a WebSocket server on 127.0.0.1 at the port after the server's own
 * (the app's ApiConfig.ASR_URL, ws://host:port+1/qasr/&lt;account token&gt;). The client sends
 * the text frame cmd "qasr.init" (data: a JSON string with audio_fs 16000 and wav_format PCM),
 * then binary frames of 16 kHz 16-bit little-endian mono PCM, then cmd "wav.end". Instead of
 * recognising words, it finds the spoken stretches by their level (20 ms frames louder than
 * {@link #SPEECH_LEVEL}, a stretch ending after 600 ms of quiet or at wav.end) and describes each
 * from the audio: while it lasts, one "2pass-online" piece per 500 ms of sound giving that
 * piece's level; when it ends, a "2pass-offline" sentence with its number, duration and mean
 * level, and stamp_sents [{text_seg, start, end, ts_list}] in ms from the start of the audio.
 * An unknown token is closed with 1008; audio before qasr.init is refused with 1003.</li>
 * </ul>
 */
public class VoiceRoutes {

    public static final String APPEND_LIMIT = "/qbudsapp/voice/v1/append_limit";
    public static final String APPLY_RECORD = "/qbudsapp/voice/v1/apply_record";
    public static final int SAMPLE_RATE = 16000;
    /** 20 ms of samples. */
    public static final int FRAME = 320;
    /** Mean absolute sample value from which a frame counts as sound. */
    public static final int SPEECH_LEVEL = 500;
    /** Quiet frames (600 ms) that end a spoken stretch. */
    public static final int END_FRAMES = 30;
    /** Sound frames (500 ms) per online piece. */
    public static final int PIECE_FRAMES = 25;

    private final StubServer server;
    /** group key id -> its registered limit. */
    public final Map<String, Limit> limits = new ConcurrentHashMap<>();
    /** Every recognition session, newest last. */
    public final List<Session> sessions = new ArrayList<>();
    public final AsrServer asr;

    public static final class Limit {
        public String account;
        public String groupId;
        public int number;
        public String lastTime;
        public int plays;
        public final List<Map<String, Object>> applies = new ArrayList<>();
    }

    public VoiceRoutes(StubServer server) {
        this.server = server;
        server.route("POST", APPEND_LIMIT, this::appendLimit);
        server.route("POST", APPLY_RECORD, this::applyRecord);
        URI uri = URI.create(System.getProperty("server.url", "http://127.0.0.1:7000"));
        asr = new AsrServer(new InetSocketAddress("127.0.0.1", uri.getPort() + 1));
        asr.setReuseAddr(true);
        asr.setDaemon(true);
        asr.start();
    }

    // ---- append limit ----

    private StubServer.Reply appendLimit(StubServer.Req req) {
        JsonObject body = req.json();
        String account = server.account(text(body, "token"));
        if (account == null) {
            return reply(body, "401", "token无效");
        }
        JsonObject data = data(body);
        String groupId = text(data, "group_id");
        if (groupId == null || !groupId.matches("[0-9a-fA-F]{32}")) {
            return reply(body, "400", "group_id无效");
        }
        int number;
        try {
            number = Integer.parseInt(text(data, "number"));
        } catch (RuntimeException e) {
            return reply(body, "400", "number无效");
        }
        synchronized (limits) {
            Limit limit = limits.get(groupId.toLowerCase(Locale.ROOT));
            if (limit != null && !limit.account.equals(account)) {
                return reply(body, "403", "无权限");
            }
            if (limit == null) {
                limit = new Limit();
                limit.account = account;
                limit.groupId = groupId.toLowerCase(Locale.ROOT);
                limits.put(limit.groupId, limit);
            }
            limit.number = number;
            limit.lastTime = text(data, "last_time");
            server.print("append limit " + limit.groupId + " by " + account + ": number " + number + ", last_time " + limit.lastTime);
        }
        return reply(body, "200", "成功");
    }

    /** Counts a play of the message with that group key id by the account: null, or the code refusing it. */
    String play(String groupId, String account, String appType) {
        synchronized (limits) {
            Limit limit = limits.get(groupId);
            if (limit == null) {
                return null;
            }
            if (limit.number >= 0 && limit.plays >= limit.number) {
                return "6008";
            }
            try {
                if (limit.lastTime != null && !limit.lastTime.isEmpty()
                        && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(limit.lastTime).getTime() < System.currentTimeMillis()) {
                    return "6009";
                }
            } catch (ParseException e) {
                return "6009";
            }
            limit.plays++;
            Map<String, Object> apply = new LinkedHashMap<>();
            apply.put("apply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            apply.put("app_type", appType == null ? "" : appType);
            apply.put("account", account);
            limit.applies.add(apply);
            return null;
        }
    }

    private StubServer.Reply applyRecord(StubServer.Req req) {
        JsonObject body = req.json();
        String account = server.account(text(body, "token"));
        if (account == null) {
            return reply(body, "401", "token无效");
        }
        JsonObject data = data(body);
        String groupId = text(data, "group_id");
        Map<String, Object> page = new LinkedHashMap<>();
        synchronized (limits) {
            Limit limit = groupId == null ? null : limits.get(groupId.toLowerCase(Locale.ROOT));
            if (limit == null) {
                return reply(body, "404", "记录不存在");
            }
            if (!limit.account.equals(account)) {
                return reply(body, "403", "无权限");
            }
            int index;
            try {
                index = Integer.parseInt(text(data, "index"));
            } catch (RuntimeException e) {
                return reply(body, "400", "index无效");
            }
            int size = limit.applies.size(), from = Math.min(Math.max(index, 0) * 10, size);
            page.put("total", String.valueOf(size));
            page.put("index", String.valueOf(index));
            page.put("content", new ArrayList<>(limit.applies.subList(from, Math.min(from + 10, size))));
        }
        return reply(body, "200", "成功", page);
    }

    private static StubServer.Reply reply(JsonObject request, String code, String msg) {
        return reply(request, code, msg, new LinkedHashMap<>());
    }

    private static StubServer.Reply reply(JsonObject request, String code, String msg, Map<String, Object> data) {
        return StubServer.envelope("request_sn", text(request, "request_sn"), code, msg, data);
    }

    // ---- speech recognition ----

    /** One connection: who it is, whether it was initialised, and the stretch being heard. */
    public static final class Session {
        public final String account;
        public boolean initialised;
        public boolean ended;
        /** Samples received so far. */
        public long samples;
        /** Texts sent, in order. */
        public final List<String> sent = new ArrayList<>();
        int segments;
        long segmentStart = -1;
        long lastSound;
        int quietFrames;
        int soundFrames;
        long levelSum;
        int pieceFrames;
        long pieceLevel;
        /** Samples of an unfinished 20 ms frame, carried to the next binary message. */
        final short[] frame = new short[FRAME];
        int frameFill;

        Session(String account) {
            this.account = account;
        }
    }

    public final class AsrServer extends WebSocketServer {

        AsrServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String path = handshake.getResourceDescriptor();
            String token = path.startsWith("/qasr/") ? path.substring("/qasr/".length()) : null;
            String account = server.account(token);
            if (account == null) {
                conn.close(1008, "token无效");
                return;
            }
            Session session = new Session(account);
            synchronized (sessions) {
                sessions.add(session);
            }
            conn.setAttachment(session);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Session session = conn.getAttachment();
            if (session == null) {
                return;
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(message).getAsJsonObject();
            } catch (RuntimeException e) {
                conn.close(1003, "bad json");
                return;
            }
            String cmd = text(request, "cmd");
            if ("qasr.init".equals(cmd)) {
                JsonObject data;
                try {
                    data = JsonParser.parseString(text(request, "data")).getAsJsonObject();
                } catch (RuntimeException e) {
                    conn.close(1003, "bad init data");
                    return;
                }
                if (!data.has("audio_fs") || data.get("audio_fs").getAsInt() != SAMPLE_RATE
                        || !"PCM".equalsIgnoreCase(text(data, "wav_format"))) {
                    conn.close(1003, "only 16 kHz PCM");
                    return;
                }
                session.initialised = true;
            } else if ("wav.end".equals(cmd)) {
                synchronized (session) {
                    session.ended = true;
                    endSegment(conn, session);
                }
                server.print("speech session of " + session.account + " ended after " + session.samples * 1000 / SAMPLE_RATE + " ms");
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer bytes) {
            Session session = conn.getAttachment();
            if (session == null) {
                return;
            }
            if (!session.initialised) {
                conn.close(1003, "qasr.init first");
                return;
            }
            ByteBuffer pcm = bytes.order(ByteOrder.LITTLE_ENDIAN);
            synchronized (session) {
                while (pcm.remaining() >= 2) {
                    session.frame[session.frameFill++] = pcm.getShort();
                    session.samples++;
                    if (session.frameFill == FRAME) {
                        session.frameFill = 0;
                        onFrame(conn, session);
                    }
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            server.print("speech server: " + ex);
        }

        @Override
        public void onStart() {
            server.print("speech server on " + getAddress());
        }
    }

    private void onFrame(WebSocket conn, Session session) {
        long sum = 0;
        for (short sample : session.frame) {
            sum += Math.abs(sample);
        }
        long level = sum / FRAME;
        long frameEnd = session.samples * 1000 / SAMPLE_RATE;
        if (level >= SPEECH_LEVEL) {
            if (session.segmentStart < 0) {
                session.segmentStart = frameEnd - 20;
                session.segments++;
            }
            session.lastSound = frameEnd;
            session.quietFrames = 0;
            session.soundFrames++;
            session.levelSum += level;
            session.pieceFrames++;
            session.pieceLevel += level;
            if (session.pieceFrames == PIECE_FRAMES) {
                Map<String, Object> online = new LinkedHashMap<>();
                online.put("mode", "2pass-online");
                online.put("text", "[" + decibels(session.pieceLevel / PIECE_FRAMES) + "dB]");
                online.put("wav_name", "android");
                send(conn, session, online);
                session.pieceFrames = 0;
                session.pieceLevel = 0;
            }
        } else if (session.segmentStart >= 0 && ++session.quietFrames >= END_FRAMES) {
            endSegment(conn, session);
        }
    }

    private void endSegment(WebSocket conn, Session session) {
        if (session.segmentStart < 0) {
            return;
        }
        long start = session.segmentStart;
        long end = session.lastSound;
        long meanLevel = session.levelSum / Math.max(1, session.soundFrames);
        String text = String.format(Locale.ROOT, "第%d段语音，时长%.1f秒，平均音量%d分贝。",
                session.segments, (end - start) / 1000.0, decibels(meanLevel));
        Map<String, Object> stamp = new LinkedHashMap<>();
        stamp.put("text_seg", text);
        stamp.put("start", start);
        stamp.put("end", end);
        List<long[]> tsList = new ArrayList<>();
        tsList.add(new long[]{start, end});
        stamp.put("ts_list", tsList);
        List<Object> stamps = new ArrayList<>();
        stamps.add(stamp);
        Map<String, Object> offline = new LinkedHashMap<>();
        offline.put("mode", "2pass-offline");
        offline.put("text", text);
        offline.put("wav_name", "android");
        offline.put("stamp_sents", stamps);
        send(conn, session, offline);
        session.segmentStart = -1;
        session.quietFrames = 0;
        session.soundFrames = 0;
        session.levelSum = 0;
        session.pieceFrames = 0;
        session.pieceLevel = 0;
    }

    private static void send(WebSocket conn, Session session, Map<String, Object> message) {
        session.sent.add(String.valueOf(message.get("text")));
        if (conn.isOpen()) {
            conn.send(StubServer.GSON.toJson(message));
        }
    }

    /** 20·log10 of a mean absolute sample value, e.g. 1000 gives 60. */
    private static long decibels(long level) {
        return Math.round(20 * Math.log10(Math.max(1, level)));
    }
}
