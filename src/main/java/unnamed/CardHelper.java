/*
 * Card ids live in the settings store, while card authorizations are LitePal rows keyed by account
 * and card id. The two key-service requests use the authorization's token when present, else the
 * account token, and a fresh dash-free UUID as request serial. Their callbacks adapt QsspCallback
 * to ResponseCallback: success becomes code "2000" with the cast response data, failure keeps the
 * service's code and message with null data. The bind methods read and write the same rows through
 * getCardAuth.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sd.quantum.ble.BleApplication;
import com.sd.quantum.ble.model.GroupKeyGetRequest;
import com.sd.quantum.ble.model.GroupKeyGetRequestData;
import com.sd.quantum.ble.model.GroupKeyGetResponseData;
import com.sd.quantum.ble.model.GroupKeyIdRequest;
import com.sd.quantum.ble.model.GroupKeyIdRequestData;
import com.sd.quantum.ble.model.GroupKeyIdResponseData;
import com.sd.quantum.ble.model.GroupMember;
import com.sd.quantum.ble.table.LocalCardAuth;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The earbud's security card as the app knows it: its id, the account's card authorization, and
 * the key-service (QSSP) calls made with them, which report success as "2000".
 */
public class CardHelper {

    private static final String KEY_CARD_ID = "card_id";

    /** The card id of the earbud last seen connected. */
    public static String getCardId(Context context) {
        // Returns "" when no id was saved; the cast throws ClassCastException if a non-String
        // value is stored under this key.
        return (String) SettingsHelper.getValue(context, KEY_CARD_ID, "");
    }

    public static void saveCardId(Context context, String cardId) {
        SettingsHelper.putValue(context, KEY_CARD_ID, cardId);
    }

    /** The account's authorization of the card, or null. */
    public static LocalCardAuth getCardAuth(String account, String cardId) {
        // findFirst gives null when no row matches; if several rows match, only the first is used.
        return LitePal.where("account = ? and card_id = ?", account, cardId).findFirst(LocalCardAuth.class);
    }

    /**
     * Asks the key service for the group key groupKeyId on the card cardId, with the token of the
     * account's card authorization (the account token when there is none).
     */
    public static void fetchGroupKey(String account, String cardId, String groupKeyId, ResponseCallback<GroupKeyGetResponseData> callback) {
        LocalCardAuth auth = getCardAuth(account, cardId);
        // A row with an empty token falls back to the account token, just as when there is no row.
        String token = auth != null && !TextUtils.isEmpty(auth.getToken())
                ? auth.getToken() : SettingsHelper.getAccountToken(BleApplication.getInstance());
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        GroupKeyGetRequest request = new GroupKeyGetRequest(requestSn, cardId, token,
                new GroupKeyGetRequestData(groupKeyId, new ArrayList<>()));
        QsspApi.requestGroupKey(request, new QsspCallback() {
            @Override
            public void onSuccess(Object data) {
                // Success always reports "2000" with an empty message; the data is cast, so a
                // different type from QsspApi would throw ClassCastException here.
                callback.onResult("2000", "", (GroupKeyGetResponseData) data);
            }

            @Override
            public void onError(String code, String msg) {
                // On failure the data is null, so callers must check the code before using it.
                callback.onResult(code, msg, null);
            }
        });
    }

    /** The connected earbud has reported its card id. */
    public static boolean hasCard(Context context) {
        // Reads AppConfig.deviceId rather than the saved card id, so it reflects only the
        // connected earbud.
        return !TextUtils.isEmpty(AppConfig.deviceId);
    }

    /**
     * Asks the key service for a new group key id (a 16-byte key for the account) to record an
     * encrypted voice message with.
     */
    public static void fetchGroupKeyId(String account, String cardId, String alias, ResponseCallback<GroupKeyIdResponseData> callback) {
        LocalCardAuth auth = getCardAuth(account, cardId);
        String token = auth != null && !TextUtils.isEmpty(auth.getToken())
                ? auth.getToken() : SettingsHelper.getAccountToken(BleApplication.getInstance());
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        List<GroupMember> members = new ArrayList<>();
        members.add(new GroupMember("qbuds_android", account, ""));
        GroupKeyIdRequest request = new GroupKeyIdRequest(requestSn, cardId, token,
                new GroupKeyIdRequestData("16", alias, "", members));
        QsspApi.requestGroupKeyId(request, new QsspCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onResult("2000", "", (GroupKeyIdResponseData) data);
            }

            @Override
            public void onError(String code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }

    // ---- the account's binding of the earbud's card (bind screen) ----

    /** The code of the last bind answer ("200" bound, "000" after an unbind). */
    public static String bindCode = "000";

    /**
     * Records the account's binding of the card (its card authorization row): bound with useOpt
     * "1", or not.
     */
    public static void saveBindState(String account, String cardId, String useOpt, boolean bound) {
        // A missing row is created with a fresh UUID id, so a bind state can be stored before any
        // other data for this account and card exists.
        LocalCardAuth auth = getCardAuth(account, cardId);
        if (auth == null) {
            auth = new LocalCardAuth(UUID.randomUUID().toString().replaceAll("-", ""), account, cardId, "",
                    String.valueOf(System.currentTimeMillis()));
        }
        // Example: bound true with useOpt "1" stores "1", which isBound accepts; bound false
        // stores "0" whatever useOpt is.
        auth.setAccount_bind(bound ? useOpt : "0").save();
    }

    /** Records which earbuds the card was bound on, and when. */
    public static void syncBindInfo(String account, String cardId) {
        LocalCardAuth auth = getCardAuth(account, cardId);
        // Without an existing row nothing is recorded, so saveBindState must have run first to
        // create it.
        if (auth != null) {
            auth.setMac_address(DeviceAddress.getConnectedAddress())
                    .setLast_time(String.valueOf(System.currentTimeMillis())).save();
        }
    }

    /** The signed-in account has bound the card of the connected earbud. */
    public static boolean isBound(Context context) {
        // Looks the row up by AppConfig.deviceId, so it answers for the connected earbud rather
        // than the saved card id; only the exact string "1" counts as bound.
        LocalCardAuth auth = getCardAuth(SettingsHelper.getUserAccount(context), AppConfig.deviceId);
        return auth != null && "1".equals(auth.getAccount_bind());
    }

    /** The connected earbud's card holds its keys (cipher state 1 in its sync answer). */
    public static boolean isActivated(Context context) {
        // False while no sync answer has set connectedEarbud.
        return AppConfig.connectedEarbud != null && AppConfig.connectedEarbud.getCipher_state() == 1;
    }
}
