/*
 * Posts the card id as card_id to QUERY_URL through MeetingApi and reports one of three outcomes
 * to the Callback.
 */
package unnamed;

import com.sd.quantum.ble.model.ProduceSerialNumber;
import com.sd.quantum.ble.model.ProduceSerialResponse;

import java.util.Collections;

/**
 * Looks up on the key service the production serial (id_code) of the earbud whose card number it
 * is given; resultCode 200 on success.
 */
public class ProduceSerialApi {

    public static final String QUERY_URL = ApiConfig.BASE_URL + "/qbudsapp/qssp/sdk/v1/produce_serial";

    public interface Callback {
        void onError(String code, String message);

        void onSuccess(ProduceSerialNumber serialNumber);
    }

    public static void query(String cardId, Callback callback) {
        MeetingApi.<ProduceSerialResponse>post(Collections.singletonMap("card_id", cardId), QUERY_URL,
                ProduceSerialResponse.class, (code, msg, body) -> {
                    // A null body means the call itself failed, so MeetingApi's code and message
                    // are passed on.
                    if (body == null) {
                        callback.onError(code, msg);
                    } else if (body.getResultCode() == 200) {
                        callback.onSuccess(body.getData());
                    } else {
                        // A parsed reply with any other resultCode, for example 404, becomes
                        // onError("404", its message).
                        callback.onError(String.valueOf(body.getResultCode()), body.getMessage());
                    }
                });
    }
}
