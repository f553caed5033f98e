/*
 * Fragment base class that debounces clicks, wraps progress-dialog and toast calls with an option
 * to post them to the UI thread, checks storage access, and opens the key screen only while a
 * device is connected. Subclasses override onViewClicked, not onClick: onClick clears the
 * clickable flag and schedules its reset after CLICK_TIME_DIFF. The host activity must be a
 * BaseActivity for isPermissionGranted to work.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sd.quantum.ble.activity.BaseActivity;
import com.sd.quantum.ble.activity.V5KeyActivity;

public class BleFragment extends Fragment implements View.OnClickListener {

    // 点击后忽略后续点击的时长（毫秒）
    private static final int CLICK_TIME_DIFF = 260;
    // 为false时忽略点击
    public boolean clickable = true;

    public static void dismissProgress() {
        ProgressHelper.dismiss();
    }

    private void resetClickable() {
        clickable = true;
    }


    /**
     * On Android R and later only all-files access counts; on earlier versions storage permission
     * is checked through the host activity. A host that is not a BaseActivity makes the cast
     * throw.
     */
    public boolean isPermissionGranted(){
        // If getActivity() returns null, permissions are reported as not granted.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if(baseActivity == null) return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if(BluetoothChecks.hasAllFilesAccess()){
                return true;
            }else {
                return  false;
            }

        }else{
            return BluetoothChecks.hasStoragePermission(baseActivity);//权限
        }
    }

    private void openUrl(){
        Uri uri = Uri.parse(ApiConfig.PERMISSION_GUIDE_URL);
        startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }
    public void showPermissionDialog(){
        // The dialog text comes from a string resource, and its action opens the permission guide
        // URL through openUrl.
        DialogHelper.showMessageDialog(requireContext(), getString(2131755334), this::openUrl);
    }

    public void hideProgress(boolean postToUiThread) {
        try {
            if (postToUiThread) {
                // When posting, a null getActivity() throws. The exception is only logged, and the progress
                // stays visible.
                getActivity().runOnUiThread(() -> dismissProgress());
            } else {
                ProgressHelper.dismiss();
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    } // endofhideProgress()

    public static void showProgressMessage(Context context, String message, boolean isCancle) {
        ProgressHelper.show(context, message, isCancle);
    }

    public void updateProgress(Context context, String message, boolean bCancel,boolean postToUiThread) {
        // The current dialog is dismissed first, then the new one is shown with the same threading
        // choice.
        hideProgress(postToUiThread);
        try {
            if (postToUiThread) {
                // The caller's context is used for the dialog, not the fragment's own.
                getActivity().runOnUiThread(() -> showProgressMessage(context, message, bCancel));
            } else {
                ProgressHelper.show(context, message, bCancel);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    } // endofshowProgress()

    private void showToastMessage(String message) {

        ToastUtil.show(requireContext(), message);


    }

    public void showMessage(String message, boolean postToUiThread) {

        try {
            // Any exception is swallowed, for example requireContext or getActivity failing once
            // the fragment is detached, and the message is then simply not shown.
            if (postToUiThread) {
                getActivity().runOnUiThread(() -> showToastMessage(message));
            } else {
                ToastUtil.show(requireContext(), message);
            }
        } catch (Exception ignored) {
        } // endoftry-catch


    } // endofshowToastMessage()

    public void openKeyActivity() {
        if (!DeviceAddress.isConnected()) {
            // The key screen is not opened while no device is connected; the user gets a toast
            // instead.
            showMessage(StringResolver.getStringOrDefault(requireContext(), 2131756448, "请先连接耳机"), false);
            return;
        }
        Intent intent = new Intent(requireContext(), V5KeyActivity.class);
        startActivity(intent);
    }



    /**
     * 防止连续点击：点击后在 CLICK_TIME_DIFF 毫秒内忽略后续点击。
     */
    @Override
    public void onClick(View view) {


        if (!clickable) {

            return;
        }

        // Because the flag is cleared before dispatch, taps on any view routed here within 260 ms
        // are dropped: taps at 0, 100 and 300 ms run the first and the last.
        clickable = false;
        Scheduler.scheduleDelayed(CLICK_TIME_DIFF, () -> resetClickable());
        onViewClicked(view, view.getId());// 这里才是真正的事件
    }

    // 处理点击事件，默认不处理，供子类处理
    public void onViewClicked(View view, int viewId) {

    }
}
