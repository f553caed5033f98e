package com.sd.quantum.stub;

import com.google.gson.JsonObject;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the key service's card fill (QSSP report_card_info, user_login, apply_ecc_blob,
 * apply_fill_key, inform_end_fill), kept in memory per card id (the app's report id, "QB200" or
 * "GDBP" with the card number). Every call answers {request_sn, code, msg, data}, "200" on success.
 * <ul>
 * <li>report_card_info records the card's signing key (an SM2 public key blob: 4-byte bit length,
 * X and Y each in 64 bytes); a card reported before answers "523" and takes the new key.</li>
 * <li>user_login checks the SM2 signature (r || s) of timestamp + account + "ExampleTech" with that
 * key, the account being the user and the card id joined by "_", and gives an auth token.</li>
 * <li>apply_ecc_blob gives an apply token for an auth token.</li>
 * <li>apply_fill_key makes the card's key material (keyLength random bytes) and an SM4 key: key_cipher
 * is the material under SM4-ECB, enc_key_cipher the SM4 key SM2-encrypted (C1 C3 C2) to the
 * earbud's public key blob, laid out as X and Y in 64 bytes each, the 32-byte hash, the cipher's
 * length (4 bytes, little-endian) and the cipher. What it handed out is kept in fills.</li>
 * <li>inform_end_fill marks the card's fill as ended.</li>
 * </ul>
 */
public class FillRoutes {

    public static final String QSSP = "/qbudsapp/qssp/sdk/v1/";
    static final ECDomainParameters SM2 = domain(GMNamedCurves.getByName("sm2p256v1"));

    /** What the service handed out to a card. */
    public static final class Fill {
        public byte[] keys;
        public byte[] sm4Key;
        public String applyToken;
        public boolean ended;
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    /** The bytes of key material a fill hands out, a multiple of 16 (the app asks for 10240). */
    public volatile int keyLength = 10240;
    /** card id -> its signing key blob (hex). */
    public final Map<String, String> cards = new LinkedHashMap<>();
    /** auth or apply token -> card id. */
    private final Map<String, String> tokens = new LinkedHashMap<>();
    /** card id -> the keys handed out to it. */
    public final Map<String, Fill> fills = new LinkedHashMap<>();

    public FillRoutes(StubServer server) {
        this.server = server;
        server.route("POST", QSSP + "report_card_info", this::reportCard);
        server.route("POST", QSSP + "user_login", this::userLogin);
        server.route("POST", QSSP + "apply_ecc_blob", this::applyEccBlob);
        server.route("POST", QSSP + "apply_fill_key", this::applyFillKey);
        server.route("POST", QSSP + "inform_end_fill", this::informEndFill);
    }

    private synchronized StubServer.Reply reportCard(StubServer.Req req) {
        JsonObject body = req.json();
        JsonObject card = StubServer.data(body).getAsJsonObject("card_info");
        String id = StubServer.text(card, "card_id");
        String key = StubServer.text(card, "sign_public_key");
        if (id == null || id.isEmpty() || key == null || key.length() != 264) {
            return MeetingRoutes.qssp(body, "400", "卡信息不完整", null);
        }
        boolean known = cards.put(id, key) != null;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("card_id", id);
        data.put("domain", "localhost");
        return MeetingRoutes.qssp(body, known ? "523" : "200", known ? "卡已上报" : "成功", data);
    }

    private synchronized StubServer.Reply userLogin(StubServer.Req req) throws Exception {
        JsonObject body = req.json();
        JsonObject data = StubServer.data(body);
        String id = StubServer.text(body, "card_id");
        String account = StubServer.text(data, "account");
        String key = id == null ? null : cards.get(id);
        if (key == null || account == null || !account.endsWith("_" + id)) {
            return MeetingRoutes.qssp(body, "404", "卡未上报", null);
        }
        byte[] signed = (StubServer.text(data, "timestamp") + account + "ExampleTech").getBytes(StandardCharsets.UTF_8);
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, publicKey(Hex.decode(key)));
        verifier.update(signed, 0, signed.length);
        String signature = StubServer.text(data, "signature");
        if (signature == null || signature.length() != 128 || !verifier.verifySignature(Hex.decode(signature))) {
            return MeetingRoutes.qssp(body, "401", "签名验证失败", null);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("auth_token", token(id));
        reply.put("valid_period", "3600");
        return MeetingRoutes.qssp(body, "200", "成功", reply);
    }

