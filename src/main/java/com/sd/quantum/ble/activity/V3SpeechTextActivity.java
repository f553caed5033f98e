/*
 * Runs one speech-to-text recording session: it records through SpeechRecordServiceV3, shows the
 * live transcript, saves the result as a LocalSpeechText record, and then offers playback with
 * chunk highlighting, summary, share, copy and delete. initViews posts prepareRecording after 300
 * ms, which checks the network before startRecording starts the service and a 100 ms timer. The
 * timer thread advances elapsedMillis and saves the pool's JSON into the temp record.
 * stopRecording stops the service and timer, then saves the record on Scheduler 200 ms later. The
 * flags recording, playing and hasRecord are shared by the click handlers, the message handler and
 * updateControls, and together they decide which controls are shown.
 */
package com.sd.quantum.ble.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.service.SpeechRecordServiceV3;
import com.sd.quantum.ble.stt.model.QSTextItem;
import com.sd.quantum.ble.stt.model.QSpeechTextPool;
import com.sd.quantum.ble.stt.model.SpeechTxtJson;
import com.sd.quantum.ble.stt.model.TextChunk;
import com.sd.quantum.ble.table.LocalSpeechTemp;
import com.sd.quantum.ble.table.LocalSpeechText;
import com.sd.quantum.ble.widget.V5WaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AudioPlayer;
import unnamed.ChunkParser;
import unnamed.ClipboardUtil;
import unnamed.ColorClickSpan;
import unnamed.ConfirmDialog;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.TextItemListener;
import unnamed.LogHelper;
import unnamed.FileUtils;
import unnamed.RecordFlags;
import unnamed.Scheduler;
import unnamed.SettingsHelper;
import unnamed.NetworkUtils;
import unnamed.ShareUtils;
import unnamed.SpeechCallback;
import unnamed.SpeechClient;
import unnamed.SpeechRecorder;
import unnamed.SpeechTextFiles;
import unnamed.StoragePaths;
import unnamed.SummaryHelper;
import unnamed.TextListener;
import unnamed.TimeFormatter;
import unnamed.TranscriptWriter;

public class V3SpeechTextActivity extends BaseActivity {
	public String   filePath = "";
	public boolean  recording = false;
	public boolean  playing = false;
	public String   startText = "开始";
	public String   finishText = "完成";
	/**
	 * Advanced by 100 on the timer thread at each tick, so 3 s of recording gives 30 ticks and
	 * 3000; it is saved as the duration and reset to 0 after the record is saved.
	 */
	public int      elapsedMillis = 0;
	public V5WaveView waveView;
	public String   wavFileName = "";
	public String   createTime = "";
	/**
	 * Set true only after stopRecording has saved a record and false by clearRecord; together with
	 * recording it chooses between the record button and the play, summary and copy buttons.
	 */
	public boolean  hasRecord = false;
	public boolean  clickEnabled = true;
			
