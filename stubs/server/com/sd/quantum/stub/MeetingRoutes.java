package com.sd.quantum.stub;

import static com.sd.quantum.stub.StubServer.text;
import static com.sd.quantum.stub.StubServer.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the secure-meeting service and the key service (QSSP) that hands out group keys.
 * Kept in memory: meetings (organizer, name, time, dissolved or not) with the requests to join
 * (selfie, card, state "0" waiting, "1" approved, "2" rejected, at most three rejections), and
 * key groups, each with a generated key and the accounts allowed to get it.
 * <p>
 * Meeting calls (paths of the app's MeetingApi) answer {requestSn, code, msg, data}, "200" on
 * success; a member's view of a group has status "1" approved, "2" rejected (shown as expired),
 * "3" dissolved, "0" waiting, and type "meetingInfo" for the organizer.
 * <p>
 * QSSP group_key_id makes a key group for the caller and the listed members; group_key gives the
 * key of a key group or of a meeting to the accounts it knows (a meeting: its organizer and
 * approved members; 605 dissolved, 608 not a member; the key of a voice message only within the
 * limit registered for it: VoiceRoutes.play). A key goes out as the earbud takes it:
 * group_key_cipher = SM4-ECB of the key under the card key, session_key_hash = SM3 of the key,
 * dec_key_sn = the key's serial. The card key of a card is the first 16 bytes of SM3(card_id)
 * (a stand-in convention the device stand-in shares).
 */
public class MeetingRoutes {

    public static final String MEETING = "/qbudsapp/meeting/v1/";
    public static final String QSSP = "/qbudsapp/qssp/sdk/v1/";

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    public final Map<String, Meeting> meetings = new LinkedHashMap<>();
    private final Map<String, KeyGroup> keyGroups = new LinkedHashMap<>();
    private int keySerial = 0;

    static final class Member {
        String member;
        String imgBase64;
        String cardId;
        String status = "0";
        String createTime;
        int rejections;
    }

    static final class Meeting {
        String groupId;
        String organizer;
        String name;
        String time;
        boolean dissolved;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    static final class KeyGroup {
        String id;
        byte[] key;
        String serial;
        final Set<String> accounts = new LinkedHashSet<>();
    }

    public MeetingRoutes(StubServer server) {
        this.server = server;
        server.route("POST", MEETING + "member_query", signedIn(false, this::memberQuery));
        server.route("POST", MEETING + "create", signedIn(false, this::create));
        server.route("POST", MEETING + "attend", signedIn(false, this::attend));
        server.route("POST", MEETING + "quit", signedIn(false, this::quit));
        server.route("POST", MEETING + "dissolve", signedIn(false, this::dissolve));
        server.route("POST", MEETING + "join_fetch", signedIn(false, this::joinFetch));
        server.route("POST", MEETING + "approve", signedIn(false, this::approve));
        server.route("POST", QSSP + "group_key_id", signedIn(true, this::groupKeyId));
        server.route("POST", QSSP + "group_key", signedIn(true, this::groupKey));
    }

    private interface Call {
        StubServer.Reply handle(JsonObject body, String account);
    }

    /** A call of a signed-in account; an unknown token is refused with "401". */
    private StubServer.Handler signedIn(boolean qssp, Call call) {
        return req -> {
            JsonObject body = req.json();
            String account = server.account(text(body, "token"));
            if (account == null) {
                return qssp ? qssp(body, "401", "token无效", null) : reply(body, "401", "token无效", null);
            }
            return call.handle(body, account);
        };
    }

    // ---- meetings ----

    private synchronized StubServer.Reply memberQuery(JsonObject body, String account) {
        String groupId = text(data(body), "groupId");
        List<Map<String, Object>> states = new ArrayList<>();
        for (Meeting meeting : meetings.values()) {
            if (groupId != null && !groupId.isEmpty() && !meeting.groupId.equalsIgnoreCase(groupId)) {
                continue;
            }
            Map<String, Object> state = null;
            if (account.equals(meeting.organizer)) {
                if (!meeting.dissolved) {
                    state = groupState(meeting, "1", "meetingInfo");
                }
            } else if (meeting.members.containsKey(account)) {
                String status = meeting.dissolved ? "3" : meeting.members.get(account).status;
                state = groupState(meeting, status, "memberInfo");
            }
            if (state != null) {
                states.add(state);
            }
        }
        if (groupId != null && !groupId.isEmpty() && states.isEmpty()) {
            return reply(body, "6100", "不在该密群中", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("member", account);
        data.put("groupStates", states);
        return reply(body, "200", "成功", data);
    }

    private synchronized StubServer.Reply create(JsonObject body, String account) {
        JsonObject data = data(body);
        String organizer = text(data, "organizer");
        String name = text(data, "meetingName");
        if (organizer != null && !organizer.equals(account)) {
            return reply(body, "401", "权限不足", null);
        }
        if (name == null || name.trim().isEmpty()) {
            return reply(body, "400", "请输入密群名称", null);
        }
        Meeting meeting = new Meeting();
        meeting.groupId = hex(16);
        meeting.organizer = account;
        meeting.name = name.trim();
        String time = text(data, "meetingTime");
        meeting.time = time == null || time.isEmpty() ? now() : time;
        meetings.put(meeting.groupId, meeting);
        KeyGroup group = newKeyGroup(meeting.groupId, 16);
        group.accounts.add(account);
        server.print("meeting " + meeting.groupId + " \"" + meeting.name + "\" created by " + account);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("groupId", meeting.groupId);
        return reply(body, "200", "成功", reply);
    }

    private synchronized StubServer.Reply attend(JsonObject body, String account) {
        JsonObject data = data(body);
        String member = text(data, "member");
        if (member != null && !member.equals(account)) {
            return reply(body, "401", "权限不足", null);
        }
        Meeting meeting = meetings.get(lower(text(data, "groupId")));
        if (meeting == null) {
            return reply(body, "404", "密群不存在", null);
        }
        if (meeting.dissolved) {
            return reply(body, "605", "该密群已解散", null);
        }
        if (account.equals(meeting.organizer)) {
            return reply(body, "400", "您是该密群的创建者", null);
        }
        String img = text(data, "imgBase64");
        if (img == null || img.trim().isEmpty()) {
            return reply(body, "400", "请上传自拍照片", null);
        }
        Member applicant = meeting.members.get(account);
        if (applicant != null) {
            if ("0".equals(applicant.status)) {
                return reply(body, "6100", "您的申请正在审批中，请勿重复提交。", null);
            }
            if ("1".equals(applicant.status)) {
                return reply(body, "6101", "您的申请已通过，无需再次提交。", null);
            }
            if (applicant.rejections >= 3) {
                return reply(body, "6102", "您的申请已被拒绝三次，无法继续提交。", null);
            }
        } else {
            applicant = new Member();
            applicant.member = account;
            meeting.members.put(account, applicant);
        }
        applicant.status = "0";
        applicant.imgBase64 = img;
        applicant.cardId = text(data, "cardId");
        applicant.createTime = now();
        server.print(account + " asks to join meeting " + meeting.groupId);
        return reply(body, "200", "申请已提交", null);
    }

    private synchronized StubServer.Reply quit(JsonObject body, String account) {
        Meeting meeting = meetings.get(lower(text(data(body), "groupId")));
        if (meeting == null) {
            return reply(body, "404", "密群不存在", null);
        }
        if (account.equals(meeting.organizer)) {
            return reply(body, "400", "创建者不能退出密群，请解散密群", null);
        }
        if (meeting.members.remove(account) == null) {
            return reply(body, "608", "您不在该密群中", null);
        }
        KeyGroup group = keyGroups.get(meeting.groupId);
        if (group != null) {
            group.accounts.remove(account);
        }
        return reply(body, "200", "已退出", null);
    }

    private synchronized StubServer.Reply dissolve(JsonObject body, String account) {
        Meeting meeting = meetings.get(lower(text(data(body), "groupId")));
        if (meeting == null) {
            return reply(body, "404", "密群不存在", null);
        }
        if (!account.equals(meeting.organizer)) {
            return reply(body, "401", "只有创建者可以解散密群", null);
        }
        meeting.dissolved = true;
        keyGroups.remove(meeting.groupId);
        server.print("meeting " + meeting.groupId + " dissolved");
        return reply(body, "200", "已解散", null);
    }

    private synchronized StubServer.Reply joinFetch(JsonObject body, String account) {
        String groupId = lower(text(data(body), "groupId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Meeting meeting : meetings.values()) {
            if (!account.equals(meeting.organizer) || (groupId != null && !groupId.isEmpty() && !meeting.groupId.equals(groupId))) {
                continue;
            }
            List<Map<String, Object>> members = new ArrayList<>();
            for (Member member : meeting.members.values()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("member", member.member);
                item.put("imgBase64", member.imgBase64);
                item.put("status", member.status);
                item.put("cardId", member.cardId);
                item.put("createTime", member.createTime);
                members.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("groupId", meeting.groupId);
            data.put("organizer", meeting.organizer);
            data.put("meetingName", meeting.name);
            data.put("meetingTime", meeting.time);
            data.put("groupKeyStatus", meeting.dissolved ? "down" : "up");
            data.put("members", members);
            list.add(data);
        }
        return reply(body, "200", "成功", list);
    }

    private synchronized StubServer.Reply approve(JsonObject body, String account) {
        JsonObject data = data(body);
        Meeting meeting = meetings.get(lower(text(data, "groupId")));
        if (meeting == null) {
            return reply(body, "404", "密群不存在", null);
        }
        if (!account.equals(meeting.organizer)) {
            return reply(body, "401", "只有创建者可以审批", null);
        }
        if (meeting.dissolved) {
            return reply(body, "605", "该密群已解散", null);
        }
        Member member = meeting.members.get(text(data, "member"));
        if (member == null) {
            return reply(body, "404", "没有该成员的申请", null);
        }
        boolean approved = data.has("status") && data.get("status").getAsBoolean();
        member.status = approved ? "1" : "2";
        KeyGroup group = keyGroups.get(meeting.groupId);
        if (approved) {
            group.accounts.add(member.member);
        } else {
            member.rejections++;
            group.accounts.remove(member.member);
        }
        server.print(account + (approved ? " approved " : " rejected ") + member.member + " in meeting " + meeting.groupId);
        return reply(body, "200", "成功", null);
    }

    // ---- key service ----

    private synchronized StubServer.Reply groupKeyId(JsonObject body, String account) {
        JsonObject data = data(body);
        int length = 16;
        try {
            length = Integer.parseInt(text(data, "group_key_len"));
        } catch (RuntimeException ignored) {
            // the default length
        }
        if (length <= 0 || length % 16 != 0 || length > 64) {
            return qssp(body, "400", "group_key_len无效", null);
        }
        KeyGroup group = newKeyGroup(hex(16), length);
        group.accounts.add(account);
        JsonElement members = data.get("members");
        if (members != null && members.isJsonArray()) {
            for (JsonElement member : (JsonArray) members) {
                String other = text(member.getAsJsonObject(), "app_account");
                if (other != null && !other.isEmpty()) {
                    group.accounts.add(other);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("group_key_id", group.id);
        return qssp(body, "200", "成功", reply);
    }

    private synchronized StubServer.Reply groupKey(JsonObject body, String account) {
        String cardId = text(body, "card_id");
        if (cardId == null || cardId.isEmpty()) {
            return qssp(body, "400", "card_id为空", null);
        }
        String id = lower(text(data(body), "group_key_id"));
        Meeting meeting = meetings.get(id);
        if (meeting != null && meeting.dissolved) {
            return qssp(body, "605", "密群已解散", null);
        }
        KeyGroup group = keyGroups.get(id);
        if (group == null) {
            return qssp(body, "404", "群密钥不存在", null);
        }
        if (!group.accounts.contains(account)) {
            return qssp(body, "608", "您不在该密群中", null);
        }
        String refused = ((VoiceRoutes) server.areas.get("VoiceRoutes")).play(id, account, text(body, "app_type"));
        if (refused != null) {
            return qssp(body, refused, refused.equals("6008") ? "播放次数已用完" : "已过播放期限", null);
        }
        byte[] cardKey = Arrays.copyOf(sm3(cardId.getBytes(StandardCharsets.UTF_8)), 16);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("group_key_id", group.id);
        reply.put("dec_key_tag", "01");
        reply.put("dec_key_sn", group.serial);
        reply.put("alg", "SM4");
        reply.put("group_key_cipher", toHex(sm4(cardKey, group.key)));
        reply.put("session_key_hash", toHex(sm3(group.key)));
        reply.put("cross_csp_keys", new ArrayList<>());
        server.print("group key " + group.id + " given to " + account + " for card " + cardId);
        return qssp(body, "200", "成功", reply);
    }

    private KeyGroup newKeyGroup(String id, int length) {
        KeyGroup group = new KeyGroup();
        group.id = id;
        group.key = new byte[length];
        random.nextBytes(group.key);
        group.serial = String.format("%08d", ++keySerial);
        keyGroups.put(id, group);
        return group;
    }

    // ---- helpers ----

    private static Map<String, Object> groupState(Meeting meeting, String status, String type) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("groupId", meeting.groupId);
        state.put("status", status);
        state.put("meetingTime", meeting.time);
        state.put("meetingName", meeting.name);
        state.put("groupKeyStatus", meeting.dissolved ? "down" : "up");
        state.put("type", type);
        return state;
    }

    private static StubServer.Reply reply(JsonObject request, String code, String msg, Object data) {
        return StubServer.envelope("requestSn", text(request, "requestSn"), code, msg, data);
    }

    static StubServer.Reply qssp(JsonObject request, String code, String msg, Object data) {
        return StubServer.envelope("request_sn", text(request, "request_sn"), code, msg, data);
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return toHex(value);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xFF));
        }
        return text.toString();
    }

    private static byte[] sm3(byte[] input) {
        SM3Digest digest = new SM3Digest();
        digest.update(input, 0, input.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    private static byte[] sm4(byte[] key, byte[] plain) {
        SM4Engine engine = new SM4Engine();
        engine.init(true, new KeyParameter(key));
        byte[] out = new byte[plain.length];
        for (int i = 0; i < plain.length; i += 16) {
            engine.processBlock(plain, i, out, i);
        }
        return out;
    }
}
