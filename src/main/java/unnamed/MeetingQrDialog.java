/*
 * Shows a bottom sheet with a meeting's name, creation date, creator id and the QR text, and
 * offers back and confirm actions. showMeetingQr does nothing when the confirm listener is null.
 * Back only dismisses the sheet, while confirm dismisses it and then calls onConfirm. The two
 * static helpers are the click targets and ignore their View argument.
 */
package unnamed;

import com.sd.quantum.ble.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.modelv.meeting.SecureMeetingQR;

public class MeetingQrDialog {

    public static void dismissDialog(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void confirmAndDismiss(BottomSheetDialog dialog, ConfirmListener listener, View view) {
        dialog.dismiss();
        listener.onConfirm();
    }

    public static void showMeetingQr(
            Context context,
            String qrContent,
            SecureMeetingQR secureMeetingQR,
            ConfirmListener confirmListener) {
        if (confirmListener==null) {
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.NiceDialog);
        // Inflated without a parent; setContentView below attaches the view to the dialog.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_meeting_qr, null);
        TextView macTv = contentView.findViewById(R.id.dialogMeetingTv);
        TextView nameTv = contentView.findViewById(R.id.dialogNameTv);
        TextView timeTv = contentView.findViewById(R.id.dialogTimeTv);
        TextView creatorTv = contentView.findViewById(R.id.dialogOwnerTv);

        // secureMeetingQR is dereferenced unchecked, so it must be non-null once a listener is
        // given.
        nameTv.setText(secureMeetingQR.getName());
        timeTv.setText(secureMeetingQR.getCreateDate());
        creatorTv.setText(secureMeetingQR.getCreateId());
        macTv.setText(qrContent);

        contentView.findViewById(R.id.dialogBackLl).setOnClickListener(view -> dismissDialog(dialog, view));
        // The sheet is dismissed before onConfirm runs, so the listener acts after it has closed.
        contentView.findViewById(R.id.dialogConfirmLl).setOnClickListener(v -> confirmAndDismiss(dialog, confirmListener, v));

        dialog.setContentView(contentView);
        dialog.show();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
