/*
 * Runs the firmware upgrade screen for the connected earbud. It first finds a stored local package
 * or asks for a version check, then shows whether a newer version exists. A tap on the start
 * button launches the transfer. Upgrade progress events then move through upload,
 * transfer-complete confirmation, commit and completion, and each confirmation is sent back
 * through sendUpgradeConfirmation. The flags communicationStarted, waitingCommit and confirming
 * are shared between the listeners and delayed runnables: each arms a 60-second timeout that fails
 * the upgrade only if its flag is still unresolved. reportResult sends one statistics entry per
 * started upgrade.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;
import com.sd.quantum.ble.BleApplication;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.CipherProgress;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.AppSignatureChecker;
import unnamed.ConfirmationOption;
import unnamed.ConfirmationRequest;
import unnamed.DeviceAddress;
import unnamed.DeviceInfoListener;
import unnamed.DeviceInfoRequest;
import unnamed.EarbudAction;
import unnamed.EmptyEarbudListener;
import unnamed.EventBus;
import unnamed.FirmwareDownloadCallback;
import unnamed.FirmwareVersionHelper;
import unnamed.VersionParser;
import unnamed.LifecycleListener;
import unnamed.ReportAction;
import unnamed.ReportData;
import unnamed.RequestManager;
import unnamed.SettingsHelper;
import unnamed.TaskCallback;
import unnamed.UpgradeLauncher;
import unnamed.UpgradeLog;
import unnamed.UpgradeProgressListener;
import unnamed.UpgradeStateManager;

/**
 * 设备升级界面
 *
 */
