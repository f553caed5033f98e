/*
 * Screen that offers the system and custom cipher kinds, plus a command sent to the connected
 * earbud. The first two items open CipherUpdateActivity with a CIPHER_TYPE extra. The third calls
 * sendCipher, which shows a loading dialog, registers resultCallback on the earbud controller,
 * sends the setting and arms a 2 s timeout. handleResult and onReplyTimeout share the busy flag: a
 * reply sets it, so the timeout reports only when no reply has arrived yet. A reply code of 1 also
 * blanks the in-memory cipher and the stored cipher row for the current device address.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalEarbudCipher;

import org.litepal.LitePal;

import unnamed.AppMessage;
import unnamed.DeviceAddress;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.SerialCallback;

public class CipherTypeActivity extends BaseActivity {

    //点击状态
    public boolean clickEnabled = true;
    /**
     * Set to false from sending until handleResult runs, and true afterwards.
     */
    public boolean busy = false;

    /**
     * Kept in a field so the same callback instance is registered on every send.
     */
    public SerialCallback resultCallback = (code, response) -> handleResult(code, response);

    private void onReplyTimeout() {
        // If a reply came first, it already hid the dialog and showed its message, so the timeout
        // stays silent.
        if (! busy) {
            hideLoadingDialog(true);
            showMessage("等待响应超时", true);
        }
    }

    private void handleResult(int code, String msg) {

        if (1 == code) {
            //清空内存
            AppMessage.cipherContent = "";
            AppMessage.cipherUuid = "";
            //清空本地数据库中的密匙
            try {
                String macAddress = DeviceAddress.getAddress();
                // Reuses the row for this address or creates one, then blanks its content and uuid
                // instead of deleting it, so the address keeps a row with empty fields.
                LocalEarbudCipher busyCipher = LitePal.where("mac_address = ?", macAddress).findFirst(LocalEarbudCipher.class);
                if (null == busyCipher) {
                    busyCipher = new LocalEarbudCipher();
                }
                busyCipher.setCipher_content("").setCipher_uuid("").setMac_address(macAddress);
                busyCipher.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for every reply code and shows msg unchanged, whether the reply means success or
        // not.
        hideLoadingDialog(true);
        busy = true;
        showMessage(msg, true);
    }

    private void enableClick() {
        clickEnabled = true;
    }

    @Override
    public void initViews() {
        super.initViews();

        setContentView(R.layout.activity_cipher_type);

        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.cipher_system_item).setOnClickListener(this);
        findViewById(R.id.tv_send_cipher).setOnClickListener(this);
        findViewById(R.id.tv_no_send_cipher).setOnClickListener(this);
    }

    public final void sendCipher() {
        //检查蓝牙连接
        EarbudController bleDevice = EventBus.getQtilManager().getEarbudController();
        if (null == bleDevice) {
            showMessage("请检查耳机连接状态", false);
            return;
        }
        // Reset before arming the timeout so that an earlier reply does not silence this one's
        // timeout report.
        busy = false;
        showLoadingDialog(CipherTypeActivity.this, "处理中，请等待", false, false);
        // A reply that arrives after 2 s is still handled, so both the timeout message and the
        // reply's message get shown.
        new Handler().postDelayed(this::onReplyTimeout, 2000);
        bleDevice.setTextStatusListener(resultCallback);
        bleDevice.sendTextSetting(1,"A");
    }

    @Override
    public void onClick(View v) {
        // The parent handler runs even for clicks that the guard below drops.
        super.onClick(v);

        //避免重复点击
        if (!clickEnabled) {
            return;
        }
        // For 500 ms after each accepted click, including back, further taps are dropped, not
        // queued.
        clickEnabled = false;

        //延时恢复点击
        new Handler().postDelayed(this::enableClick, 500);

        switch (v.getId()) {
            case R.id.ll_back:          //返回
                onBackPressed();
                break;
            case R.id.cipher_system_item:          //系统密匙
                Intent systemCipherIntent = new Intent(CipherTypeActivity.this, CipherUpdateActivity.class);
                systemCipherIntent.putExtra("CIPHER_TYPE", "cipher_system");
                startActivity(systemCipherIntent);
                break;
            case R.id.tv_send_cipher:             //自定义密匙
                Intent customCipherIntent = new Intent(CipherTypeActivity.this, CipherUpdateActivity.class);
                customCipherIntent.putExtra("CIPHER_TYPE", "cipher_custom");
                startActivity(customCipherIntent);
                break;
            case R.id.tv_no_send_cipher:
                sendCipher();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
