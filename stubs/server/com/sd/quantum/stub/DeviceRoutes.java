package com.sd.quantum.stub;

import static com.sd.quantum.stub.StubServer.text;
import static com.sd.quantum.stub.StubServer.data;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the key service's card bindings (the paths of the app's CardAuthApi, BindApi and
 * CardApi): which account each earbud card is bound to, and which account each card is used with
 * (its business account). Kept in memory, per card id.
 * <p>
 * Every call carries the caller's token and a card id and answers {request_sn, code, msg, data},
 * "200" on success; "401" an unknown token, "400" no card id, "415" the card is bound to another
 * account (auto_bind), "403" the card belongs to another account (bind, account, delete), "8002"
 * the account has no binding of that card (unbind). It also keeps the factory's record of each
 * card's earbud: its production serial (produce_serial answers {resultCode, message, data: {id_code}},
 * 200 or 404 an unknown card; earbud_sn answers the same serial as data, "404" an unknown card).
 */
public class DeviceRoutes {

    public static final String QSSP = "/qbudsapp/qssp/sdk/v1/";

    private final StubServer server;
    /** card id -> the account it is bound to. */
    public final Map<String, String> bindings = new LinkedHashMap<>();
    /** card id -> the account the earbud is used with. */
    private final Map<String, String> businessAccounts = new LinkedHashMap<>();
    /** card id -> the production serial of its earbud. */
    public final Map<String, String> produced = new LinkedHashMap<>();

    public DeviceRoutes(StubServer server) {
        this.server = server;
        server.route("POST", QSSP + "auto_bind", checked((body, account, card) -> bind(body, account, card, "415")));
        server.route("POST", QSSP + "card_binding/bind", checked((body, account, card) -> bind(body, account, card, "403")));
        server.route("POST", QSSP + "card_binding/unbind", checked(this::unbind));
        server.route("POST", QSSP + "card_binding/account", checked(this::businessAccount));
        server.route("POST", QSSP + "card_delete", checked(this::delete));
        server.route("POST", QSSP + "produce_serial", this::produceSerial);
        server.route("POST", QSSP + "earbud_sn", this::earbudSn);
    }

    private synchronized StubServer.Reply produceSerial(StubServer.Req req) {
        String serial = produced.get(text(req.json(), "card_id"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("resultCode", serial == null ? 404 : 200);
        reply.put("message", serial == null ? "无此卡号" : "成功");
        reply.put("data", serial == null ? null : Map.of("id_code", serial));
        return StubServer.Reply.json(reply);
    }

    private synchronized StubServer.Reply earbudSn(StubServer.Req req) {
        String serial = produced.get(text(req.json(), "card_id"));
        return StubServer.Reply.json(serial == null ? Map.of("code", "404", "msg", "无此卡号")
                : Map.of("code", "200", "msg", "成功", "data", serial));
    }

    /** The account's binding of the card; the card may not be bound to another account. */
    private synchronized StubServer.Reply bind(JsonObject body, String account, String card, String takenCode) {
        String owner = bindings.get(card);
        if (owner != null && !owner.equals(account)) {
            return reply(body, takenCode, "耳机或账号已和其他绑定");
        }
        bindings.put(card, account);
        server.print("card " + card + " bound to " + account);
        return reply(body, "200", "绑定成功");
    }

    private synchronized StubServer.Reply unbind(JsonObject body, String account, String card) {
        if (!account.equals(bindings.get(card))) {
            return reply(body, "8002", "该串号无绑定信息");
        }
        bindings.remove(card);
        server.print("card " + card + " unbound from " + account);
        return reply(body, "200", "解绑成功");
    }

    /** Records the account the earbud is used with: the caller's own account only. */
    private synchronized StubServer.Reply businessAccount(JsonObject body, String account, String card) {
        String named = text(data(body), "account");
        String owner = bindings.get(card);
        if ((named != null && !named.isEmpty() && !named.equals(account)) || (owner != null && !owner.equals(account))) {
            return reply(body, "403", "该串号已绑定其他手机号");
        }
        businessAccounts.put(card, account);
        return reply(body, "200", "绑定成功");
    }

    /** The card's keys are destroyed: its bindings end, if the caller may (unbound or its own). */
    private synchronized StubServer.Reply delete(JsonObject body, String account, String card) {
        String owner = bindings.get(card);
        if (owner != null && !owner.equals(account)) {
            return reply(body, "403", "该串号已绑定其他手机号");
        }
        bindings.remove(card);
        businessAccounts.remove(card);
        server.print("card " + card + " deleted by " + account);
        return reply(body, "200", "删除成功");
    }

    private interface CardCall {
        StubServer.Reply handle(JsonObject body, String account, String card);
    }

    /** A call about a card: "401" for an unknown token, "400" for a missing card id. */
    private StubServer.Handler checked(CardCall call) {
        return req -> {
            JsonObject body = req.json();
            String account = server.account(text(body, "token"));
            String card = text(body, "card_id");
            if (account == null) {
                return reply(body, "401", "Token校验失败，请重新登录");
            }
            if (card == null || card.isEmpty()) {
                return reply(body, "400", "缺少耳机编号");
            }
            return call.handle(body, account, card);
        };
    }

    private static StubServer.Reply reply(JsonObject request, String code, String msg) {
        return StubServer.envelope("request_sn", text(request, "request_sn"), code, msg, new LinkedHashMap<>());
    }
}
