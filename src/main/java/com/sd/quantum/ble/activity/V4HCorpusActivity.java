/*
 * Inflates the disc layout after the base activity's initView setup, adding nothing else.
 */
package com.sd.quantum.ble.activity;

import com.sd.quantum.ble.R;

/**
 * 语料包界面
 */
public class V4HCorpusActivity extends BaseActivity {


    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.disc);
    }
}
