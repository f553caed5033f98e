/*
 * Fills a bottom sheet with the title, the meeting name, creation date and creator id from the
 * SecureMeetingQR, and the image decoded from imagePath, then shows it. Back only dismisses the
 * sheet. Confirm dismisses it first and then calls the callback.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.meeting.SecureMeetingQR;

/**
 * Bottom sheet that shows the meeting of a scanned QR code with the selfie just taken, before the
 * request to join is sent.
 */
public class JoinMeetingDialog {

    public interface Callback {
        void onConfirm();
    }

    public static void show(Context context, String title, String imagePath, SecureMeetingQR qr, Callback callback) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.NiceDialog);
        // Inflated with a null parent because the dialog gets its container through
        // setContentView, so the layout params of the XML root are not applied.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_join_meeting, null);
        ((TextView) contentView.findViewById(R.id.dialogMeetingTv)).setText(title);
        ((TextView) contentView.findViewById(R.id.dialogNameTv)).setText(qr.getName());
        ((TextView) contentView.findViewById(R.id.dialogTimeTv)).setText(qr.getCreateDate());
        ((TextView) contentView.findViewById(R.id.dialogOwnerTv)).setText(qr.getCreateId());
        ((ImageView) contentView.findViewById(R.id.dialogImageIv)).setImageBitmap(BitmapUtils.decodeFileBitmap(imagePath));

        contentView.findViewById(R.id.dialogBackLl).setOnClickListener(v -> dialog.dismiss());
        contentView.findViewById(R.id.dialogConfirmLl).setOnClickListener(v -> {
            dialog.dismiss();
            // callback must not be null; it runs only on confirm, never on back or any other
            // dismissal.
            callback.onConfirm();
        });
        dialog.setContentView(contentView);
        dialog.show();
    }
}
