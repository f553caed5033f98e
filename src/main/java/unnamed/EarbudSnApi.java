/*
 * Posts the account and card number to the key service and hands back either the serial or the
 * server's error.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the key service for the serial it records for the account's earbud of that card number;
 * code "200" with the serial as data.
 */
public class EarbudSnApi {

    public static final String QUERY_URL = ApiConfig.BASE_URL + "/qbudsapp/qssp/sdk/v1/earbud_sn";

    public interface Callback {
        void onError(String code, String message);

        void onSuccess(String sn);
    }

    public static void query(String account, String cardId, Callback callback) {
        Map<String, String> request = new HashMap<>();
        request.put("account", account);
        request.put("card_id", cardId);
        // Any code other than "200" goes to onError with the server's code and message.
        MeetingApi.<JsonObject>post(request, QUERY_URL, JsonObject.class, (code, msg, body) -> {
            if ("200".equals(code)) {
                // On success the serial is read as a string from the data field of the body.
                callback.onSuccess(body.get("data").getAsString());
            } else {
                callback.onError(code, msg);
            }
        });
    }
}