	private void enableClick() {
		clickEnabled = true;
	}
	@Override
	public void onClick(View v) {
		// Debounce: each accepted click blocks all clicks for 1000 ms, and clicks in that window
		// are dropped rather than queued.
		if (!clickEnabled) {
			return;
		}
		clickEnabled = false;
		Scheduler.scheduleDelayed(1000, this::enableClick);
		int id = v.getId();
		switch (id) {
			case R.id.v3_speech_text_record_button:
				// The record button toggles between stopping (and saving) and starting a
				// recording.
				if (recording) {
					stopRecording(true);
				}
				else {
					prepareRecording();
				}
				break;
			case R.id.v3_speech_text_reset:
				resetDisplay();
				break;
			case R.id.v3_speech_text_play_button:
				togglePlayback();
				break;
			case R.id.v3_speech_text_clear:
				confirmClear();
				break;
			case R.id.v3_speech_text_summary:
				summarizeText();
				break;
			case R.id.v3_speech_text_share:
				shareRecord();
				break;
			case R.id.v3_speech_text_exit:
				exitLater();
				break;
			case R.id.v3_speech_text_copy_text:
				copyText();
				break;
			case R.id.v3_speech_text_back:
				handleBack();
				break;
			case R.id.v3_speech_text_stt_close:
				stopSpeechService();
				break;
		}
	}
	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.v3_speech_text_layout);
		transcriptView = (TextView) findViewById(R.id.v3_speech_text_transcript);
		playButton = ((TextView)findViewById(R.id.v3_speech_text_play_button)); // Play/Stop button
		summaryButton = ((TextView)findViewById(R.id.v3_speech_text_summary));
		copyButton = ((TextView)findViewById(R.id.v3_speech_text_copy_text));
		loadingView = findViewById(R.id.v3_speech_text_loading_panel);
			waveView = ((V5WaveView)findViewById(R.id.v3_speech_text_wave_view));
			waveView.setKeepScreenOn(true);
		footerView = findViewById(R.id.v3_speech_text_record_panel);
			fileNameView = ((TextView)findViewById(R.id.v3_speech_text_file_name));
			timeView = ((TextView)findViewById(R.id.v3_speech_text_time_display));
			recordLabel = ((TextView)findViewById(R.id.v3_speech_text_record_label)); // Start/Finish label
			recordButton = findViewById(R.id.v3_speech_text_record_button);
			
		findViewById(R.id.v3_speech_text_back).setOnClickListener(this);
		findViewById(R.id.v3_speech_text_clear).setOnClickListener(this);
		findViewById(R.id.v3_speech_text_exit).setOnClickListener(this);
		findViewById(R.id.v3_speech_text_share).setOnClickListener(this);
		findViewById(R.id.v3_speech_text_reset).setOnClickListener(this);
		findViewById(R.id.v3_speech_text_stt_close).setOnClickListener(this);
		copyButton.setOnClickListener(this);
			
		recordingTip = getString(R.string.v402_record_tip_finish_record);
		playText = getString(R.string.v3_record_summary_play);
		stopText = getString(R.string.v402_speech_text_stop);
		playButton.setText(playText);
		playButton.setOnClickListener(this);
		summaryButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		
		// initVolume runs before recording starts, so that stopRecording can restore the volume it
		// saves.
		loadLabels();
		initVolume();
		// Start recording 300ms later
		uiHandler.postDelayed(this::prepareRecording, 300);
	}

	/**
	 * Stops any running session without saving, deletes the current record without leaving the
	 * screen, and then starts a fresh recording.
	 */
	private void restartRecording() {
		if (recording) {
			recording = false;
			SpeechRecordServiceV3.stopRecording();
			stopTimer();
		}
		clearRecord(false);
		prepareRecording();
	}
	
	public final void loadLabels() {
		startText = getString(R.string.v402_speech_text_start);
		finishText = getString(R.string.v402_speech_text_finish);
		getString(R.string.v3_speech_summary_play);
		getString(R.string.v3_speech_summary_stop);
	}

	public final void exitLater() {
		new Handler().postDelayed(this::closeActivity, 500);
	}
	/**
	 * uiStopped keeps MSG_PLAYER_FINISHED from rebuilding the text just cleared; the restart waits
	 * 500 ms when a player must stop first, and 100 ms otherwise.
	 */
	public final void resetDisplay() {
		uiStopped = true;
		transcriptView.setText("");
		timeView.setText("00:00");
		int msWaitForStopPlayer = 100;
		if (playing) {
			AudioPlayer.stop();
			msWaitForStopPlayer = 500;
		}
		new Handler().postDelayed(this::restartRecording, msWaitForStopPlayer);
	}
	/**
	 * Deletes both the wav file and the database row of the saved record; with needExit it shows a
	 * tip and goes back after 700 ms, which onBackPressed allows only when not recording.
	 */
	public final void clearRecord(boolean needExit) {
		transcriptView.setText("");
		timeView.setText("00:00");
		if (playing) {
			uiStopped = true;
			AudioPlayer.stop();
		}
		if (currentRecord != null) {
			FileUtils.deleteFile(currentRecord.getPath());
			currentRecord.delete();
		}
		hasRecord = false;
		if (needExit) {
			showTip(AppConstants.str_rec_clear_finished, false);
		}
		currentRecord = null;
		refreshControls();
		if (needExit) {
			uiHandler.postDelayed(this::goBack, 700);
		}
	}
	private void goBack() {
		onBackPressed();
	}
	public final void handleBack() {
		// While recording, back only shows a tip, so the session has to be finished first.
		if (recording) {
			showTip(recordingTip, false);
		}
		else {
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		// Back is ignored while recording.
		if (!recording) {
			super.onBackPressed();
		}
	}
	/**
	 * Codes arrive as msgId from AudioPlayer through playerListener; any other what value is
	 * ignored by the handler.
	 */
	private static final int MSG_PLAYER_STARTED = 1;
	private static final int MSG_PLAYER_FINISHED = 2;
	private static final int MSG_HIGHLIGHT_TXT = 3;
	private static final int MSG_TOAST = 5;
	/**
	 * Every message is handled on the main looper, so playback events from AudioPlayer can
	 * update views. For MSG_HIGHLIGHT_TXT the playback position in milliseconds comes in arg1.
	 */
	public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PLAYER_STARTED:
					playing = true;
					playButton.setText(stopText);
					waveView.startAnimation();
					break;
				case MSG_PLAYER_FINISHED:
					playing = false;
					playButton.setText(playText);
					waveView.restartAnimation();
					// After resetDisplay or clearRecord set uiStopped, the cleared text is not
					// rebuilt when playback ends.
					if (!uiStopped) {
						rebuildText();
					}
					break;
				case MSG_HIGHLIGHT_TXT:
					highlightChunk(msg.arg1);
					break;
				case MSG_TOAST:
					showTip((String)msg.obj, false);
					break;
			}
		}
	};
	
	public final void stopSpeechService() {
		SpeechClient.stopTransfer();
	}
	
	public boolean uiStopped = false;
	/**
	 * Concatenates the chunk texts in list order, so chunks "ab" and "cde" give "abcde" and a
	 * textLength of 5, which highlightChunk uses as the end of its trailing span.
	 */
	public final void rebuildText() {
		String txt = "";
		for (int i=0; i<textChunks.size(); i++) {
			TextChunk chunk = textChunks.get(i);
			txt += chunk.getTxt();
		}
		textLength = txt.length();
		spannableText = new SpannableStringBuilder(txt);
		transcriptView.setText(spannableText);
		// Set TextChunk spans, with click listener
		applySpans();
	}
	public final void refreshControls() {
		// Posted with runOnUiThread because the method is also called from the Scheduler callback
		// in stopRecording.
		runOnUiThread(this::updateControls);
	}
	public AudioPlayer.PlaybackListener playerListener = new AudioPlayer.PlaybackListener() {
		@Override
		public void onState(int msgId, int obj, int milliseconds) {
			// obj becomes the message's arg1 and milliseconds becomes arg2; highlightChunk is
			// given arg1.
			Message.obtain(uiHandler, msgId, obj, milliseconds).sendToTarget();
		}
	};
	// Highlight current TextChunk, using blue color
	public final void highlightChunk(int time) {
		if (timeView != null) {
			timeView.setText(TimeFormatter.formatDuration(time));
		}
		int st = 0;
		for (int i=0; i<textChunks.size(); i++) {
			TextChunk chunk = textChunks.get(i);
			String txt = chunk.getTxt();
			int cLen = txt == null ? 0 : txt.length();
			if (time > chunk.getEt() || time < chunk.getSt()) {
				st += cLen;
				continue;
			}
			// Modify the spanned text
			int ed = st + cLen;
			// In this one, the text is blue
			
			spannableText.setSpan(blackSpan, 0, st, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableText.setSpan(blueSpan, st, ed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			spannableText.setSpan(blackSpan, ed, textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			transcriptView.setText(spannableText);
			break;
		}
	}
	/**
	 * One instance of each span is reused by every highlight call; setSpan on an instance already
	 * attached moves it instead of adding a copy.
	 */
	public ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
	public ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
	public List<TextChunk> textChunks = new ArrayList<>();
	public final void loadChunks() {
		// The chunks are parsed from filePath, the wav path set when the record was saved.
		textChunks = ChunkParser.parseFile(filePath);
		rebuildText(); // Build colored text for playback
	}
	public int textLength = 0;
	public SpannableStringBuilder spannableText; 
	public ColorClickSpan.ClickListener spanClickListener = new ColorClickSpan.ClickListener() {
		@Override
		public void onSpanClicked() {
		}
	};
	
	/**
	 * Gives each chunk its own ColorClickSpan over consecutive ranges; LinkMovementMethod is
	 * needed for the TextView to pass taps to clickable spans.
	 */
	public final void applySpans() {
		int offset = 0;
		for(int i=0; i<textChunks.size(); i++) {
			TextChunk chunk = textChunks.get(i);
			String txt = chunk.getTxt();
			int endPos = offset + ( txt == null? 0 : txt.length());
			ColorClickSpan span = new ColorClickSpan(this, Color.BLACK, spanClickListener);
			spannableText.setSpan(span, offset, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			offset = endPos;
		}
		transcriptView.setText(spannableText);
		transcriptView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	public final void startPlayback() {
		// Guarded so a second start is not issued while the player reports playing.
		if (!playing) {
			AudioPlayer.play(this, filePath, playerListener);
		}
	}
	// Stop ongoing playback, play current record
	public final void togglePlayback() {
		if (!playing) {
			// Before playback, load the text chunks
			loadChunks();
			// Chunks are reloaded before each playback, so highlighting follows the file at
			// filePath.
			startPlayback();
		} else {
			AudioPlayer.stop();
		}
	}
	
	public final void shareRecord() {
		// Sharing needs a saved record; until one exists, filePath still holds its initial empty
		// string.
		if (currentRecord != null && filePath != null) {
			ShareUtils.shareVoiceFile(this, filePath, "", null);
		}
	}

	// Ask for confirmation, then delete the current record
	public final void confirmClear() {
		// On confirm, onRecordStopped calls clearRecord(true), which deletes the record and leaves
		// the screen.
		ConfirmDialog.showConfirmDialog(this, AppConstants.str_rec_clear_confirm, this::onRecordStopped);
	}
	
	/**
	 * Does nothing while recording or before a record exists, and shows a tip when the transcript
	 * is empty. The summary callback stores summary type 1, the text and the update time on the
	 * current record.
	 */
	public final void summarizeText() {
		if (recording) {
			return;
		}
		if (currentRecord == null) {
			return;
		}
		String txtSummary = currentRecord.getStt_text();
		if(TextUtils.isEmpty(txtSummary)) {
			try {
				showTip(getString(R.string.v3_record_has_nothing_to_summary), false);
			} catch (Exception e) {}
			return;
		}
		SummaryHelper.summarize(this, null, txtSummary, currentRecord.getSummary_text(), new SummaryHelper.Callback() {
			@Override
			public void onSummary(String summary) {
				try {
					if (currentRecord != null) {
						currentRecord.setSummary_type(1)
							.setSummary_text(summary)
							.setUpdate_time(TimeFormatter.now())
							.save();
					}
				} catch (Exception e) {
					LogHelper.logError("总结完成保存异常");
					LogHelper.logError(e);
				}
			}
		});
	}
	private void updateControls() {
		// Update top row
		recordLabel.setText(recording ? finishText : startText);

		// The three result buttons show only when a record exists and no recording runs; the
		// record button shows in exactly the opposite case.
		playButton.setVisibility(hasRecord && !recording ? View.VISIBLE:View.GONE);
		summaryButton.setVisibility(hasRecord && !recording ? View.VISIBLE:View.GONE);
		copyButton.setVisibility(hasRecord && !recording ? View.VISIBLE:View.GONE);
		recordButton.setVisibility(!(hasRecord && !recording) ? View.VISIBLE:View.GONE);

		if (recording) {
			waveView.startAnimation();
		}
		else {
			waveView.restartAnimation();
		}
		// With no record and no recording, the transcript and time are cleared, as after a
		// deletion.
		if (!recording) {
			// If record exists, show the footer
			if (hasRecord) {
				footerView.setVisibility(View.VISIBLE);
			}
			else {
				transcriptView.setText("");
				timeView.setText("00:00");
			}
		}
	}
	
	public final void startRecording() {
		// The persisted flag stays true until stopRecording writes false, and the text pool is
		// emptied so the new transcript starts blank.
		SettingsHelper.putValue(this, RecordFlags.KEY, true);
		QSpeechTextPool.reset(); // 重置文本池
		String shortFileName = SpeechRecorder.newFileBase();
		wavFileName = shortFileName + ".wav";
		createTime = TimeFormatter.now();
		fileNameView.setText(shortFileName);
		footerView.setVisibility(View.GONE);
		// tempListener receives the temp record that ticks save into, textListener feeds live
		// text, and stateListener drives the loading mask.
		SpeechRecordServiceV3.startPlain(this, SpeechRecorder.create(), tempListener, textListener, stateListener);
		startTimer();
		recording = true;
		refreshControls();
	}
	// Check the network, then start recording (no module file to copy: the recorder needs none)
	public final void prepareRecording() {
		// Without a network, recording does not start and only a tip is shown.
		if (!NetworkUtils.isConnected(this)) {
			showTip(AppConstants.v3_record_error_for_network, false);
			return;
		}
		startRecording();
	}
	
	public final void stopTimer() {
		// A shut-down executor cannot be scheduled again, so startTimer creates a new one each
		// time.
		timerExecutor.shutdownNow();
	}
	
	public final void startTimer() {
		elapsedMillis = 0;
		timerExecutor = Executors.newSingleThreadScheduledExecutor();
		timerExecutor.scheduleAtFixedRate(this::tickTimer, 100, 100, TimeUnit.MILLISECONDS);
	}
	
	public ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Runs on the executor thread; views are touched only through runOnUiThread, while the temp
	 * JSON is saved on this thread every 100 ms.
	 */
	private void tickTimer() {
		elapsedMillis += 100;
		String time = TimeFormatter.formatDuration(elapsedMillis);
		runOnUiThread(() -> showTime(time));
		// Save json text to temp record
		saveTempJson();
	}
	private void showTime(String time) {
		timeView.setText(time);
		// Stop automatically after five hours
		if (elapsedMillis >= 18000000) {
			stopRecording(false);
		}
	}
	public LocalSpeechText currentRecord = null;
	public String recordingTip = "音频录制中";
	public String playText = "回拨";
	public String stopText = "停止";
	public TextView   recordLabel; // Start/Finish label
	public TextView   fileNameView;
	public TextView   timeView;
	public TextView   playButton; // Play/Stop button
	public TextView   summaryButton;
	public TextView   copyButton;
	public View       recordButton;
	public TextView   transcriptView;
	public View footerView;
	
	public View loadingView; // Loading mask
	
	private void onRecordStopped() {
		clearRecord(true);
	}
	public LocalSpeechTemp tempRecord = null;
	
	/**
	 * Nothing is saved until tempListener has delivered the temp record; each save writes the
	 * whole current pool JSON and the running duration.
	 */
	public final void saveTempJson() {
		if (tempRecord == null) {
			return;
		}
		SpeechTxtJson speechTxtJson = QSpeechTextPool.getSpeechBlockJson();
		tempRecord.setTxt_json(speechTxtJson.getJson())
			.setDuration(elapsedMillis)
			.save();
	}
	public TextListener tempListener = new TextListener() {
		@Override
		public void onSpeechTemp(LocalSpeechTemp temp) {
			tempRecord = temp;
		}
	};
	public TextItemListener textListener = new TextItemListener() {
		private void showText(String text) {
			transcriptView.setText(text);
		}

		@Override
		public void onTextItem(QSTextItem item) {
			// Items that arrive after stopRecording cleared recording are dropped, so the saved
			// transcript stays as shown.
			if (recording) {
				String text = QSpeechTextPool.handleItem(item);
				runOnUiThread(() -> showText(text));
			}
		}
	};
	// Shows the loading mask while recording until the state listener reports ready
	public final SpeechCallback stateListener = new SpeechCallback() {
		private void setLoadingVisibility(int visibility) {
			loadingView.setVisibility(visibility);
		}

		@Override
		public void onStatus(boolean connected, int code, String message) {
			if (loadingView != null) {
				// The mask shows only while recording and the service reports no connection.
				int visibility = recording && !connected ? View.VISIBLE : View.GONE;
				runOnUiThread(() -> setLoadingVisibility(visibility));
			}
		}
	};
	
	/**
	 * Synchronized, and recording is cleared first, so only one of the overlapping calls (button,
	 * five-hour limit, onDestroy) goes on to save.
	 */
	public final synchronized void stopRecording(boolean finishRecording) {
		if (!recording) {
			return;
		}
		recording = false;
		loadingView.setVisibility(View.GONE);
		SettingsHelper.putValue(this, RecordFlags.KEY, false);
		String localSpeechPath = StoragePaths.WAV_DIR;
		File dir = new File(localSpeechPath); // Create if directory does not exist
		// If the directory cannot be made, no record is saved, but the service and timer are still
		// stopped.
		if (!dir.exists() && !dir.mkdirs()) {
			showTip(AppConstants.v3_record_error_for_mkdir, false);
			LogHelper.logError("保存wav生成文件夹失败");
			SpeechRecordServiceV3.stopRecording();
			stopTimer();
			return;
		}
		// The wav path is WAV_DIR directly followed by wavFileName, with no separator added here.
		String wavPath = localSpeechPath + wavFileName;
		// The temporary recording path is read before the service is stopped.
		String tempWavPath = SpeechRecorder.currentPath();
		
		SpeechRecordServiceV3.stopRecording();
		stopTimer();
		if (tempRecord != null) {
			tempRecord.delete(); // 生成结束后删除
		}
		showLoading(this, AppConstants.v403_stt_summarizing, false, false);
		// Save the record after a short delay
		Scheduler.scheduleDelayed(200, new Runnable() {
			@Override
			public void run() {
				SpeechTxtJson speechTxtJson = QSpeechTextPool.getSpeechBlockJson();
				String blockMergeJson = speechTxtJson.getJson();
				String record = speechTxtJson.getText();
				TranscriptWriter.write(tempWavPath, wavPath, blockMergeJson);
				filePath = wavPath;
				LocalSpeechText localSpeechText = new LocalSpeechText();
				// A random UUID minus its four dashes gives a 32-character hex id.
				localSpeechText.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
				localSpeechText.setTime(createTime);
				localSpeechText.setPath(filePath);
				localSpeechText.setStt_text(record);
				localSpeechText.setDuration(elapsedMillis);
				localSpeechText.setName(wavFileName);
				localSpeechText.setCreate_time(createTime);
				localSpeechText.setUpdate_time(createTime);
				localSpeechText.save();

				SpeechTextFiles.needsRefresh = true;
				// Clears the PCM directory and the text pool once the wav and the record are
				// written, ready for the next session.
				FileUtils.deleteDirectory(StoragePaths.PCM_DIR);
				currentRecord = localSpeechText;
				QSpeechTextPool.reset();
				dismissLoading(true);
				hasRecord = true;
				elapsedMillis = 0;
				showTip(AppConstants.v3_record_generate_record, true);

				runOnUiThread(() -> showText(record));
				refreshControls();
			}

			private void showText(String record) {
				try {
					transcriptView.setText(record);
				} catch (Exception e) {
					// Do nothing
				}
			}
		});
		// Restore the earbud volume if it was changed
		if (volumeChanged) {
			try {
				setVolume(savedVolume);
				AppConfig.limit = savedVolume;
			} catch (Exception e) {
				
			}
		}
	}

	// Copy text
	public final void copyText() {
		try {
			if (currentRecord != null) {
				// Copies the trimmed text the view shows, which may be live or saved text, but
				// only once a record exists; empty text is not copied.
				String previewText = transcriptView.getText().toString().trim();
				if (!TextUtils.isEmpty(previewText)) {
					ClipboardUtil.copy(this, previewText);
				}
			}
		} catch (Exception e) {
		
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the screen while recording still stops the session and saves its record.
		stopRecording(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback stops whenever the activity pauses.
		AudioPlayer.stop();
	}

	private void closeActivity() {
		finish();
	}

	public final void setVolume(int value) {
		// The earbud command is sent only when the controller is available; otherwise nothing
		// happens.
		EarbudController connection = EventBus.getQtilManager().getEarbudController();
		if (connection != null) {
			connection.sendCommandPair(value, 16);
		}
	}
	/**
	 * When AppConfig.limit is not 16, it remembers that value and sends 16 to the earbuds; the LED
	 * mode is set either way, and any exception is swallowed.
	 */
	public final void initVolume() {
		try {
			EarbudController connection = EventBus.getQtilManager().getEarbudController();
			if (connection != null) {
				int v = AppConfig.limit;
				volumeChanged = v != 16;
				if (volumeChanged) {
					savedVolume = v;
					connection.sendCommand80(16, 16, 0);
				}
				connection.setLedMode(16);
			}
		} catch (Exception e) {
		
		}
	}

	public boolean volumeChanged = false;
	public int savedVolume = 16;
	
}
