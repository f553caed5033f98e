/*
 * Copies the group id, creator, name and create date out of the scanned code and adds the member's
 * account, card id and image. It then posts the request to the attend address with a fresh serial.
 */
package unnamed;

import com.sd.quantum.ble.modelv.meeting.AttendRequest;
import com.sd.quantum.ble.modelv.meeting.AttendRequestData;
import com.sd.quantum.ble.modelv.meeting.SecureMeetingQR;

import java.util.UUID;

/**
 * Asks to join the meeting of a scanned QR code, with the member's selfie for the organizer
 * ("6100": already asked).
 */
public class MeetingJoinApi {

    public interface Callback {
        void onResult(String code, String message);
    }

    public static void join(SecureMeetingQR qr, String token, String member, String cardId, String imgBase64, Callback callback) {
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        AttendRequestData data = new AttendRequestData(qr.getGroupId(), qr.getCreateId(), member, cardId,
                qr.getName(), qr.getCreateDate(), imgBase64);
        AttendRequest request = new AttendRequest(requestSn, token, data);
        // The reply body is read as a generic value and dropped; only code and message reach the
        // callback.
        MeetingApi.post(request, MeetingApi.ATTEND_URL, Object.class, (code, msg, body) -> callback.onResult(code, msg));
    }
}
