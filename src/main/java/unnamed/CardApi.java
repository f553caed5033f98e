/*
 * Builds one delete request per call, with a fresh request serial made from a random UUID with its
 * dashes removed, and posts it through MeetingApi. The callback receives MeetingApi's code,
 * message and parsed response unchanged, so callers judge success themselves.
 */
package unnamed;

import com.sd.quantum.ble.model.unbind.UnBindRequest;
import com.sd.quantum.ble.model.unbind.UnBindResponse;
import com.sd.quantum.ble.model.unbind.UnbindRequestData;

import java.util.UUID;

/**
 * Deletes the earbud's card on the key service (its keys are destroyed on the earbud too): its
 * bindings end. Answers "200" on success.
 */
public class CardApi {

    public static final String DELETE_URL = ApiConfig.BASE_URL + "/qbudsapp/qssp/sdk/v1/card_delete";

    public interface Callback {
        void onResult(String code, String msg, UnBindResponse response);
    }

    public static void deleteCard(String token, String cardId, Callback callback) {
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        UnBindRequest request = new UnBindRequest(requestSn, cardId, token, new UnbindRequestData("36", ""));
        MeetingApi.<UnBindResponse>post(request, DELETE_URL, UnBindResponse.class, callback::onResult);
    }
}
