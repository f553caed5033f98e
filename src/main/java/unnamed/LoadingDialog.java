/*
 * Shows a modal progress dialog, starts a fill through FillManager, and routes each progress
 * report through a main-looper Handler that updates the dialog and finally calls the caller's
 * callback. Context, callback, dialog and views live in static fields that every show call
 * overwrites, so only the latest dialog is tracked. The handler reads these fields through the
 * getters when a message arrives. Messages are told apart by their code together with the stop
 * flag of the FillResult they carry.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.zfill.FillResult;
import com.sd.quantum.ble.widget.RoundProgressBar;
import com.sd.quantum.ble.widget.SunProgressView;

public class LoadingDialog {
    
    /**
     * Receives the FillResult that ended the fill, after the dialog has been dismissed.
     */
    public interface ResultCallback {
        void onResult(FillResult fillResult);
    }

    public static ResultCallback callback;
    public static Context context;
    public static TextView textView;
    public static AlertDialog dialog;
    public static RoundProgressBar progressBar;
    public static SunProgressView sunProgressView;
    /**
     * Bound to the main looper, so fill listener calls from any thread turn into view updates on
     * the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            // msg.what is the fill code and msg.obj the FillResult built in show's listener.
            FillResult fillResult = (FillResult) msg.obj;

            // Every stopped result dismisses the dialog and reports it; code 10 also swaps the
            // text first.
            if (fillResult.stop) {
                //完成
                if (code == 10) {
                    getTextView().setText(getContext().getString(R.string.fill_set_cmd));
                }

                // The 1000 ms delay keeps the final state on screen for one second before the
                // dialog closes.
                getHandler().postDelayed(() -> {
                    getDialog().dismiss();
                    // 回调给调用方

                    if (getCallback() != null) {
                        getCallback().onResult(fillResult);
                    }

                }, 1000);

            } else {
                // Among running updates, code 9 switches from the spinner to the round bar and 11
                // or 12 close the dialog. Other codes change nothing.
                if (code == 9) {
                    getProgressBar().setVisibility(View.VISIBLE);
                    getSunProgressView().setVisibility(View.GONE);
                    // The float progress is truncated, e.g. 42.9 shows as 42.
                    getProgressBar().setCurrentProgress((int) fillResult.progress);
                }  else if (code == 11 || code == 12) {
                    // Codes 11 and 12 end the dialog even though stop is false, with the same
                    // one-second delay and callback.
                    getHandler().postDelayed(() -> {
                        getDialog().dismiss();
                        // 回调给调用方
                        if (getCallback() != null) {
                            getCallback().onResult(fillResult);
                        }
                    }, 1000);
                }
            }
        }
    };

    /**
     * 内部的Handler
     */
    public static Handler getHandler() {
        return handler;
    }

    public static TextView getTextView() {
        return textView;
    }

    public static Context getContext() {
        return context;
    }

    public static ResultCallback getCallback() {
        return callback;
    }

    public static AlertDialog getDialog() {
        return dialog;
    }

    public static RoundProgressBar getProgressBar() {
        return progressBar;
    }

    public static SunProgressView getSunProgressView() {
        return sunProgressView;
    }

    public static void show(Context context, String content, String address, ResultCallback callback) {
        LoadingDialog.context = context;
        LoadingDialog.callback = callback;
        new StringBuilder().append("内容长度：").append(content.length());
        // The previous dialog is dismissed before the static fields point at the new one, so only
        // one stays on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_load_dialog, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(contentView);

        // 设置不可取消、阻止所有交互
        dialog.setCancelable(false);  // 禁止返回键取消
        // Together with setCancelable(false), the user cannot close the dialog; only the handler
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);  // 禁止点击外部取消

        // 获取控件引用
        textView = (TextView) contentView.findViewById(R.id.tvContent);
        progressBar = (RoundProgressBar) contentView.findViewById(R.id.roundProgressBar);
        sunProgressView = (SunProgressView) contentView.findViewById(R.id.sunProgressView);

        //初始化状态
        progressBar.setVisibility(View.GONE);
        sunProgressView.setVisibility(View.VISIBLE);
        // Starts with the spinner shown and the bar hidden at 0 until the first code-9 update
        // arrives.
        progressBar.setCurrentProgress(0);

        //设置透明背景并居中
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        dialog.setCanceledOnTouchOutside(false);
        // The width is applied after show(); the catch below ignores any failure there, and the
        // dialog keeps its default size.
        dialog.show();

        // 动态设置dialog窗口的宽度
        if (window != null) {
            try {
                WindowManager.LayoutParams params = window.getAttributes();
                //设置高度为自适应内容
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                //设置宽度为屏幕宽度的3/5
                int screenWidth = ScreenUtils.getScreenWidth(context);
                // Divides before multiplying, e.g. 1080 / 5 * 3 = 648, and 1084 also gives 648
                // because the remainder is dropped.
                int dialogWidth = screenWidth / 5 * 3;
                params.width = dialogWidth;

                window.setAttributes(params);
            } catch (Exception e) {
            }
        }

        // Each listener call is wrapped in a FillResult and posted to the handler with the code as
        // the message's what.
        FillManager.startFill(context, new FillManager.FillListener() {
            @Override
            public void onProgress(int code, String message, float progress, boolean stop) {

                FillResult fillResult = new FillResult(code, message, progress, stop);

                // 通知UI
                Message.obtain(getHandler(), code, fillResult).sendToTarget();

            }
        });
    }
}
