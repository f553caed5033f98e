/*
 * Calls the card-binding endpoint of the key service. Each operation name is appended to the URL
 * and sent as an UnBindRequest carrying a fresh request serial, the card id, the token and the
 * account. Only the code and message of the reply reach the callback.
 */
package unnamed;

import com.sd.quantum.ble.model.unbind.UnBindRequest;
import com.sd.quantum.ble.model.unbind.UnBindResponse;
import com.sd.quantum.ble.model.unbind.UnbindRequestData;

import java.util.UUID;

/**
 * The card's bindings on the key service: updateBinding ends ("unbind") the account's binding of
 * the card, bindAccount records the account the earbud is used with (its business account).
 * Answers "200" on success.
 */
public class BindApi {

    public static final String BINDING_URL = ApiConfig.BASE_URL + "/qbudsapp/qssp/sdk/v1/card_binding/";

    public interface ResultCallback {
        void onResult(String code, String msg);
    }

    /** op is "unbind" (or "bind") for the signed-in account of token. */
    public static void updateBinding(String token, String cardId, String op, ResultCallback callback) {
        // Passes an empty account, so only the op and the token identify the change.
        send(op, cardId, token, "", callback);
    }

    public static void bindAccount(String cardId, String account, String token, ResultCallback callback) {
        send("account", cardId, token, account, callback);
    }

    private static void send(String op, String cardId, String token, String account, ResultCallback callback) {
        // A random UUID without dashes serves as a 32-character request serial, unique for each
        // call.
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        UnBindRequest request = new UnBindRequest(requestSn, cardId, token, new UnbindRequestData("36", account));
        // The URL ends with the op, for example card_binding/unbind. The response body is dropped.
        MeetingApi.<UnBindResponse>post(request, BINDING_URL + op, UnBindResponse.class,
                (code, msg, body) -> callback.onResult(code, msg));
    }
}
