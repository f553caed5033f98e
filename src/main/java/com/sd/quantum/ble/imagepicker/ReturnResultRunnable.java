/*
 * Posted with a delay by PhotoSelectActivity.onPickerResult: it returns the photos of the first
 * scanned folder under "PHOTO_LIST" with RESULT_OK, then finishes. The list must hold a
 * MediaChoices at index 0, and the caller posts it only for a non-empty list.
 */
package com.sd.quantum.ble.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;

import unnamed.MediaChoices;

public class ReturnResultRunnable implements Runnable {

    private final List list;
    private final PhotoSelectActivity activity;

    public ReturnResultRunnable(PhotoSelectActivity activity,List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run() {
        //返回内容
        if (activity.getPhotoAdapter() != null) {
            Intent intent = new Intent();
            intent.putExtra("PHOTO_LIST",
                    (Serializable) ((MediaChoices) list.get(0)).getPhotos());
            activity.setResult(Activity.RESULT_OK, intent);
        }
        // Runs even when the adapter is null, closing the screen without a result.
        activity.finish();
    }
}
