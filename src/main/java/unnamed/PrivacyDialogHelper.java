/*
 * Shows the privacy consent dialog and builds its agreement sentence with tappable links.
 * setupAgreementText picks English or Chinese policy URLs by locale. When CarrierUtil reports type
 * 1, 2 or 3 it adds that carrier's authentication-terms link, then passes the text pieces with
 * matching click listeners to SpannableTextBinder. Link taps go to listener.onLinkClick; Agree
 * dismisses and calls onAgree, while Cancel or an outside touch only close the dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sd.quantum.ble.R;

/**
 * 隐私政策弹窗
 */
public class PrivacyDialogHelper {

    /**
     * onAgree fires only from the Agree button; onLinkClick receives the URL of the tapped
     * agreement.
     */
    public interface PrivacyListener{
        void onAgree();
        void onLinkClick(String link);
    }

    public static void setupAgreementText(Activity activity, TextView view, PrivacyListener listener) {
        boolean isEn = LocaleUtils.isEnglish(activity);
        String userProtocolUrl = isEn ? PolicyUrls.USER_AGREEMENT_EN : PolicyUrls.USER_AGREEMENT_CN;
        String privacyPolicyUrl = isEn ? PolicyUrls.PRIVACY_POLICY_EN : PolicyUrls.PRIVACY_POLICY_CN;
        // Final copies captured by the click lambdas below.
        final String userProtocolUrl2 = userProtocolUrl;
        final String privacyPolicyUrl2 = privacyPolicyUrl;
        String operatorAgreement;
        String operatorAgreementUrl = "";
        // getCarrierType is called once per branch checked, up to three times; any other type
        // leaves both the terms label and its URL empty.
        if (CarrierUtil.getCarrierType(activity) == 1) {
            operatorAgreement = "《中国移动认证服务条款》";
            operatorAgreementUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (CarrierUtil.getCarrierType(activity) == 2) {
            operatorAgreement = "《中国联通认证服务条款》";
            operatorAgreementUrl = "https://msv6.wosms.cn/html/oauth/protocol2.html";
        } else if (CarrierUtil.getCarrierType(activity) == 3) {
            operatorAgreement = "《中国电信认证服务条款》";
            operatorAgreementUrl = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
        } else {
            operatorAgreement = "";
        }
        final String operatorAgreementUrl2 = operatorAgreementUrl;
        // The two arrays pair by index: entries 1, 3 and 5 (user agreement, privacy policy,
        // carrier terms) get click handlers, and the joining words get null.
        SpannableTextBinder.bind(activity, view, true, new String[]{"我已阅读并同意", "《用户协议》", "和", "《隐私政策》", "以及", operatorAgreement}, new ColorClickSpan.ClickListener[]{null, () -> {
            listener.onLinkClick(userProtocolUrl2);
        }, null, () -> {
            listener.onLinkClick(privacyPolicyUrl2);
        }, null, () -> {
            listener.onLinkClick(operatorAgreementUrl2);
        }});
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses before notifying, so onAgree runs with the dialog already closing.
     */
    private static void onAgreeClicked(AlertDialog dialog, PrivacyListener listener, View view) {
        dialog.dismiss();
        listener.onAgree();
    }

    public static void showPrivacyDialog(Activity activity, PrivacyListener listener) {
        @SuppressLint("InflateParams") View dialogView = View.inflate(activity, R.layout.layout_dialog_normal_privacy, null);
        // Uses the AppCompat alert dialog theme; unlike the other dialogs, the window size is left
        // to that theme.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        dialog.show();
        // The agreement text is bound after show(), into the dialog's own view.
        setupAgreementText(activity, dialogView.findViewById(R.id.log_tx01), listener);
        // Cancel dismisses without any callback, so the caller sees refusal only in that onAgree
        // never fires.
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissDialog(dialog, v));
        dialogView.findViewById(R.id.btnAgree).setOnClickListener(v -> onAgreeClicked(dialog, listener, v));
    }
}
