/*
 * Edits one equalizer preset. The UUID passed through startEditor selects a LocalEqualizer row
 * through LitePal. When that extra is missing or matches no row, a new unsaved preset is built
 * instead, with ten zero bands, a dash-free random UUID and a default name. initViews loads the
 * preset's band string into the EqualizerView and its name into the title. onOtherClick then
 * handles delete, reset, save and rename, each reading or writing the shared localEqualizer field.
 * The first visit also shows a one-time guide overlay with a delayed animation, which touching
 * either guide view dismisses.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalEqualizer;
import com.sd.quantum.ble.widget.EqualizerView;
import com.sd.quantum.ble.widget.HandlerLottieView;

import java.util.UUID;

import org.litepal.LitePal;

import unnamed.AppConstants;
import unnamed.EqualizerUtils;
import unnamed.InputDialogHelper;
import unnamed.StringResolver;
import unnamed.SettingsHelper;
import unnamed.TimeFormatter;
import unnamed.ViewVisibilityHelper;

@SuppressLint("NonConstantResourceId")
public class V5EqCustomActivity extends BaseActivity {

    public EqualizerView equalizerView;

    public TextView nameView;
    public View guideViewB;
    public View guideViewC;
    public LocalEqualizer localEqualizer;

    /**
     * The uuid travels as the UUID_KEY extra read in initViews; passing null or an empty string
     * opens the editor on a fresh default preset.
     */
    public static void startEditor(Context context, String uuid) {
        Intent intent = new Intent(context, V5EqCustomActivity.class);
        intent.putExtra("UUID_KEY", uuid);
        context.startActivity(intent);
    }

    @Override
    public void onOtherClick(View view, int viewId) {
        // Deleting removes the stored row when there is one, then leaves the screen without
        // writing any pending slider changes.
        if (viewId == R.id.id_eq_delete) {
            if (localEqualizer != null) {
                localEqualizer.delete();
            }
            onBackPressed();

        } else if (viewId == R.id.id_eq_reset) {
            // Reset changes only the view; nothing is stored until save is pressed.
            equalizerView.setValues(EqualizerView.DEFAULT_VALUES);

        } else if (viewId == R.id.id_eq_save) {

            if (localEqualizer != null) {
                // Values are read back from the view, serialized by toEqString and stored with a
                // new update time; for a preset built by createDefaultEqualizer, this save or a
                // rename is the first time the row is written.
                localEqualizer.setUpdate_time(TimeFormatter.now())
                        .setEq_value(EqualizerUtils.toEqString(equalizerView.getValues()))
                        .save();

                String currentId = EqualizerUtils.getCurrentEqId();
                // The values are re-applied only when this preset is the currently selected one.
                // They are re-parsed from the string just stored, so what gets applied matches
                // what was saved.
                if (currentId !=null && currentId.equals(localEqualizer.getUuid())){
                    EqualizerUtils.applyValues(EqualizerUtils.parseEqString(localEqualizer.getEq_value()), "2", localEqualizer.getUuid());
                }
            }
            onBackPressed();

        } else if (viewId == R.id.id_eq_modify) {

            showRenameDialog();
        }
    }

    public final void createDefaultEqualizer() {
        localEqualizer = new LocalEqualizer();
        // With the dashes stripped, the id is 32 hex characters.
        localEqualizer.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        localEqualizer.setCreate_time(TimeFormatter.now());
        localEqualizer.setUpdate_time(TimeFormatter.now());
        // An int[10] holds ten zeros, so a new preset starts flat; nothing is saved here.
        localEqualizer.setEq_value(EqualizerUtils.toEqString(new int[10]));

        String defaultName = StringResolver.getString(this, R.string.s_18, "自定义音效");
        localEqualizer.setName(defaultName);
    }

    public void showRenameDialog() {
        String text = StringResolver.getString(V5EqCustomActivity.this, R.string.s_88, "输入名称");

        InputDialogHelper.showInputDialog(
                this,
                text,
                AppConstants.inputDialogText,
                nameView.getText().toString().trim(),
                new InputDialogHelper.InputCallback() {
                    @Override
                    public void onInput(String content) {
                        // Empty input shows a message and leaves the current name unchanged.
                        if (TextUtils.isEmpty(content)) {
                            showMessage(AppConstants.emptyInputMessage, false);
                            return;
                        }

                        // The limit counts Java chars: a 10-character name is accepted and an
                        // 11-character one is rejected with a message.
                        if (content.length() > 10) {
                            String tooLong = StringResolver.getString(V5EqCustomActivity.this, R.string.s_8, "名称不能超过10个字符");
                            showMessage(tooLong, false);
                            return;
                        }

                        // The rename is stored at once, independently of the save button, and also
                        // bumps the update time.
                        if (localEqualizer != null) {
                            localEqualizer.setName(content)
                                    .setUpdate_time(TimeFormatter.now())
                                    .save();
                        }
                        nameView.setText(content);
                    }
                }
        );
    }

    @Override
    public void initViews() {
        super.initViews();
        supportRequestWindowFeature(1);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.eq_editor_layout);
        equalizerView = findViewById(R.id.id_equalizer);
        nameView = findViewById(R.id.id_eq_name);

        guideViewB = findViewById(R.id.id_guide_b);
        guideViewC = findViewById(R.id.id_guide_c);

        findViewById(R.id.id_eq_back).setOnClickListener(this);
        findViewById(R.id.id_eq_delete).setOnClickListener(this);
        findViewById(R.id.id_eq_reset).setOnClickListener(this);
        findViewById(R.id.id_eq_save).setOnClickListener(this);
        findViewById(R.id.id_eq_modify).setOnClickListener(this);

        String uuid = getIntent().getStringExtra("UUID_KEY");
        if (!TextUtils.isEmpty(uuid)) {
            // 有UUID 从数据库中查找
            localEqualizer = LitePal.where("uuid = ?", uuid).findFirst(LocalEqualizer.class);
            if (localEqualizer == null) {
                // 获取不到 使用默认的
                createDefaultEqualizer();
            }
        } else {
            // 没有UUID 就使用默认的
            createDefaultEqualizer();
        }


        if (localEqualizer != null) {
            int[] values = EqualizerUtils.parseEqString(localEqualizer.getEq_value());
            equalizerView.setValues(values);

            nameView.setText(localEqualizer.getName());
        }

        // The flag is written before the guide is shown, so the overlay appears on the first visit
        // only, even if the screen is left without touching it.
        if (!SettingsHelper.isEqCustomExperience(this)) {
            SettingsHelper.setEqCustomExperience(this, true);
            guideViewB.setVisibility(View.VISIBLE);
            guideViewC.setVisibility(View.VISIBLE);

            HandlerLottieView viewById = findViewById(R.id.id_guide_anim);
            // The guide animation starts 500 ms later, posted on the animation view itself.
            viewById.postDelayed(() -> playGuideAnimation(viewById), 500);

        } else {
            guideViewB.setVisibility(View.GONE);
            guideViewC.setVisibility(View.GONE);

        }

        guideViewB.setOnTouchListener(guideTouchListener);
        guideViewC.setOnTouchListener(guideTouchListener);

    }


    public static void playGuideAnimation(HandlerLottieView lottieView) {
        HandlerLottieView.applyConfig(lottieView, 1f, 1000, true);
    }

    /**
     * This listener is shared by both guide views, and any touch event on either one hides both
     * overlays together.
     */
    public final View.OnTouchListener guideTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int id = v.getId();
            if (id == R.id.id_guide_b || id == R.id.id_guide_c) {
                ViewVisibilityHelper.setVisibility(guideViewB, View.GONE, "V5EqCustomActivity:" + guideViewB);
                ViewVisibilityHelper.setVisibility(guideViewC, View.GONE, "V5EqCustomActivity:" + guideViewC);
            }
            // Returning true marks every touch as consumed, so the guide view's own touch handling
            // is skipped.
            return true;
        }
    };
}
