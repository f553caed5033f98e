// Stands in for the earbuds (and their charging case) the app talks to over GAIA on RFCOMM: a
// bonded Bluetooth device whose socket streams (Robolectric's Bluetooth shadows) this answers,
// keeping its own state. The start and the tests call FakeEarbud.install().
package com.sd.quantum.stub.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One pair of earbuds with its case. Its fields are its state: a test may read and change them
 * (the app sees a change the next time it asks). It answers the standard GAIA features here (BASIC,
 * EARBUD, BATTERY, AUDIO_CURATION), the vendor feature CIPHER_DISTRIBUTE in CipherCommands and the
 * two upgrade features in UpgradeCommands; anything else gets the GAIA error "not supported". The
 * case's own BLE link (advertising, GATT, its upgrade) is CaseLink.
 * generation 1 is a QB-100 (GAIA upgrade), 2 a QB-200 (lists ZK_UPGRADE, reports over status
 * queries); the app reads it when it connects.
 */
public class FakeEarbud {

    public static final int VENDOR = 0x001D;
    public static final int BASIC = 0x00, EARBUD = 0x01, UPGRADE = 0x06, AUDIO_CURATION = 0x08,
            BATTERY = 0x13, CIPHER = 0x20, ZK_UPGRADE = 0x21;

    /** The installed earbud, null before install(). */
    public static volatile FakeEarbud current;

    public volatile int generation = 1;
    public volatile String address = "A8:99:DC:5E:00:01";
    public volatile String name = "QuantumBuds";
    /** Application (firmware) version; an upgrade replaces it. */
    public volatile String version = "1.0.3";
    public volatile String variant = "QB-100";
    /**
     * More than 8 characters (the app takes a QB-100 card id from the first 8 only then); digits,
     * as a QB-200 reports it as a number.
     */
    public volatile String serial = "202400010001";
    public volatile int leftBattery = 80, rightBattery = 75, caseBattery = 60;
    public volatile boolean charging = false;
    /** The primary earbud: 0 left, 1 right. */
    public volatile int primary = 0;
    public volatile boolean secondaryOnline = true;
    public volatile boolean ancEnabled = true;
    public volatile int ancMode = 1, ancGain = 5;
    /** QB-200 sound effect 0-3: normal, denoise, ambient, encrypt. */
    public volatile int soundEffect = 0;
    public volatile int voiceStatus = 0, textStatus = 0;
    /**
     * Set by CIPHER command 0x50: 16 normal, 17 encrypted voice (recording: the earbud sends its
     * voice frames, 0x15 notifications; with target 17 it plays the blocks the app sends), 18 the
     * phone records its microphone over SCO.
     */
    public volatile int recordMode = 16;
    /** Voice changer type set by command 0x1A: 16, 17, 0 off. */
    public volatile int voiceChanger = 0;
    public volatile String language = "zh";
    /** The 10 EQ bands in dB, as last written by the app. */
    public final int[] eq = new int[10];

    /**
     * The security card: cipher_state 1 = card active (filled), 0 without keys: a new card, or
     * after it is destroyed; the app's card fill (FillCommands) makes it 1.
     */
    public volatile int cipherState = 1;
    /** The key material the card fill wrote into the card, null before. */
    public volatile byte[] cardKeys;
    /** The card id the app sends as card_id; null = derived from the serial (see cardId()). */
    public volatile String cardId;
    public volatile String platformIp = "127.0.0.1", platformDomain = "localhost";
    public volatile int platformPort = 7000;

    /** The cipher in use: 1 default, 3 seed, 4 meeting key. */
    public volatile int activeCipher = 1;
    /** Content of the seed set with command 0x11 type 3, null while the default is set. */
    public volatile String seed;
    /** Seed lists by account: each seed is {name, content}. */
    public final Map<String, List<String[]>> seedLists = new LinkedHashMap<>();
    public volatile byte[] meetingKey;
    /** The group key of the encrypted voice message under way (command 0x56, after its 0x50). */
    public volatile byte[] voiceKey;
    public volatile String meetingKeySn;
    /** What command 0x32 carried: group id (16), name length, name. */
    public volatile byte[] meetingInfo;

