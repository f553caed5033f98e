/*
 * Shows the earbud connection screen: initViews inflates activity_earbud_connect after the base
 * setup, and onCreate only defers to BaseActivity. The constructor builds scan callback objects
 * whose methods have empty bodies, so no scan result changes any state in this activity.
 */
package com.sd.quantum.ble.activity;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;

import com.sd.quantum.ble.R;

import java.util.List;

import unnamed.NoOpScanCallback;

public class EarbudConnectActivity extends BaseActivity {
    public EarbudConnectActivity() {
        new NoOpScanCallback() {
            @Override
            public void onDevicesFound(List<ScanResult> list) {

            }
        };
        new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {

            }
        };
        new NoOpScanCallback() {
            @Override
            public void onDevicesFound(List<ScanResult> list) {

            }
        };
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_earbud_connect);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