public class FirmwareUpgradeActivity extends BaseActivity {
	/**
	 * 进度条类
	 */
	private CipherProgress progressBar;
	/**
	 * 传输进度
	 */
	private TextView progressText;
	/**
	 * 开始升级按钮
	 */
	private TextView startButton;
	/**
	 * 固件版本
	 */
	private TextView versionText;
	/**
	 * 固件信息
	 */
	private TextView infoText;
	/**
	 * 根据设备状态显示或隐藏的详情
	 */
	private TextView deviceDetailText;
	/**
	 * 是否确定升级
	 */
	private boolean confirming = false;
	/**
	 * 固件版本号
	 */
	private String firmwareVersion;
	/**
	 * 本地固件路径
	 */
	private String firmwarePath;
	/**
	 * 是否正在传输
	 */
	private boolean transferring = false;
	/**
	 * 升级状态判断时长
	 */
	private int timeout = 60 * 1000;
	/**
	 * 是否接收到升级传输进度完成
	 */
	private boolean transferFinished = false;
	/**
	 * 说否接收到通信开始结束的标识，否则认为通信中断，升级失败
	 */
	private boolean communicationStarted = false;
	/**
	 * Message 100 carries a Boolean: true hides the device detail text and false shows it. Both
	 * visibilityListener and onResume send it, so either path ends up changing the view on the
	 * main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				int flag = ((boolean) msg.obj) ? View.INVISIBLE : View.VISIBLE;
				if (deviceDetailText != null) {
					deviceDetailText.setVisibility(flag);
				}
			}
		}
	};
	// 监听设备回调的信息
	private LifecycleListener visibilityListener = new EmptyEarbudListener() {
		@Override
		public void onStart() {
			// Despite the parameter name, onStart sends true, which the handler turns into
			// INVISIBLE; onStop sends false, which makes the detail visible again.
			sendVisibilityMessage(true);
		}

		@Override
		public void onStop() {
			sendVisibilityMessage(false);
		}
	};

	private void sendVisibilityMessage(boolean visible) {
		// The boolean is autoboxed into msg.obj, and handleMessage unboxes it with a cast.
		Message.obtain(handler, 100, visible).sendToTarget();
	}

	// 设备信息回调
	private final DeviceInfoListener deviceInfoListener = new DeviceInfoListener() {

		@Override
		public void onDeviceData(DeviceInfo deviceInfo, Object obj) {
			// Version reports are ignored once startUpgrade has set transferring, so a version
			// read during the upgrade does not start a new check.
			if (transferring) {
				return;
			}
			if (deviceInfo == DeviceInfo.APPLICATION_VERSION) {
				firmwareVersion = (String) obj;
				// The version is kept so that showCheckResult can display it when the check
				// returns no package path; the check result arrives in checkListener.
				FirmwareVersionHelper.checkVersion(FirmwareUpgradeActivity.this, firmwareVersion, checkListener);
			}
		}

		@Override
		public void onDeviceError(DeviceInfo info, Reason reason) {
		}

	};

	// 升级状态
	private boolean waitingCommit = false;
	/**
	 * Formats progress to one decimal, e.g. 42.37 becomes "42.4".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	// 升级开始时间
	private long startTime = 0;
	private UpgradeProgressListener upgradeListener = new UpgradeProgressListener() {

		@Override
		public void onChunkSizeChanged(ChunkSizeType statusInfo, int id) {

		}

		@Override
		public void onStateChanged(EarbudAction arg0, boolean arg1) {
		}

		@Override
		public void onProgress(final UpgradeProgress status) {
			// All handling is posted to the UI thread because every branch touches views or starts
			// handlers bound to that thread's looper.
			final UpgradeState state = status.getState();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (state == UpgradeState.UPLOAD) {
						double value = status.getUploadProgress();
						// Example: 57.25 shows "57.3%" while the bar gets 57, because the cast
						// truncates. Once transferFinished is set, later UPLOAD events can no
						// longer overwrite the finished display.
						if (!transferFinished) {
							String format = decimalFormat.format(value);
							progressText.setText("传输进度：" + format + "%");
							progressBar.setProgress((int) value);
						}
						// The match is exact, so only a value equal to 100.0 starts verification.
						// A 60000 ms timeout is then armed; unless confirmTransferComplete has set
						// communicationStarted by then, the transfer is cancelled and reported as
						// failed.
						if (value == 100) {// 完成进度 校验
							transferFinished = true;
							setViewVisibility(View.GONE, View.GONE, View.GONE);
							showLoading(FirmwareUpgradeActivity.this, "文件校验中", false, true);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									if (!communicationStarted) {
										cancelTransfer(false);
										hideLoading(false);
										showTip("固件升级失败，校验超时", false);
										setViewVisibility(View.VISIBLE, View.GONE, View.GONE);
										reportResult("failed");
									}
								}
							}, timeout);
						}

					} else if (status.getConfirmation() == UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT) {
						UpgradeLog.log("WARNING_FILE_IS_DIFFERENT===");
						// A "file is different" warning is confirmed automatically, so the upgrade
						// continues without asking the user.
						sendUpgradeConfirmation(UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT,
								ConfirmationOption.CONFIRM);
					} else if (status.getConfirmation() == UpgradeConfirmation.TRANSFER_COMPLETE) {
						confirmTransferComplete();
					}
					else if (status.getState() == UpgradeState.VERIFICATION
							&& status.getConfirmation() == UpgradeConfirmation.IN_PROGRESS){
						// Verification in progress is acknowledged automatically so the device
						// proceeds to the commit step.
						sendUpgradeConfirmation(UpgradeConfirmation.IN_PROGRESS,ConfirmationOption.CONFIRM);
					} else if (status.getState() == UpgradeState.VERIFICATION
							&& status.getConfirmation() == UpgradeConfirmation.COMMIT) {
						// Clearing waitingCommit disarms the transfer-complete timeout before
						// confirmCommit arms its own commit timeout.
						waitingCommit = false;
						confirmCommit();
					} else if(status.getState()==UpgradeState.COMPLETE){
						UpgradeLog.log("结束升级==============");
						UpgradeLog.upgrading =false;
						// The success screen, clearing the upgrading flag and asking the earbud its version
						// wait 3000 ms after COMPLETE. confirming is cleared only here, so the
						// commit timeout stays armed until then.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								FirmwareUpgradeActivity.this.confirming = false;
								hideLoading(true);
								showTip("升级完成", false);
								setViewVisibility(View.GONE, View.GONE, View.GONE);
								UpgradeStateManager.getInstance(FirmwareUpgradeActivity.this).setUpgrading(false);
								// Asks the device for its application version again; the reply
								// arrives through deviceInfoListener.
								EventBus.getRequestManager().execute(FirmwareUpgradeActivity.this, new DeviceInfoRequest(DeviceInfo.APPLICATION_VERSION));
								reportResult("success");
							}
						},3000);
					} else if (status.getState() == UpgradeState.ABORTED) {
						// The abort path clears confirming and waitingCommit and sets
						// communicationStarted, so none of the three pending timeouts can report a
						// second failure.
						reportResult("failed");
						FirmwareUpgradeActivity.this.confirming = false;
						waitingCommit = false;
						communicationStarted = true;
						setViewVisibility(View.VISIBLE, View.GONE, View.GONE);
						hideLoading(true);
						showTip("放弃升级", true);
						UpgradeStateManager.getInstance(FirmwareUpgradeActivity.this).setUpgrading(false);
					}
				}
			});
		}

		@Override
		public void onFailed(UpgradeFail info) {
			// Errors reset the screen and report failure, and clear confirming and waitingCommit and
			// set communicationStarted so a pending timeout cannot fire afterwards.
			confirming = false;
			waitingCommit = false;
			communicationStarted = true;
			hideLoading(true);
			setViewVisibility(View.VISIBLE, View.GONE, View.GONE);
			reportResult("failed");
		}
	};
	/**
	 * 升级包检测接口回调
	 */
	private FirmwareDownloadCallback checkListener = new FirmwareDownloadCallback() {

		/**
		 * 请求信息，网络请求结果
		 * 
		 * @param result 结果
		 * @param info 信息
		 * @param firmwarePath 本地固件升级路径
		 */
		@Override
		public void onResult(final boolean result, final String info,
				final String fileSize, final String firmwarePath) {
			// The loading dialog is hidden first; showCheckResult then posts the view updates to
			// the UI thread.
			hideLoading(true);
			showCheckResult(result, info, fileSize, firmwarePath);

		}
	};