    public volatile String caseAddress = "A8:99:DC:5E:00:02", caseVersion = "1.0.1", caseHardware = "QB-200CB";

    /** False: the earbud is out of reach, the link drops and connecting fails. */
    public volatile boolean inRange = true;

    final ConcurrentLinkedQueue<byte[]> outbox = new ConcurrentLinkedQueue<>();
    volatile boolean installed, linked, dropLink, playing;
    volatile int linkVersion = 1;
    final Map<Integer, Long> parameters = new LinkedHashMap<>();
    final CipherCommands cipher = new CipherCommands(this);
    final FillCommands fill = new FillCommands(this);
    final UpgradeCommands upgrades = new UpgradeCommands(this);
    private boolean chargerTold;
    final VoiceChannel voice = new VoiceChannel();
    /** When the next voice frame (recording) or block request (playback) is due. */
    private long nextFrameAt;
    private boolean blockAsked, playTold;

    public FakeEarbud() {
        parameters.put(1, 262L);   // MAX_TX_PACKET_SIZE
        parameters.put(2, 1000L);  // OPTIMUM_TX_PACKET_SIZE
        parameters.put(3, 1000L);  // MAX_RX_PACKET_SIZE
        parameters.put(4, 262L);   // OPTIMUM_RX_PACKET_SIZE
        parameters.put(5, 0L);     // TX_FLOW_CONTROL
        parameters.put(6, 0L);     // RX_FLOW_CONTROL
    }

    /**
     * Makes a new earbud the bonded device of the Bluetooth adapter (which it turns on) and serves
     * the app's RFCOMM sockets; an earbud installed before is removed.
     */
    public static FakeEarbud install() {
        return install(new FakeEarbud());
    }

    public static synchronized FakeEarbud install(FakeEarbud earbud) {
        if (current != null) {
            current.uninstall();
        }
        current = earbud;
        earbud.installed = true;
        BluetoothStage.attach(earbud);
        return earbud;
    }

    /** Stops serving: the link drops. */
    public void uninstall() {
        installed = false;
    }

    public boolean isLinked() {
        return linked;
    }

    /** Out of range: the link drops and the app cannot connect until it is back in range. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
        if (linked) {
            notifyApp(BASIC, 0, new byte[]{(byte) (charging ? 1 : 0)});
        }
    }

    /** As the app names the card: "GDBP" + the serial's first 8 characters, or "QB200" + the 4-byte serial in hex. */
    public String cardId() {
        String id = cardId;
        return id != null ? id : generation == 2 ? String.format("QB200%08x", serialNumber())
                : "GDBP" + serial.substring(0, 8).toLowerCase();
    }

    /** The seeds the earbud keeps for an account, {name, content} each, or null. */
    public synchronized List<String[]> seedsOf(String account) {
        List<String[]> list = seedLists.get(account);
        return list == null ? null : new ArrayList<>(list);
    }

    int serialNumber() {
        return (int) Long.parseLong(serial.replaceAll("\\D", "0"));
    }

    /** A new mode ends the voice message under way; a playback's answer [1] asks for the first block. */
    synchronized void setRecordMode(int mode, int target) {
        recordMode = mode;
        playing = mode == 17 && target == 17;
        blockAsked = playing;
        playTold = false;
        voiceKey = null;
        voice.stop();
        nextFrameAt = System.currentTimeMillis() + 20;
    }

    /**
     * Called by the link as it runs: while recording encrypted voice, one frame of what its
     * microphone hears per 20 ms (while the phone holds its audio link); while playing, it asks
     * for one more block (0x50 [1]) once it has played what it was sent.
     */
    synchronized void pump() {
        if (!linked || recordMode != 17 || nextFrameAt > System.currentTimeMillis()) {
            return;
        }
        if (!playing) {
            nextFrameAt += 20;
            if (VoiceChannel.hearing()) {
                notifyApp(CIPHER, 0x15, CipherCommands.sm4(CipherCommands.LINK_KEY, voice.record(cipher.voiceKey()), true));
            }
        } else if (!blockAsked) {
            blockAsked = true;
            notifyApp(CIPHER, 0x50, CipherCommands.sm4(CipherCommands.LINK_KEY, new byte[]{1}, true));
        }
    }

