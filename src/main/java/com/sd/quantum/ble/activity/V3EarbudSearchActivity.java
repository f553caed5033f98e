/*
 * Lets the user start repeating search commands to the connected earbud and stop them. A button
 * tap goes through a confirm dialog to startPolling, which starts one or both single-thread
 * scheduled executors. Each executor sends command 1 or 2 to the current device every 1000 ms, but
 * only while that device's state is STARTED. pollLock guards the executor fields and started
 * flags. stopPolling shuts both executors down and runs from the stop button and from onPause;
 * onResume then clears the flags so polling can start again.
 */
package com.sd.quantum.ble.activity;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.sd.quantum.ble.R;

import unnamed.ConfirmDialog;
import unnamed.DeviceManager;
import unnamed.EarbudController;
import unnamed.RecordingState;

public class V3EarbudSearchActivity extends BaseActivity {

    /**
     * Each executor stays null until its polling starts, and is set back to null by stopPolling.
     */
    public ScheduledExecutorService secondExecutor = null;
    public ScheduledExecutorService firstExecutor = null;
    public Runnable secondTask = null;
    public Runnable firstTask = null;
    public final Object pollLock = new Object();
    /**
     * Set under pollLock once the matching executor is scheduled; it makes further start requests
     * no-ops until stopPolling clears it.
     */
    public boolean secondStarted = false;
    public boolean firstStarted = false;

    private void pollFirst(){sendCommand(1);}

    private void pollSecond(){sendCommand(2);}

    /**
     * Polling starts only after the user confirms; any exception thrown while starting is
     * swallowed, so a failed start leaves no message.
     */
    public final void confirmCommand(int command){
        ConfirmDialog.showConfirmDialog(this, getString(R.string.earbudConfirm), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    startPolling(command);
                }catch (Exception ignored){}
            }
        });
    }

    /**
     * When there is no current device, or its state is not STARTED, nothing is sent for that tick.
     * The executor keeps running, so a later tick sends once the state becomes STARTED.
     */
    public final void sendCommand(int command){
        EarbudController device = DeviceManager.getInstance().getCurrentDevice();
        if (device != null){
            if(device.getState() == RecordingState.STARTED) {
                device.sendSearchCommand(command);
            }
        }
    }

    //1、2 分别开启对应的轮询，其他值同时开启两路
    public final void startPolling(int command){
        if (command == 1){
            startFirstPolling();
        } else if (command == 2) {
            startSecondPolling();
        } else {
            startFirstPolling();
            startSecondPolling();
        }
    }

    public final void startFirstPolling(){
        synchronized (pollLock) {
            try {
                // Repeated taps while polling runs return here, so a second executor is never
                // stacked on the first.
                if(firstStarted) return;
                if (firstExecutor != null) {
                    firstExecutor.shutdownNow();
                    firstExecutor = null;
                }
                firstTask = ()-> pollFirst();
                firstExecutor = Executors.newSingleThreadScheduledExecutor();
                // The initial delay is 0, so the first command goes out at once and then once a
                // second. With scheduleAtFixedRate, an exception escaping a run cancels all later
                // runs of that task.
                firstExecutor.scheduleAtFixedRate(firstTask, 0, 1000, TimeUnit.MILLISECONDS);
                firstStarted = true;
            } catch (Exception ignored) {
            }
        }
    }

    public final void startSecondPolling(){
        synchronized (pollLock) {
            try {
                if(secondStarted) return;
                if (secondExecutor != null) {
                    secondExecutor.shutdownNow();
                    secondExecutor = null;
                }
                secondTask = () -> pollSecond();
                secondExecutor = Executors.newSingleThreadScheduledExecutor();
                secondExecutor.scheduleAtFixedRate(secondTask, 0, 1000, TimeUnit.MILLISECONDS);
                secondStarted = true;
            } catch (Exception ignored) {
            }
        }
    }

    public final void stopPolling(){
        synchronized (pollLock) {
            // The message is shown on every call, including the one made from onPause.
            showMessage(getString(R.string.earbudError01), false);
            try {
                if (secondExecutor != null) {
                    secondExecutor.shutdownNow();
                    secondExecutor = null;
                }
            }catch (Exception ignored){}
            try {
                if (firstExecutor != null) {
                    firstExecutor.shutdownNow();
                    firstExecutor = null;
                }
            }catch (Exception ignored){}
            firstStarted = false;
            secondStarted = false;
        }
    }

    //初始化页面元素
    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_v3_earbud);
        TextView tip = (TextView) findViewById(R.id.v3_earbud_tip);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.v3_earbud_first).setOnClickListener(this);
        findViewById(R.id.v3_earbud_second).setOnClickListener(this);
        findViewById(R.id.v3_earbud_both).setOnClickListener(this);
        findViewById(R.id.v3_earbud_stop).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause has already stopped both executors through stopPolling, so only the flags need
        // resetting here.
        secondStarted = false;
        firstStarted = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.v3_earbud_first:
                confirmCommand(1);
                break;
            case R.id.v3_earbud_second:
                confirmCommand(2);
                break;
            case R.id.v3_earbud_both:
                confirmCommand(0);
                break;
            case R.id.v3_earbud_stop:
                stopPolling();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