    private synchronized StubServer.Reply applyEccBlob(StubServer.Req req) {
        JsonObject body = req.json();
        String id = tokens.get(StubServer.text(StubServer.data(body), "auth_token"));
        if (id == null || !id.equals(StubServer.text(body, "card_id"))) {
            return MeetingRoutes.qssp(body, "401", "token无效", null);
        }
        Fill fill = new Fill();
        fill.applyToken = token(id);
        fills.put(id, fill);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("card_id", id);
        data.put("apply_token", fill.applyToken);
        data.put("key_len", "10240");
        return MeetingRoutes.qssp(body, "200", "成功", data);
    }

    private synchronized StubServer.Reply applyFillKey(StubServer.Req req) throws Exception {
        JsonObject body = req.json();
        JsonObject data = StubServer.data(body);
        String id = StubServer.text(body, "card_id");
        Fill fill = id == null ? null : fills.get(id);
        if (fill == null || !id.equals(tokens.get(StubServer.text(body, "token")))
                || !fill.applyToken.equals(StubServer.text(data, "apply_token"))) {
            return MeetingRoutes.qssp(body, "401", "token无效", null);
        }
        String earbudKey = StubServer.text(data, "enc_public_key");
        if (earbudKey == null || earbudKey.length() != 264) {
            return MeetingRoutes.qssp(body, "400", "公钥格式不对", null);
        }
        fill.keys = new byte[keyLength];
        fill.sm4Key = new byte[16];
        random.nextBytes(fill.keys);
        random.nextBytes(fill.sm4Key);
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(true, new ParametersWithRandom(publicKey(Hex.decode(earbudKey)), random));
        byte[] c = sm2.processBlock(fill.sm4Key, 0, 16);
        byte[] envelope = new byte[180];
        System.arraycopy(c, 1, envelope, 32, 32);
        System.arraycopy(c, 33, envelope, 96, 32);
        System.arraycopy(c, 65, envelope, 128, 32);
        envelope[160] = 16;
        System.arraycopy(c, 97, envelope, 164, 16);
        SM4Engine sm4 = new SM4Engine();
        sm4.init(true, new KeyParameter(fill.sm4Key));
        byte[] cipher = new byte[keyLength];
        for (int i = 0; i < cipher.length; i += 16) {
            sm4.processBlock(fill.keys, i, cipher, i);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("apply_token", fill.applyToken);
        reply.put("key_len", String.valueOf(keyLength));
        reply.put("alg", "sm2");
        reply.put("key_cipher", Hex.toHexString(cipher));
        reply.put("enc_key_cipher", Hex.toHexString(envelope));
        server.print("fill keys for card " + id + " handed out");
        return MeetingRoutes.qssp(body, "200", "成功", reply);
    }

    private synchronized StubServer.Reply informEndFill(StubServer.Req req) {
        JsonObject body = req.json();
        String id = StubServer.text(body, "card_id");
        Fill fill = id == null ? null : fills.get(id);
        if (fill == null || fill.keys == null || !id.equals(tokens.get(StubServer.text(body, "token")))
                || !fill.applyToken.equals(StubServer.text(StubServer.data(body), "apply_token"))) {
            return MeetingRoutes.qssp(body, "401", "token无效", null);
        }
        fill.ended = true;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("card_id", id);
        return MeetingRoutes.qssp(body, "200", "成功", data);
    }

    private String token(String id) {
        byte[] value = new byte[16];
        random.nextBytes(value);
        String token = Hex.toHexString(value);
        tokens.put(token, id);
        return token;
    }

    /** The key of a public key blob: [bit length 4][32 zero][X 32][32 zero][Y 32]. */
    static ECPublicKeyParameters publicKey(byte[] blob) {
        byte[] point = new byte[65];
        point[0] = 4;
        System.arraycopy(blob, 36, point, 1, 32);
        System.arraycopy(blob, 100, point, 33, 32);
        return new ECPublicKeyParameters(SM2.getCurve().decodePoint(point), SM2);
    }

    static ECDomainParameters domain(X9ECParameters curve) {
        return new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
    }
}