    /** A block of the message being played: decrypted, played for its length; after the first, its play state is told (0x54 [1]). */
    synchronized void playBlock(byte[] frames) {
        if (!playing) {
            return;
        }
        voice.play(cipher.voiceKey(), frames);
        nextFrameAt = Math.max(nextFrameAt, System.currentTimeMillis()) + frames.length * 20 / VoiceChannel.FRAME;
        blockAsked = false;
        if (!playTold) {
            playTold = true;
            notifyApp(CIPHER, 0x54, CipherCommands.sm4(CipherCommands.LINK_KEY, new byte[]{1}, true));
        }
    }

    synchronized void linkOpened() {
        outbox.clear();
        linkVersion = 1;
        dropLink = false;
        chargerTold = false;
        recordMode = 16;
        playing = false;
        voice.stop();
        linked = true;
    }

    synchronized void linkClosed() {
        linked = false;
        upgrades.linkLost();
    }

    /** One frame from the app: vendor, command word, payload. Answers go to the outbox. */
    synchronized void receive(byte[] content) {
        int vendor = ((content[0] & 0xFF) << 8) | (content[1] & 0xFF);
        int word = ((content[2] & 0xFF) << 8) | (content[3] & 0xFF);
        int feature = (word >> 9) & 0x7F, type = (word >> 7) & 0x03, command = word & 0x7F;
        byte[] payload = Arrays.copyOfRange(content, 4, content.length);
        if (vendor != VENDOR || type != 0) {
            log("ignored a packet of vendor " + vendor + ", type " + type);
            return;
        }
        if (!features().containsKey(feature)) {
            error(feature, command, 1);
            return;
        }
        switch (feature) {
            case BASIC:
                basic(command, payload);
                break;
            case EARBUD:
                if (command == 0) {
                    respond(EARBUD, 0, new byte[]{(byte) primary});
                } else {
                    error(EARBUD, command, 1);
                }
                break;
            case BATTERY:
                battery(command, payload);
                break;
            case AUDIO_CURATION:
                audioCuration(command, payload);
                break;
            case CIPHER:
                cipher.handle(command, payload);
                break;
            case UPGRADE:
                upgrades.gaia(command, payload);
                break;
            default:
                upgrades.zk(command, payload);
                break;
        }
    }

    /** The features the earbud lists, with their versions. */
    Map<Integer, Integer> features() {
        Map<Integer, Integer> list = new LinkedHashMap<>();
        list.put(BASIC, 3);
        list.put(EARBUD, 1);
        list.put(AUDIO_CURATION, 1);
        list.put(BATTERY, 1);
        list.put(CIPHER, 1);
        list.put(generation == 2 ? ZK_UPGRADE : UPGRADE, 1);
        return list;
    }

