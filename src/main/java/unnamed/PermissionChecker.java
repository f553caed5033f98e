/*
 * Checks for a newer app version and drives the update flow. checkUpdate starts a version request
 * that answers on checkHandler, and a usable reply opens the update dialog. The dialog's download
 * button starts DownloadService, whose callbacks post progress, failure and success to
 * downloadHandler, which updates the progress dialog. Every outcome reaches the listener's onError
 * as a numeric code through notifyResult. The static updating flag, shared by all instances,
 * blocks a second check while one is running and is cleared only in notifyResult.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.service.DownloadService;
import com.sd.quantum.ble.version.RequestVersion;
import com.sd.quantum.ble.widget.V5UpgradeProgress;

import java.io.File;
import java.util.Map;

public class PermissionChecker {
	public Context context;
	public boolean notifyOnEmpty = false;
	public PermissionCallback listener;
	public AlertDialog updateDialog;
	public AlertDialog progressDialog;
	public V5UpgradeProgress progressBar;
	/**
	 * Because this is static, one in-flight check in any instance makes checkUpdate on every other
	 * instance report code 5.
	 */
	public static boolean updating = false;
	/**
	 * Per instance; it is set when a download starts so that repeated taps on the download button
	 * start only one download.
	 */
	public boolean downloading = false;
	public Handler checkHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 200 carries a Map whose "data" entry is the RequestVersion; a null entry or a
				// failed cast lands in the catch and reports code 3.
				case 200:
					Map data = (Map) msg.obj;
					try {
						RequestVersion requestVersion = (RequestVersion) data.get("data");
						String version = requestVersion.getVersion();
						// An update is offered only with a non-empty version and a URL; anything
						// else reports code 0.
						if(version != null && version.length() > 0 && requestVersion.getUrl() != null) {
							// mandatory 为 "1" 时强制更新
							boolean mandatory = "1".equals(requestVersion.getMandatory());
							if (mandatory) {
								context.getString(R.string.permission_update_force);
							} else {
								context.getString(R.string.permission_update_need);
							}
							String latestVersion = requestVersion.getVersion();
							// The appended "<br>" makes the log end with a line break when the
							// dialog's WebView renders it as HTML.
							String updateLog = LocaleUtils.isEnglish(context) ? requestVersion.getUpdateenlog() + "<br>" : requestVersion.getUpdatelog() + "<br>";
							String updateUrl = requestVersion.getUrl();
							String fileLen = requestVersion.getFilelength();
							showUpdateDialog(updateLog,latestVersion,updateUrl,fileLen,mandatory);
							notifyResult(1, "");
						} else {
							// The no-update toast is shown at most once per instance, because the
							// flag is cleared after use.
							if (notifyOnEmpty) {
								notifyOnEmpty = false;
								ToastUtil.show(context, AppConstants.noUpdateTip);
							}
							notifyResult(0, "");
						}
					} catch (Exception e) {
						notifyResult(3, "");
					}
					break;
				case 500:
					// 500 means the request failed; code 2 clears updating so a later check can
					// run.
					notifyResult(2,"");
					break;
			}
		}
	};


	public PermissionChecker(Context context, PermissionCallback callback, boolean notifyOnEmpty) {
		this.context = context;
		this.listener = callback;
		downloading = false;
		this.notifyOnEmpty = notifyOnEmpty;
	}

	public static PermissionChecker create2(Context context, PermissionCallback callback, boolean notifyOnEmpty) {
		return new PermissionChecker(context, callback, notifyOnEmpty);
	}

	public final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// arg1 carries the progress value posted by the download callback.
				case 100: //下載進度
					if(progressBar != null) {
						progressBar.setProgress(msg.arg1);
					}
					break;
				// 101 is posted on download failure and reports code 6 with a toast; 102 is posted
				// on success and reports code 7.
				case 101:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					notifyResult(6, "");
					ToastUtil.show(context, AppConstants.DOWNLOAD_FAILED);
					break;
				case 102:
					notifyResult(7, "");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	public void checkUpdate() {
		// Reports 5 straight to the listener instead of through notifyResult, so the running check
		// keeps the updating flag.
		if(updating) {
			if(listener != null) {
				listener.onError(5, "");
			}
			return;
		}
		updating = true;
		HttpClientUtils.fetchAppVersion(checkHandler, AppSignatureChecker.getVersionName(context), SettingsHelper.getVersionChannel(context));
	}

	/**
	 * 版本检测返回的结果
	 */
	public final void notifyResult(int flag, String msg) {
		// Clearing the flag here is what lets the next checkUpdate run, so every path that ends a
		// check or download must go through this method.
		updating = false;
		if(listener != null) {
			listener.onError(flag, msg);
		}
	}


	private void dismissProgress(View view) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public final void showProgress(String version) {
		// Reuses a dialog that is still showing; otherwise it builds a new one and replaces
		// progressBar with the new dialog's bar.
		if (progressDialog == null || !progressDialog.isShowing()) {
			View view = View.inflate(context, R.layout.v5_dialog_download_progress, null);
			progressDialog = new AlertDialog.Builder(context).create();
			progressDialog.setView(view);
			Window window = progressDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.CENTER);
			// The dialog is shown before its window is sized and before findViewById, because the
			// inflated content is installed when the dialog is first shown.
			progressDialog.show();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// Uses integer division: a screen height of 1920 gives 1920/5*3 = 1152, and a width of
			// 1080 gives 1080/10*9 = 972.
			layoutParams.height = ScreenUtils.getScreenHeight(context)/5*3;
			layoutParams.width = ScreenUtils.getScreenWidth(context)/10*9;
			window.setAttributes(layoutParams);
			progressBar = progressDialog.findViewById(R.id.mNumberProgressBar);
			// Cancel only dismisses the dialog; the download keeps running and still posts to
			// downloadHandler.
			progressDialog.findViewById(R.id.v5_upgrade_cancel).setOnClickListener(this::dismissProgress);
		}
		progressDialog.show();

	}

	/**
	 * 显示提示更新对话框
	 * @param content 更新内容文本
	 * @param version 更新版本号
	 * @param url 路径
	 */
	public final void showUpdateDialog(String content, final String version, final String url, String fileLen, final boolean mandatory) {
		// 构造对话框
		RelativeLayout v5_dialog_update = (RelativeLayout) View.inflate(context, R.layout.v5_dialog_update, null);
		updateDialog = new AlertDialog.Builder(context).create();
		updateDialog.setView(v5_dialog_update);
		Window window = updateDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.CENTER);
		updateDialog.show();
		// An outside tap cannot close the dialog, so it closes through its buttons.
		updateDialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.height = ScreenUtils.getScreenHeight(context)/5*3;
		layoutParams.width = ScreenUtils.getScreenWidth(context)/10*9;
		window.setAttributes(layoutParams);
		// 更新日志
		WebView tvContent = (WebView) updateDialog.findViewById(R.id.v5_webview_content);
		tvContent.setBackgroundColor(Color.WHITE);
		tvContent.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
		 //版本号
		TextView tv_version = (TextView) updateDialog.findViewById(R.id.tvVersion);
		String versionStr = StringResolver.getStringOrDefault(context, R.string.version_update_title, "发现APP新版本：") + version;
		tv_version.setText(versionStr);
		//软件大小
		TextView tv_file_len = (TextView) updateDialog.findViewById(R.id.tvFileLen);
		String fileLenStr = StringResolver.getStringOrDefault(context, R.string.recording_size, "大小：");
		// fileLen must be a decimal byte count; if it fails to parse, the label keeps just its
		// prefix and the error is logged.
		try {
			fileLenStr += FileUtils.formatFileSize(Long.parseLong(fileLen));
		} catch (Exception e) {
			LogHelper.logInfo(e);
		}
		tv_file_len.setText(fileLenStr);
		// 取消更新
		updateDialog.findViewById(R.id.v5_upgrade_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				// Declining a mandatory update closes all activities and exits the process.
				if(mandatory) {
					AppManager.getInstance().finishAllActivities();
					System.exit(0);
					notifyResult(4, ""); //系统退出
				} else {
					// Code 8 means the user declined an optional update.
					notifyResult(8, "");
				}
			}
		});

		updateDialog.findViewById(R.id.v5_upgrade_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops a second tap from starting another download.
				if(PermissionChecker.this.downloading) {
					return;
				}
				// Both downloading and the static updating flag are raised here. updating was
				// cleared by notifyResult(1) when the dialog opened, and it is cleared again only
				// by code 6 or 7 from downloadHandler.
				PermissionChecker.this.downloading = true;
				//消失提示框
				updateDialog.dismiss();
				//启动下载Service服务

				updating = true;
				// The APK is saved under a fixed name in the app's external downloads directory,
				// and the same name is appended to the URL.
				File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "WindWhispers" + ".apk");
				//顯示進度條
				showProgress(version);
				String downUrl = url + "/" + "WindWhispers" + ".apk";
				DownloadService.startDownload(context, file, downUrl, new DownloadCallback() {
					@Override
					public void onFailure() {
						Message message = PermissionChecker.this.downloadHandler.obtainMessage(101);
						message.sendToTarget();
						LogHelper.logError("下载更新包失败");
						// Both failure and success close all activities when the update is
						// mandatory.
						if (mandatory) {
							AppManager.getInstance().finishAllActivities();
						}
						DownloadService.cancelNotification();
					}

					@Override
					public void onSuccess() {
						Message message = PermissionChecker.this.downloadHandler.obtainMessage(102);
						message.sendToTarget();
						// Installation starts right after the success message is posted, not after
						// the handler has processed it.
						ApkInstaller.install(PermissionChecker.this.context, file, version);
						if (mandatory) {
							AppManager.getInstance().finishAllActivities();
						}
						DownloadService.cancelNotification();
					}

					@Override
					public void onProgress(int progress) {
						// Progress goes through the main-looper handler because progressBar is a
						// view that is updated on the main thread.
						Message message = PermissionChecker.this.downloadHandler.obtainMessage(100, progress, 0);
						message.sendToTarget();
					}
				});
			}
		});
	}
}
