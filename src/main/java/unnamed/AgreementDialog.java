/*
 * Passes a fixed warning text to DialogHelper and hands it the callback's onAgreed as the confirm
 * action.
 */
package unnamed;

import android.content.Context;

/**
 * 注销账号前的确认弹窗
 */
public class AgreementDialog {

    public interface Callback {
        void onAgreed();
    }

    public static void show(Context context, Callback callback) {
        DialogHelper.showMessageDialog(context, "注销后账号及其数据将被删除且无法恢复，确定注销吗？", callback::onAgreed);
    }
}
