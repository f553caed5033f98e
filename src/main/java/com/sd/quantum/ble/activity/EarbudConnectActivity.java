package com.sd.quantum.ble.activity;

import android.os.Bundle;

import com.sd.quantum.ble.R;

import java.util.List;

import unnamed.ScanListCallback;
import unnamed.ScanResult;
import unnamed.ScanResultCallback;

/**
 * Screen for connecting an earbud; it only sets its layout.
 */
public class EarbudConnectActivity extends BaseActivity {
    /**
     * The three scan callbacks have empty bodies and are never kept or registered, so building
     * them has no effect.
     */
    public EarbudConnectActivity() {
        new ScanListCallback() {
            @Override
            public void onScanList(List<ScanResult> list) {

            }
        };
        new ScanResultCallback() {
            @Override
            public void onScanResult(ScanResult result) {

            }
        };
        new ScanListCallback() {
            @Override
            public void onScanList(List<ScanResult> list) {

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
