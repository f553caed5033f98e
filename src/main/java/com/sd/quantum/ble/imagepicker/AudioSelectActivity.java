/*
 * Reuses the photo picker layout, with the preview button and folder toggle hidden. After a
 * storage check, it shows a progress dialog and starts an AudioLoadTask. The callback puts the
 * first folder's label and items into the grid adapter and hides the progress. The adapter reports
 * the selection count to the confirm label. Confirm returns the adapter's selected items as the
 * PHOTO_LIST extra with RESULT_OK, while cancel finishes without setting a result.
 */
package com.sd.quantum.ble.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.MediaChoices;

/**
 * Audio picker: lists the phone's audio files (from AudioLoadTask) in the picker grid and returns
 * the chosen ones as "PHOTO_LIST", like the image and video pickers.
 */
public class AudioSelectActivity extends BaseActivity {

    public GridView gridView;
    public TextView confirmView;
    public PhotoGridAdapter adapter;
    public AudioLoadTask<Void, ArrayList<MediaChoices>> loadTask;

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_pick_photo_selector);
        gridView = findViewById(R.id.photo_selector_photos);
        confirmView = findViewById(R.id.photo_selector_complete);
        findViewById(R.id.photo_selector_preview_button).setVisibility(View.GONE);
        findViewById(R.id.photo_selector_toggle).setVisibility(View.GONE);
        confirmView.setOnClickListener(this);
        findViewById(R.id.photo_selector_cancel).setOnClickListener(this);

        // Starts with empty lists; the load result fills it through updatePhotos.
        adapter = new PhotoGridAdapter(new ArrayList<>(), new ArrayList<>(), this);
        // Keeps the confirm label in step with the selection: a count of 3 shows the label
        // followed by （3).
        adapter.setCountListener(count -> confirmView.setText(AppConstants.CONFIRM_LABEL + "（" + count + ")"));
        gridView.setAdapter(adapter);
        confirmView.setText(AppConstants.CONFIRM_LABEL + "（0)");
        loadAudios();
    }

    public final void loadAudios() {
        // Stops with a tip when neither all-files access nor both storage permissions are held. No
        // permission is requested here, so loadTask stays null.
        if (!hasAllFilesAccess() && !hasStoragePermission()) {
            showMessage(AppConstants.NO_PERMISSION_TIP, false);
            return;
        }
        // The progress dialog is not cancelable; either callback below hides it.
        startActivityWithRecord(this, AppConstants.LOADING_TIP, false, false);
        loadTask = new AudioLoadTask<>(new AudioLoadTask.AudioLoadCallback<ArrayList<MediaChoices>>() {
            @Override
            public void onCancel() {
                resetLastActivity(false);
            }

            @Override
            public void onResult(ArrayList<MediaChoices> folders) {
                // A null or empty result leaves the grid empty, and the progress is hidden either
                // way.
                if (folders != null && !folders.isEmpty()) {
                    // Only the first folder is shown; any others in the result are ignored.
                    MediaChoices all = folders.get(0);
                    ((TextView) findViewById(R.id.photo_selector_center_button)).setText(all.label);
                    adapter.updatePhotos(all.getPhotos(), all.label);
                }
                resetLastActivity(false);
            }
        }, this, false);
        loadTask.startLoad();
    }

    @Override
    public void onOtherClick(View v, int id) {
        if (id == R.id.photo_selector_complete) {
            Intent intent = new Intent();
            // The adapter's list is cast to Serializable so that it can go into the intent extra.
            intent.putExtra("PHOTO_LIST", (Serializable) adapter.getSelectedItems());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.photo_selector_cancel) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loadTask is null when the permission check stopped loadAudios, which is why it is
        // checked before cancelling.
        if (loadTask != null) {
            loadTask.cancelLoad();
        }
    }
}
