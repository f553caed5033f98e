/*
 * A thin wrapper that posts the caller's request through MeetingApi and splits its single answer
 * into two callbacks.
 */
package unnamed;

import com.sd.quantum.ble.model.AutoBindRequest;
import com.sd.quantum.ble.model.AutoBindResponse;

/**
 * Binds the connected earbud's card to the signed-in account on the key service: the answer's
 * code is "200" when bound, "415" when the card is bound to another account.
 */
public class CardAuthApi {

    public static final String AUTO_BIND_URL = ApiConfig.BASE_URL + "/qbudsapp/qssp/sdk/v1/auto_bind";

    public interface Callback {
        /** The request did not get an answer: N100 network, U100 empty, J100 unreadable. */
        void onError(String code, String msg);

        /** The server's answer. */
        void onResult(String code, String msg);
    }

    public static void autoBind(AutoBindRequest request, Callback callback) {
        MeetingApi.<AutoBindResponse>post(request, AUTO_BIND_URL, AutoBindResponse.class, (code, msg, body) -> {
            // A null parsed body means no usable answer came back, so it goes to onError; any
            // parsed body, even one carrying a failure code, goes to onResult for the caller to
            // judge.
            if (body == null) {
                callback.onError(code, msg);
            } else {
                callback.onResult(code, msg);
            }
        });
    }
}
