/*
 * Shows a camera barcode scanner and also decodes a barcode from an image picked in the system
 * gallery. Camera scanning is run by a CaptureManager built on the DecoratedBarcodeView, and each
 * lifecycle, permission and state-saving callback is passed to it after the superclass call. The
 * gallery path runs from the file button through openGallery and the launcher result to
 * getPathFromUri and decodeLocalImage, which runs ZXing's MultiFormatReader and retries at smaller
 * scales on failure. A successful gallery decode sets RESULT_OK with the text under the
 * SCAN_RESULT extra, then finishes the activity.
 */
package com.journeyapps.barcodescanner;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.BaseActivity;

import unnamed.BitmapUtils;
import unnamed.ToastUtil;

public class ScanCodeActivity extends BaseActivity {

    public DecoratedBarcodeView barcodeView;
    /**
     * Local record of the torch state, flipped by toggleTorch before it calls the view; it starts
     * false, so the first tap turns the torch on.
     */
    public boolean torchOn = false;
    public CaptureManager captureManager;


    /**
     * Set in onScanCodeCreate and used by openGallery; its results go to handlePickResult.
     */
    public ActivityResultLauncher pickImageLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onScanCodeCreate(savedInstanceState);
    }

    /**
     * Activity result launchers must be registered before the activity reaches STARTED, so they
     * are registered here during onCreate. initBarcodeView must run before the CaptureManager is
     * built, because it inflates the layout that holds the scanner view; decode starts only after
     * the intent settings are applied.
     */
    public void onScanCodeCreate(Bundle savedInstanceState) {
        setStatusBarColor2(0);
        pickImageLauncher = registerForActivityResult(
                new StartActivityForResult(),
                this::handlePickResult
        );

        registerForActivityResult(
                new StartActivityForResult(), ScanCodeActivity::logActivityResult    // 处理结果
        );

        barcodeView = initBarcodeView();
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; the superclass sees the key only when the view
        // does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }


    /**
     * One listener shared by the three buttons wired in initBarcodeView; it picks the action by
     * view id, and other ids do nothing.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.ibToggleTorch) {
                onTorchClick(ScanCodeActivity.this);
            } else if (i == R.id.ibBack) {
                finish();
            } else if (i == R.id.ibFile) {
                onGalleryClick(ScanCodeActivity.this);
            }
        }
    };

    public static void onTorchClick(ScanCodeActivity activity) {
        activity.toggleTorch();
    }

    public static void onGalleryClick(ScanCodeActivity activity) {
        activity.openGallery();
    }

    /**
     * 点击 “相册” 按钮，呼出系统相册，让用户选择一张QRCode图片进行识别.
     */
    public final void openGallery() {
        // Without access, the picker is not opened: access is requested and the user has to tap
        // the button again afterwards.
        if (!hasAllFilesAccess()) {
            requestAllFilesAccess();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageLauncher.launch(intent);
    }

    /**
     * 点击 “相册” 按钮，用户选择完图片，在这里识别获取到想要的结果
     *
     * @param result 访问结果
     */
    private void handlePickResult(ActivityResult result) {
        // A cancelled pick, or a result without data or URI, is ignored and the camera scan goes
        // on.
        if (result.getResultCode() == RESULT_OK && null != result.getData()) {
            Uri uri = result.getData().getData();
            if (null != uri) {
                //图片路径
                String picturePath = getPathFromUri(uri);
                //解析图片
                decodeLocalImage(picturePath, 1.0F);
            }
        }
    }


    /**
     * 根据 URI 获取本地 Path 路径.
     *
     * @param uri 系统相册的 URI
     * @return 本地路径
     */
    public final String getPathFromUri(Uri uri) {
        String picturePath = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the file path column is asked for; when the query gives no cursor, null is
        // returned.
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (null != cursor) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            picturePath = cursor.getString(column_index);
            cursor.close();
        }
        return picturePath;
    }

    /**
     * 解析本地图片
     *
     * @param path  图片路径
     * @param ratio 压缩比率
     */
    public final void decodeLocalImage(final String path, final float ratio) {
        // Called again for each retry: each failed decode lowers the ratio by 0.1, so from 1.0 it
        // tries about 0.9, 0.8 and so on, until an attempt whose ratio is below 0.2 fails and the
        // error toast is shown.
        Bitmap bitmap = BitmapUtils.decodeFileBitmap(path);
        if (bitmap == null) {
            // runOnUiThread shows the toast on the UI thread, whichever thread this method runs
            // on.
            runOnUiThread(this::showErrorToast);
            return;
        }
        // Scaling happens only on retries; the first call at 1.0 keeps the original size.
        if (ratio < 1.0F) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, ratio);
        }
        // 解码的参数
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one packed colour int per pixel, row after row with a stride of width, as
        // RGBLuminanceSource expects; a 100 by 50 bitmap gives 5000 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // 新建一个LuminanceSource对象
        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, pixels);
        // 将图片转换成二进制图片
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
        try {
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            // 数据返回
            String recode = multiFormatReader.decode(binaryBitmap).getText();
            Intent data = new Intent();
            // The caller reads the decoded text under this key.
            data.putExtra("SCAN_RESULT", recode);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            // Any exception from decoding, including no barcode found, leads here.
            if (ratio < 0.2F) {
                runOnUiThread(this::showErrorToast);
            } else {
                decodeLocalImage(path, ratio - 0.1F);
            }
        }
    }

    private void showErrorToast() {
        ToastUtil.show(ScanCodeActivity.this, getString(2131756227));
    }

    public final void toggleTorch() {
        // The flag is flipped before the view call, so if that call throws, the exception is
        // caught and the flag still holds the new value.
        try {
            torchOn = !torchOn;
            if (torchOn) {
                barcodeView.setTorchOn();
            } else {
                barcodeView.setTorchOff();
            }
        } catch (Exception e) {

        }
    }

    public static void logActivityResult(ActivityResult result) {
        new StringBuilder().append("请求结果：").append(result.getResultCode());
    }

    /**
     * setContentView must come before the findViewById calls, or they find nothing.
     */
    public DecoratedBarcodeView initBarcodeView() {
        setContentView(R.layout.activity_scan_code);

        findViewById(R.id.ibBack).setOnClickListener(buttonClickListener);
        findViewById(R.id.ibToggleTorch).setOnClickListener(buttonClickListener);
        findViewById(R.id.ibFile).setOnClickListener(buttonClickListener);

        // The cast needs the layout's dbvScanner view to be a DecoratedBarcodeView.
        return (DecoratedBarcodeView) findViewById(R.id.dbvScanner);
    }
}