    private void basic(int command, byte[] p) {
        switch (command) {
            case 0:
                respond(BASIC, 0, new byte[]{3});
                if (!chargerTold) {
                    // It tells the charger state once the app asks for its info.
                    chargerTold = true;
                    notifyApp(BASIC, 0, new byte[]{(byte) (charging ? 1 : 0)});
                }
                break;
            case 1:
            case 2: {
                // The list comes in two parts: 3 features, then the rest.
                List<Map.Entry<Integer, Integer>> all = new ArrayList<>(features().entrySet());
                List<Map.Entry<Integer, Integer>> part = command == 1 ? all.subList(0, 3) : all.subList(3, all.size());
                byte[] answer = new byte[1 + 2 * part.size()];
                answer[0] = (byte) (command == 1 ? 1 : 0);
                for (int i = 0; i < part.size(); i++) {
                    answer[1 + 2 * i] = (byte) (int) part.get(i).getKey();
                    answer[2 + 2 * i] = (byte) (int) part.get(i).getValue();
                }
                respond(BASIC, command, answer);
                break;
            }
            case 3:
                // A QB-200 tells its serial (its card number) only through the status query 0x0A.
                if (generation == 2) {
                    error(BASIC, 3, 1);
                } else {
                    respond(BASIC, 3, utf8(serial));
                }
                break;
            case 4:
                respond(BASIC, 4, utf8(variant));
                break;
            case 5:
                respond(BASIC, 5, utf8(version));
                break;
            case 7:
                if (p.length == 1 && features().containsKey(p[0] & 0xFF)) {
                    respond(BASIC, 7, new byte[0]);
                } else {
                    error(BASIC, 7, 5);
                }
                break;
            case 12:
                if (p.length == 1 && (parameters.containsKey(p[0] & 0xFF) || p[0] == 7)) {
                    long value = p[0] == 7 ? linkVersion : parameters.get(p[0] & 0xFF);
                    respond(BASIC, 12, new byte[]{p[0], (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
                } else {
                    error(BASIC, 12, 5);
                }
                break;
            case 13: {
                int parameter = p.length == 5 ? p[0] : -1;
                long value = p.length == 5 ? ((p[1] & 0xFFL) << 24) | ((p[2] & 0xFF) << 16) | ((p[3] & 0xFF) << 8) | (p[4] & 0xFF) : 0;
                if (parameter == 7) {
                    linkVersion = (int) Math.min(value, 4);
                    respond(BASIC, 13, new byte[]{7, 0, 0, 0, (byte) linkVersion});
                } else if (parameter == 1 || parameter == 2 || parameter == 5) {
                    parameters.put(parameter, value);
                    respond(BASIC, 13, p);
                } else {
                    error(BASIC, 13, 5);
                }
                break;
            }
            default:
                error(BASIC, command, 1);
                break;
        }
    }

    private void battery(int command, byte[] p) {
        if (command == 0) {
            respond(BATTERY, 0, new byte[]{2, 3, 4});
        } else if (command == 1) {
            byte[] answer = new byte[0];
            for (byte id : p) {
                int level = id == 2 ? leftBattery : id == 3 ? rightBattery : id == 4 ? caseBattery : -1;
                if (level >= 0) {
                    answer = Arrays.copyOf(answer, answer.length + 2);
                    answer[answer.length - 2] = id;
                    answer[answer.length - 1] = (byte) level;
                }
            }
            respond(BATTERY, 1, answer);
        } else {
            error(BATTERY, command, 1);
        }
    }

    private void audioCuration(int command, byte[] p) {
        if (command == 0 && p.length == 1 && p[0] == 1) {
            respond(AUDIO_CURATION, 0, new byte[]{1, (byte) (ancEnabled ? 1 : 0)});
        } else if (command == 3) {
            respond(AUDIO_CURATION, 3, new byte[]{(byte) ancMode});
        } else if (command == 5) {
            respond(AUDIO_CURATION, 5, new byte[]{(byte) ancGain});
        } else {
            error(AUDIO_CURATION, command, command == 0 ? 5 : 1);
        }
    }

    void respond(int feature, int command, byte[] payload) {
        send(feature, 2, command, payload);
    }

    void notifyApp(int feature, int command, byte[] payload) {
        send(feature, 1, command, payload);
    }

    /** A GAIA error: 1 not supported, 5 invalid parameter. */
    void error(int feature, int command, int status) {
        send(feature, 3, command, new byte[]{(byte) status});
    }

    private void send(int feature, int type, int command, byte[] payload) {
        int word = (feature << 9) | (type << 7) | command;
        byte[] content = new byte[4 + payload.length];
        content[0] = (byte) (VENDOR >> 8);
        content[1] = (byte) VENDOR;
        content[2] = (byte) (word >> 8);
        content[3] = (byte) word;
        System.arraycopy(payload, 0, content, 4, payload.length);
        outbox.add(content);
    }

    static byte[] utf8(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    static void log(String message) {
        System.out.println("[earbud] " + message);
    }
}
