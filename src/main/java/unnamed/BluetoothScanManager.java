/*
 * Runs one process-wide Bluetooth LE scan through static state and reports matching devices to a
 * listener in batches. start saves the listener and context; if Bluetooth is usable it calls
 * startScan at once, otherwise a retry task polls until it is. startScan schedules a report task,
 * then starts the scan, whose callback stores matching results in ScanResultCache. Every two
 * seconds the report task hands the cached list to the listener and clears it. stop ends the scan
 * and both executors and sets the stopped flag, which makes any later startScan do nothing until
 * start runs again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("MissingPermission")
public class BluetoothScanManager {

    public static BluetoothAdapter adapter;
    public static BluetoothLeScanner scanner;
    public static GattEventListener listener;
    public static Context context;
    public static ScheduledExecutorService restartExecutor;
    public static ScheduledExecutorService reportExecutor;
    public static boolean running;
    public static boolean stopped;

    /**
     * Polls availability; on the first success it starts the scan and shuts down its own executor,
     * so no further runs are scheduled after the current one.
     */
    public final static Runnable restartRunnable=new Runnable() {
        @Override
        public void run() {
            if (BluetoothChecks.isAvailable(getContext(), getAdapter())) {
                restartScan();
                if (getRestartExecutor() != null && !getRestartExecutor().isShutdown()) {
                    getRestartExecutor().shutdown();
                }
            }
        }
    };

    public final static Runnable reportRunnable =new Runnable() {
        @Override
        public void run() {
            // The listener is read again before the call because start can replace it from another
            // thread between the two reads.
            if (getListener() != null) {
                List<ScanResult> list = ScanResultCache.getResults();
                if (getListener() != null) {
                    getListener().onDevicesFound(list);
                }
            }
            // The cache is cleared even with no listener, so each batch holds only results from
            // the last interval.
            ScanResultCache.clear();
        }
    };

    public final static ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Each result is tried against five name patterns in this order, and the first one
            // that collects it ends the checks, so a result is stored at most once.
            if (ScanResultCache.collectByName(result, "5932362d45")) return;
            if (ScanResultCache.collectByName(result, "422d313030")) return;
            if (ScanResultCache.collectByName(result, "422d3230304342")) return;
            if (ScanResultCache.collectByName(result, "422d323030")) return;
            ScanResultCache.collectByName(result, "422d323130");
        }
    };


    /**
     * Any exception from shutdownNow is swallowed, so cleanup never throws to the caller.
     */
    public static void shutdownExecutor(ScheduledExecutorService executor) {
        try {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
            }
        } catch (Exception e) {
        }
    }

    public static void start(Context context, GattEventListener gattEventListener) {
        // The listener is replaced even if a scan is already running, so a second start only
        // redirects reports.
        BluetoothScanManager.listener =gattEventListener;
        if (running) {
            return;
        }
        running = true;
        stopped = false;
        BluetoothScanManager.context = context;
        adapter = BluetoothUtils.getAdapter(context);
        if (BluetoothChecks.isAvailable(context, adapter)) {
            ScanResultCache.clear();
            startScan();
        } else {
            restartExecutor = Executors.newSingleThreadScheduledExecutor();
            restartExecutor.scheduleAtFixedRate(restartRunnable, 1000, 2000, TimeUnit.MILLISECONDS);
        }
    }

    public static void startScan() {
        try {
            // The stopped check keeps a pending retry from restarting the scan after stop.
            if (!stopped && BluetoothChecks.isAvailable(context, adapter)) {
                // The previous report executor is shut down first, so repeated calls leave only
                // one two-second reporting schedule.
                shutdownExecutor(reportExecutor);
                ScanResultCache.clear();
                reportExecutor = Executors.newSingleThreadScheduledExecutor();
                reportExecutor.scheduleAtFixedRate(reportRunnable, 2000, 2000, TimeUnit.MILLISECONDS);

                scanner = adapter.getBluetoothLeScanner();
                ScanSettings scanSettings = new ScanSettings
                        .Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)//SCAN_MODE_LOW_LATENCY高，balance平衡
                        .build();
                // An empty filter list means every advertisement reaches scanCallback, which does
                // the name matching itself.
                scanner.startScan(new ArrayList<>(), scanSettings, scanCallback);
            }
        } catch (Exception se) {
        }
    }

    public static void stop() {
        if (scanner != null) {
            // stopScan is only called when the scan permission is held; the executors and flags
            // are reset either way.
            if (BluetoothChecks.hasScanPermission(context)) {
                scanner.stopScan(scanCallback);
            }
        }
        shutdownExecutor(restartExecutor);
        shutdownExecutor(reportExecutor);
        running = false;
        stopped = true;
    }

    public static BluetoothAdapter getAdapter() {
        return adapter;
    }

    public static GattEventListener getListener() {
        return listener;
    }

    public static Context getContext() {
        return context;
    }

    public static ScheduledExecutorService getRestartExecutor() {
        return restartExecutor;
    }

    public static void restartScan() {
        startScan();
    }


}
