/*
 * Builds its form in code. When the button is pressed, it trims the typed number, shows a progress
 * dialog and calls EoyNoChecker. The result comes back through runOnUiThread to showResult, which
 * hides the progress and shows one of three messages.
 */
package com.sd.quantum.ble.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.ble.modelv5.eoy.EoyNoCheckResp;

import unnamed.AppConstants;
import unnamed.EoyNoChecker;
import unnamed.LocaleUtils;

/**
 * Checks an AI earbud (EOY) number with the server: the user types the number printed on the
 * device, and the screen shows whether the server accepts it.
 */
public class V5EoyNumberActivity extends BaseActivity {

    public EditText numberInput;
    public TextView checkButton;
    public TextView resultView;
    /**
     * Read once in initViews; every text on this screen picks its language from it.
     */
    public boolean english;

    @Override
    public void initViews() {
        // The base chain runs first, and the content view built here then replaces any view it
        // set.
        super.initViews();
        english = LocaleUtils.isEnglish(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        numberInput = new EditText(this);
        // Digits only, so the number keyboard is offered.
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberInput.setHint(english ? "Earbud number" : "请输入耳机编号");
        checkButton = new TextView(this);
        checkButton.setText(english ? "Check" : "校验");
        checkButton.setOnClickListener(this);
        resultView = new TextView(this);
        root.addView(numberInput);
        root.addView(checkButton);
        root.addView(resultView);
        setContentView(root);
    }

    @Override
    public void onOtherClick(View v, int id) {
        // Compared by reference because the button is built in code without an id, so its getId()
        // is View.NO_ID.
        if (v == checkButton) {
            checkNumber();
        }
    }

    public final void checkNumber() {
        String number = numberInput.getText().toString().trim();
        // An empty entry, or one of spaces only, stops here before the server is contacted.
        if (TextUtils.isEmpty(number)) {
            showMessage(english ? "Please enter the number" : "请输入耳机编号", false);
            return;
        }
        // Not cancelable, and shown directly because a click runs on the UI thread.
        startActivityWithRecord(this, AppConstants.LOADING, false, false);
        // The checker may answer on another thread, so showResult is posted to the UI thread.
        EoyNoChecker.check(number, result -> runOnUiThread(() -> showResult(result)));
    }

    public final void showResult(EoyNoCheckResp result) {
        resetLastActivity(false);
        // Valid only when the code is "200" and the data says it is valid. A 200 reply with null
        // or invalid data shows "not valid". Any other reply shows its code and message, and a
        // null result shows the default error.
        boolean valid = result != null && "200".equals(result.getCode())
                && result.getData() != null && result.getData().isValid();
        if (valid) {
            resultView.setText(english ? "The number is valid" : "编号有效");
        } else if (result != null && "200".equals(result.getCode())) {
            resultView.setText(english ? "The number is not valid" : "编号无效");
        } else {
            resultView.setText(result == null ? AppConstants.DEFAULT_ERROR_MESSAGE : result.getCode() + " " + result.getMsg());
        }
    }
}
