/*
 * Shows one text line and keeps the screen awake while this activity is visible. A handler on the
 * main looper rewrites that line from a message, using arg1 as the frame count and arg2 as the
 * total length.
 */
package com.sd.quantum.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LogsActivity extends AppCompatActivity {
    public TextView infoText;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            infoText.setText("帧数：" + msg.arg1 + "   总长：" + msg.arg2);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        infoText = (TextView) findViewById(R.id.txt);
        infoText.setKeepScreenOn(true);
    }



}
