/*
 * Streams recorded audio to a speech-recognition WebSocket and turns its JSON replies into timed
 * text items. start opens the socket only while state is 0. onOpen waits 500 ms, then sends a
 * start request, records the start time, reports status 200 and begins a 25 ms poll that moves
 * queued audio to the socket and to SilenceDetector. Each text reply becomes a QSTextItem for the
 * static TextItemListener. Errors and closes reset state, stop polling and report 201 or 202, and
 * all fields are static, so only one session exists at a time.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sd.quantum.ble.stt.model.DraftWithOrigin;

import com.sd.quantum.ble.stt.model.QSTextItem;
import com.sd.quantum.ble.stt.model.SttSilent;
import com.sd.quantum.ble.stt.model.SttStart;
import com.sd.quantum.ble.stt.model.SttStop;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeechClient {
    /**
     * The current socket, replaced on each start; the stop methods and sendStartRequest act on
     * whichever client is stored here.
     */
    public static SpeechWebSocketClient client;
    public static CountDownLatch connectLatch;
    /**
     * Set by onReady and cleared on error or close; pollAudio does nothing while it is false.
     */
    public static boolean running;
    public static SpeechCallback statusCallback;
    /**
     * Wall-clock ms when the session became ready; endTime holds the ms elapsed since then, as of
     * the last partial item.
     */
    public static long startTime;
    public static long endTime;
    public static TextItemListener callback;

    /**
     * 0 idle, 1 connecting, 2 open, as set by start, onOpen, onError and onClose.
     */
    public static AtomicInteger state = new AtomicInteger(0);
    /**
     * Added to every offline sentence timestamp; start derives it from the caller's offset.
     */
    public static int offsetMs = 0;
    public static ScheduledExecutorService pollExecutor;

    /**
     * Takes at most one queued chunk per tick, so at 25 ms per tick the queue drains at up to 40
     * chunks per second.
     */
    public static void pollAudio() {
        if (!running) return;

        byte[] audioData = SpeechRecorder.audioQueue.poll();
        if (audioData != null) {
            sendAudio(client, audioData);

            // 转换字节为短整型数组并处理音频
            int numShorts = audioData.length / 2;
            // Samples are 16-bit little-endian, and an odd trailing byte is ignored; for example,
            // 641 bytes give 320 samples, though all 641 bytes were already sent.
            short[] shortData = new short[numShorts];
            ByteBuffer.wrap(audioData)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .get(shortData);

            // 音频分析
            SilenceDetector.analyze(numShorts, shortData, audioData.length);
        }
    }

    public static synchronized void start(String sid, SpeechCallback callback, int offset) {
        // Ignores calls while connecting or open, so a second start cannot replace a live client;
        // synchronized keeps the check and the set together.
        if (state.get() == 1 || state.get() == 2) return;
        state.set(1);  // 1:连接中

        // 初始化回调和偏移量
        statusCallback = callback;
        offsetMs = offset;
        // A non-zero offset gets an extra 700 ms, so 5000 becomes 5700; zero stays zero.
        if (offset != 0) {
            offsetMs += 700;
        }

        try {
            // Zeroed so that the first partial item of this session starts at 0.
            resetTimes();
            // The session id is appended to the base URL to form the socket address.
            URI uri = new URI(ApiConfig.ASR_URL + sid);
            Draft route = new DraftWithOrigin(ApiConfig.ASR_URL);
            
            // 创建连接标志和等待结果
            CountDownLatch closeLatch = new CountDownLatch(1);
            connectLatch = new CountDownLatch(1);

            // 创建WebSocket客户端
            client = new SpeechWebSocketClient(uri, route, closeLatch, connectLatch);
            client.connect();
        } catch (Exception e) {
            // A failure building the URI or the client returns state to idle so start can be
            // retried; no status callback is made.
            state.set(0);
        }
    }

    /**
     * Sends a stop request, then closes with normal-closure code 1000; any exception is swallowed,
     * including the one from a null client when start never ran.
     */
    public static void stopTransfer() {
        try {
            SttStop sttStop = new SttStop();
            sttStop.setRequest_sn(RandomUtil.randomString(10));
            String stopStr = new Gson().toJson(sttStop);
            client.send(stopStr);
            client.close(1000, "关闭WebSocket连接");
        } catch (Exception e) {
        }
    }

    public static void resetTimes() {
        startTime = 0;
        endTime = 0;
    }

    /**
     * Drops the chunk with a log line when there is no client or it is closed.
     */
    public static void sendAudio(WebSocketClient client, byte[] data) {
        if (client == null) {
            LogHelper.logInfo("client is null!");
        } else if (client.isClosed()) {
            LogHelper.logInfo("client connect closed!");
        } else {
            client.send(data);
        }
    }

    public static void sendStartRequest() {
        SttStart sttStart = new SttStart();
        sttStart.setRequest_sn(RandomUtil.randomString(10));
        String openStr = new Gson().toJson(sttStart);
        // Reads the field once so that the null check and the send use the same client.
        WebSocketClient currentClient = client;
        if (currentClient != null) {
            currentClient.send(openStr);
        }
    }

    public static class SpeechWebSocketClient extends WebSocketClient {

        public CountDownLatch closeLatch;

        public SpeechWebSocketClient(URI serverUri, Draft address1, CountDownLatch latch, CountDownLatch closeLatch) {
            // No extra HTTP headers; 30000 is the connect timeout in milliseconds.
            super(serverUri, address1, null, 30000);
            this.closeLatch = closeLatch;
            String serverUrl = serverUri.toString();
            // Any URI containing "wss" gets a TLSv1.2 socket built with the platform's default key
            // and trust managers; if that setup throws, the socket is left unchanged.
            if (serverUrl.contains("wss")) {
                enableTls(this);  // 启用TLS
            }
        }

        @Override
        public void onOpen(ServerHandshake response) {
            // Marks the session open at once; the readiness steps are deferred 500 ms through
            // Scheduler.
            getState().set(2);
            Scheduler.scheduleDelayed(500, () -> onReady());
            LogHelper.logInfo("QSpeechTransferV2    onOpen:" + response);
        }

        /**
         * running is set before polling starts so the first ticks do not return early, and
         * startTime is set here so partial-item timings count from readiness.
         */
        public static void onReady() {
            running = true;
            sendStart();
            setStartTime(System.currentTimeMillis());
            SpeechCallback callback = statusCallback;
            if (callback != null) {
                callback.onStatus(true, 200, "");
            }
            setPolling(true);
            SilenceDetector.start(getSilenceListener());
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // 二进制不处理
        }

        @Override
        public void onMessage(String str) {
            try {
                // Replies that are malformed JSON, or that lack text or mode, throw and are
                // dropped by the catch below.
                JSONObject jSONObject = new JSONObject(str);
                String text = jSONObject.getString("text");
                QSTextItem item = new QSTextItem();
                item.txt = text;
                if (!TextUtils.isEmpty(text)) {
                    // Offline results carry sentence stamps, and the item spans from the earliest
                    // start to the latest end after offsetMs is added.
                    if ("2pass-offline".equals(jSONObject.getString("mode"))) {
                        JSONArray timestamps = jSONObject.getJSONArray("stamp_sents");
                        if (timestamps != null) {
                            int minStart = 180000000; // 初始值
                            int maxEnd = 0;           // 初始值
                            
                            // Entries with -1 for start or end are skipped. With offset 5700 and
                            // stamps 100-900 and 1000-2500, st is 5800 and et 8200; if every entry
                            // is skipped, st stays 180000000 and et stays 0.
                            for (int i = 0; i < timestamps.length(); i++) {
                                JSONObject timestamp = timestamps.getJSONObject(i);
                                int start = timestamp.getInt("start");
                                int end = timestamp.getInt("end");
                                
                                if (start != -1 && end != -1) {
                                    // 添加偏移量
                                    start += getOffset();
                                    end += getOffset();
                                    minStart = Math.min(minStart, start);
                                    maxEnd = Math.max(maxEnd, end);
                                }
                            }
                            
                            // 设置时间戳
                            item.st = String.valueOf(minStart);
                            item.et = String.valueOf(maxEnd);
                            item.isBlock = true;
                            
                            // 回调
                            TextItemListener qs = callback;
                            if (qs != null) {
                                qs.onTextItem(item);
                            }
                        }
                    } else {
                        // Partial results are timed by arrival: st is the previous endTime and et
                        // the ms since start, so consecutive items tile the timeline. For example,
                        // arrivals at 1200 and 2000 ms give 0-1200 and 1200-2000; offsetMs is not
                        // applied here.
                        long currentTime = System.currentTimeMillis();
                        item.st = String.valueOf(getEndTime());
                        setEndTime(currentTime - getStartTime());
                        item.et = String.valueOf(getEndTime());
                        item.isBlock = false;
                        
                        TextItemListener qs2 = callback;
                        if (qs2 != null) {
                            qs2.onTextItem(item);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors report status 201 after resetting state and stopping the poller.
            getState().set(0);
            running = false;
            setPolling(false);
            SpeechCallback callback = statusCallback;
            if (callback != null) {
                callback.onStatus(false, 201, "");
            }
            LogHelper.logInfo("QSpeechTransferV2    Exception:" + e);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Closes report status 202 and also count down the latch this client holds.
            getState().set(0);
            closeLatch.countDown();
            running = false;
            setPolling(false);
            SpeechCallback callback = statusCallback;
            if (callback != null) {
                callback.onStatus(false, 202, "onClose");
            }
            LogHelper.logInfo("QSpeechTransferV2    onClose:arg0:" + code + "    arg1:" + reason + "    arg2：" + remote);
        }

        public void enableTls(SpeechWebSocketClient client) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, new SecureRandom());
                client.setSocket(sslContext.getSocketFactory().createSocket());
            } catch (Exception e) {
            }
        }
    }

    public static final SilenceDetector.Listener silenceListener = new SilenceDetector.Listener() {
        @Override
        public void onSilence(int silenceDuration) {
            StringBuilder sb = new StringBuilder();
            sb.append("检测到静音时间：").append(silenceDuration)
              .append("秒     当前秒数：")
              .append(System.currentTimeMillis() / 1000);
            
            SttSilent sttSilent = new SttSilent();
            String silentStr = new Gson().toJson(sttSilent);
            sb.append("silentStr:").append(silentStr);
        }
    };

    public static void setCallback(TextItemListener qSTTCallback) {
        callback = qSTTCallback;
    }

    public static long getEndTime() {
        return endTime;
    }

    public static void setEndTime(long end) {
        endTime = end;
    }

    /**
     * Same steps as stopTransfer: a stop request, then a close with code 1000; failures, including
     * a null client, are swallowed.
     */
    public static void sendStopRequest() {
        try {
            SttStop sttStop = new SttStop();
            sttStop.setRequest_sn(RandomUtil.randomString(10));
            String stopStr = new Gson().toJson(sttStop);
            client.send(stopStr);
            client.close(1000, "关闭WebSocket连接");
        } catch (Exception e) {
        }
    }

    /**
     * Any previous executor is shut down first so that only one poller runs, and passing false
     * just stops it. Ticks start at once and repeat every 25 ms at a fixed rate.
     */
    public static void schedulePolling(boolean active) {
        if (pollExecutor != null) {
            pollExecutor.shutdownNow();
        }

        if (active) {
            pollExecutor = Executors.newSingleThreadScheduledExecutor();
            pollExecutor.scheduleAtFixedRate(() -> pollAudio(), 0, 25, TimeUnit.MILLISECONDS);
        }
    }

    public static long getStartTime() {
        return startTime;
    }

    public static SilenceDetector.Listener getSilenceListener() {
        return silenceListener;
    }

    public static void sendStart() {
        sendStartRequest();
    }

    public static void setPolling(boolean active) {
        schedulePolling(active);
    }

    public static int getOffset() {
        return offsetMs;
    }

    public static AtomicInteger getState() {
        return state;
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

}
