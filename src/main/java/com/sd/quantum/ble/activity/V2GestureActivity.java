package com.sd.quantum.ble.activity;

/**
 * The earbud's gesture screen that EarbudInfoActivity opens. The first commit has no file of it,
 * and nothing in the tree (no layout, string or earbud command) says what it shows or sends, so it
 * is an empty screen.
 */
public class V2GestureActivity extends BaseActivity {
}