	/**
	 * Set by showCheckResult when the remote package is newer. Together with unlocked, it decides
	 * whether startUpgrade really upgrades or only counts unlock clicks.
	 */
	private boolean needUpgrade = false;

	/**
	 * Holds the state of the unlock gesture: the click count, whether a series is running, and the
	 * 500 ms timer that ends the series.
	 */
	private int clickCount = 0;

	private boolean counting = false;
	private Timer timer;
	private TimerTask timerTask;
	
	private boolean unlocked = false;

	/**
	 * The listeners are subscribed before initData, so a version reply to requestDeviceInfo can
	 * already reach deviceInfoListener.
	 */
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_firmware_upgrade);
		progressBar = (CipherProgress) findViewById(R.id.pg_load);
		progressText = (TextView) findViewById(R.id.tv_progress);
		startButton = (TextView) findViewById(R.id.tv_start);
		versionText = (TextView) findViewById(R.id.tv_current_version);
		infoText = (TextView) findViewById(R.id.tv_new_version);
		deviceDetailText = (TextView) findViewById(R.id.tv_device_detail);
		// Keeps the screen on while this view is shown, so the display does not sleep during a
		// long transfer.
		progressBar.setKeepScreenOn(true);
		findViewById(R.id.btn_back).setOnClickListener(this);
		startButton.setOnClickListener(this);
		//监听传输进度信息
		EventBus.getPublicationManager().subscribe(upgradeListener);
		EventBus.getPublicationManager().subscribe(deviceInfoListener);
		EventBus.getPublicationManager().subscribe(visibilityListener);

		initData();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getPublicationManager().unsubscribe( upgradeListener);
		EventBus.getPublicationManager().unsubscribe(deviceInfoListener);
		EventBus.getPublicationManager().unsubscribe(visibilityListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the detail text from the connection state on each resume: connected hides it,
		// disconnected shows it.
		Message.obtain(handler, 100,DeviceAddress.isConnected()).sendToTarget();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// There are three paths. An existing local package is shown at once with the stored
		// version and size. Otherwise a version passed in the intent is checked. Otherwise the
		// device is asked for its version, and deviceInfoListener starts the check when the reply
		// comes.
		firmwarePath = SettingsHelper.getUpgradePkgPath(this);
		String firmwareSize = SettingsHelper.getFirmwareSize(this, FirmwareVersionHelper.typeOf(AppConfig.deviceName));
		String newVersion = SettingsHelper.getRemotePkgVersion(this);
		if (!TextUtils.isEmpty(firmwarePath) && new File(firmwarePath).exists()) {
			showCheckResult(true, newVersion, firmwareSize, firmwarePath);
		} else {
			firmwareVersion = getIntent().getStringExtra("FIRMWARE_VERSION");
			if(!TextUtils.isEmpty(firmwareVersion)){
				versionText.setText("版本检测中……");
				infoText.setText("");
				FirmwareVersionHelper.checkVersion(this, firmwareVersion, checkListener);
			} else {
				requestDeviceInfo(this, DeviceInfo.APPLICATION_VERSION);
			}
		}
	}

	/**
	 * 发送升级过程中确认信息
	 */
	private void confirmCommit() {
		// confirming stays true until COMPLETE, an abort or a failure clears it. If it is still set after
		// timeout (60000 ms), the upgrade is treated as failed and aborted.
		confirming = true;
		showLoading(this, "固件升级确认……", false, false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (confirming) {
					//超时仍未完成升级确认，判定升级失败
					FirmwareUpgradeActivity.this.hideLoading(false);
					FirmwareUpgradeActivity.this.showTip("固件升级失败", false);
					startButton.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					cancelTransfer(false);
					UpgradeLog.upgrading = false;
					UpgradeStateManager.getInstance(FirmwareUpgradeActivity.this).setUpgrading(false);
					reportResult("failed");
				}
			}
		}, timeout);
		UpgradeLog.log("发送确认升级命令=================");
		// The commit command is sent only after its timeout is armed, so a commit that never
		// completes is still caught.
		sendUpgradeConfirmation(UpgradeConfirmation.COMMIT, ConfirmationOption.CONFIRM);
	}

	/**
	 * 发送升级时命令
	 * 
	 * @param confirmationType
	 *            .
	 * @param confirmOption
	 *            .
	 */
	public void sendUpgradeConfirmation(UpgradeConfirmation confirmationType,
			ConfirmationOption confirmOption) {
		// Every confirmation uses the same callback, whose onResult hides the loading dialog.
		ConfirmationRequest command = new ConfirmationRequest(confirmationType,
				confirmOption,
				createCallback(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR));
		RequestManager sender = EventBus.getRequestManager();
		UpgradeLog.log("发送升级过程命令=== CONFIRMATION:" + confirmationType + "    OPTION:"
						+ confirmOption);
		sender.execute(
				this,
				command);
	}

	// 发送信息，硬件信息
	public void requestDeviceInfo(Context context, DeviceInfo arg) {

		DeviceInfoRequest command = new DeviceInfoRequest(arg);
		EventBus.getRequestManager()
				.execute(context, command);
	}

	/**
	 * 无需升级时统计点击次数，500毫秒内连续点击7次后解锁升级
	 */
	private synchronized void countUnlockClicks() {
		// A new series starts when no series is counting. Each click restarts the 500 ms timer,
		// and that timer ends the series, so every click must follow the previous one within 500
		// ms. Example: seven taps 400 ms apart unlock; a 600 ms gap starts the count again at 1.
		if (!counting) {
			counting = true;
			clickCount = 0;
		}
		clickCount++;
		restartClickTimer();
		// The seventh click stops the timer, sets unlocked and turns the button orange, so the
		// next tap takes the upgrade branch of startUpgrade. The first click of a series only
		// shows the "already latest" tip.
		if (clickCount == 7) {
			// 解锁
			cancelTimer();
			counting = false;
			unlocked = true;
			if (startButton != null) {
				startButton.setBackgroundResource(R.drawable.shape_bg_orange_round);
			}
		} else if (clickCount == 1) {
			showTip("已是最新版本", true);
		}
	}


	/**
	 * 需要升级时，发送升级指令
	 */
	private void confirmTransferComplete() {
		showLoading(this, "设备升级中……", false, false);
		communicationStarted = true;//标识通信开始并确定升级软件升级
		waitingCommit = true;//超时前未收到确认则判定升级失败
		// This timeout is cleared at the COMMIT confirmation in onProgress, or by an abort or
		// failure; otherwise the upgrade fails after 60000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (waitingCommit) {
					FirmwareUpgradeActivity.this.hideLoading(false);
					FirmwareUpgradeActivity.this.showTip("固件升级失败，通信超时", false);
					startButton.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					cancelTransfer(false);
					UpgradeLog.upgrading = false;
					UpgradeStateManager.getInstance(FirmwareUpgradeActivity.this).setUpgrading(false);
					reportResult("failed");
				}
			}
		}, timeout);
		UpgradeLog.log("确认传送完成命令=================");
		// INTERACTIVE_COMMIT lets the device come back with a commit confirmation, which
		// onProgress answers through confirmCommit.
		sendUpgradeConfirmation(UpgradeConfirmation.TRANSFER_COMPLETE,
				ConfirmationOption.INTERACTIVE_COMMIT);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_start:
			//发送开始升级命令
			startUpgrade();
		default:
			break;
		}
	}

	/**
	 * 修改控件显示值
	 * 
	 * @param button_visiable
	 *            开始升级按钮显示标识
	 * @param value_visiable
	 *            进度百分比
	 * @param progress_visiable
	 *            进度条显示标识
	 */
	private void setViewVisibility(final int button_visiable, final int value_visiable,
			final int progress_visiable) {
		// The updates are posted to the UI thread so that callers on any thread can use this
		// method. Exceptions are caught so that a failed view update cannot crash the upgrade
		// flow.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					startButton.setVisibility(button_visiable);
					progressText.setVisibility(value_visiable);
					progressBar.setVisibility(progress_visiable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The flag is static, so it is shared by every instance. startUpgrade resets it, and only the
	 * first result after that reset is reported.
	 */
	private static boolean reported = false;

	/**
	 * 发送应用统计日志
	 */
	private void reportResult(String key) {
		if (!reported) {
			reported = true;
			// Integer division truncates the time. Example: a result 95400 ms after startTime
			// gives "95s".
			long l = (System.currentTimeMillis() - startTime) / 1000;
			String timeDesu = l + "s";
			ReportData entry = new ReportData("2001",
					timeDesu);
			ReportAction.report(
					BleApplication.getInstance(), entry, key);
		}
	}

	private void restartClickTimer() {
		// The previous timer is cancelled first, so only the latest click's 500 ms window can end
		// the series.
		cancelTimer();
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				counting = false;
			}
		};
		timer.schedule(timerTask, 500);
	}

	/**
	 * Both references are nulled so that the next call can tell nothing is scheduled.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * 网络请求结果
	 * 
	 * @param checkResult
	 *            请求结果
	 * @param newVersion
	 *            .
	 * @param fileSize
	 *            .
	 * @param firmwarePath
	 *            .
	 */
	private void showCheckResult(final boolean checkResult, final String newVersion,
			final String fileSize, final String firmwarePath) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The success branch has two outcomes. An empty path means the device is up to
				// date: its parsed version is shown and the button is hidden. A path means a
				// package exists: the button is shown and colored by the version comparison.
				if (checkResult) {
					// The size is read back from the settings, not from the fileSize argument;
					// fileSize is used only in the failure branch.
					infoText.setText(SettingsHelper.getFirmwareSize(FirmwareUpgradeActivity.this, FirmwareVersionHelper.typeOf(AppConfig.deviceName)));
					if (TextUtils.isEmpty(firmwarePath)) {
						String remoteVerison = VersionParser.parseVersion(firmwareVersion);
						versionText.setText(remoteVerison + "(已是最新版本)");
						startButton.setVisibility(View.GONE);
					} else {
						versionText.setText(newVersion);
						startButton.setVisibility(View.VISIBLE);
						String remoteVerison = SettingsHelper
								.getRemotePkgVersion(FirmwareUpgradeActivity.this);
						String currentVerison = VersionParser.parseVersion(AppConfig.deviceName);
						// The grey button stays clickable; when needUpgrade is false, its taps go
						// to the unlock-click counter instead.
						needUpgrade = AppSignatureChecker.isNewerVersion(
								currentVerison, remoteVerison);
						if (needUpgrade) {
							startButton.setBackgroundResource(R.drawable.shape_bg_orange_round);
						} else {
							startButton.setBackgroundResource(R.drawable.shape_bg_grey_round);
						}
					}

				} else {
					// Net work Error
					versionText.setText("Net work Error");
					infoText.setText(fileSize);
					startButton.setVisibility(View.GONE);
				}
			}
		});
	}

	private void startUpgrade() {
		// The package file is checked before anything starts. If it is missing, the upgrading flag
		// is cleared again and nothing else changes.
		if (needUpgrade || unlocked) {
			UpgradeLog.upgrading = true;
			File file = TextUtils.isEmpty(firmwarePath) ? null : new File(firmwarePath);
			boolean exists = file != null && file.exists();
			if (!exists) {
				Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
				UpgradeLog.log("update_file_not_exist===");
				UpgradeLog.upgrading =false;
				return;
			}
			UpgradeLog.log("update_file_size===" + file.length());
			Uri uri = Uri.fromFile(file);
			// startTime and reported are reset so the statistics entry measures and reports this
			// run only.
			startTime = System.currentTimeMillis();
			reported = false;
			UpgradeLauncher.startUpgrade(this, uri, true);
			// These flags are cleared so that the timeouts of this run are not resolved by values
			// left over from an earlier run.
			transferFinished = false;
			communicationStarted = false;
			setViewVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
			progressBar.setProgress(0.0F);
			transferring = true;
			UpgradeStateManager.getInstance(this).setUpgrading(true);
		} else {
			countUnlockClicks();
		}
	}

	private void cancelTransfer(boolean showProgress) {
		if (showProgress) {
			showLoading(this, "取消中……", false, false);
		}
		// The transfer is stopped by reinitializing the upgrade manager. Every caller in this
		// class passes false, so no "cancelling" dialog is shown.
		UpgradeLauncher.initUpgradeManager(this);
	}

	/**
	 * Only onResult has an effect: it hides the loading dialog. Progress and error callbacks are
	 * ignored.
	 */
	private TaskCallback<Void, Void, Void> createCallback(final UpgradeErrorStatus error) {
		return new TaskCallback<Void, Void, Void>() {
			@Override
			public void onProgress(Void arg0) {
			}

			@Override
			public void onResult(Void result) {
				hideLoading(true);

			}

			@Override
			public void onError(Void arg0) {
			}
		};
	}

}
