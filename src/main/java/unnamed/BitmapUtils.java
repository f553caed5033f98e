/*
 * Static bitmap helpers that build a meeting QR image from a SecureMeetingQR serialized to JSON
 * and then Base64, scale bitmaps, turn image files into JPEG Base64 text and back, and write a
 * view's drawing to a PNG under a fixed external directory. saveMeetingQr chains generateQrBitmap,
 * QrShareHelper.saveQrImage and ShareUtils.shareImage, so sharing starts only after the save
 * callback reports a path. scaleBitmap recycles its input whenever it returns a different bitmap,
 * so callers must not use that input afterwards.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sd.quantum.ble.modelv.meeting.SecureMeetingQR;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

/**
 * Bitmap工具类，提供常用的图片处理方法
 */
public class BitmapUtils {
    /**
     * Resolved once, when the class loads, from the external storage root; saveViewAsImage creates
     * the directory when it is missing.
     */
    public static final String QR_CODE_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.sd.quantum.ble/qr_code/";

    public static void shareMeetingQr(Context context, String deviceName, String addr, String accountId,String token,String meetingId) {
        SecureMeetingQR secureMeetingQR = new SecureMeetingQR(deviceName, addr, accountId,token,meetingId);
        saveMeetingQr(context, secureMeetingQR);
    }
    public static void saveMeetingQr(Context context, SecureMeetingQR secureMeetingQR){
        if(secureMeetingQR == null || context == null) return;
        // The JSON is then Base64 encoded from getBytes() with the platform default charset, and
        // the Base64 text, not the JSON, is what the QR code holds.
        String content = new Gson().toJson(secureMeetingQR);
        // 2. 转Base64
        String base64String = Base64.getEncoder().encodeToString(content.getBytes());
        // generateQrBitmap returns null on any encoding failure, for example content too long for
        // a QR code at the low error-correction level, and the flow stops here after logging.
        Bitmap qrCodeBitmap = BitmapUtils.generateQrBitmap(base64String);
        if(qrCodeBitmap == null) {
            LogHelper.logError("生成二维码失败001");
            return;
        }

        // Sharing runs only inside onSaved, with the saved file's path; an empty string and null
        // are passed as the other share arguments.
        QrShareHelper.saveQrImage(context, secureMeetingQR, qrCodeBitmap, new QrShareHelper.QrCallback() {
            @Override
            public void onSaved(String path) {
                ShareUtils.shareImage(context, path,"",null);
            }
        });
    }
    /**
     * 按比例缩放图片
     * @param originalBitmap 待缩放的原始Bitmap
     * @param quality 缩放比例（(0, 1]）
     * @return 缩放后的Bitmap（原图为null或已回收时返回null）
     */
    public static Bitmap scaleBitmap(Bitmap originalBitmap,
                                     float quality) {
        // 参数合法性校验
        if (quality <= 0f || quality > 1f) {
            // The range check comes before the null check, so a bad quality throws even when the
            // bitmap is null.
            throw new IllegalArgumentException("压缩比例必须在 (0, 1] 范围内");
        }
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            return null;
        }

        // 无需压缩，直接返回原图
        if (quality == 1.0f) {
            // The same instance is returned and nothing is recycled.
            return originalBitmap;
        }

        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        // 创建矩阵并设置缩放比例
        Matrix matrix = new Matrix();
        // Example: a 1000x600 bitmap at quality 0.5 becomes 500x300; filtering is off, so pixels
        // are sampled without smoothing.
        matrix.postScale(quality, quality);

        // 使用矩阵变换创建压缩图
        Bitmap compressedBitmap = Bitmap.createBitmap(
                originalBitmap,
                0, 0,
                originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                matrix,
                false
        );

        // 清理原图（压缩成功后释放，避免内存占用）
        if (compressedBitmap != originalBitmap) {
            // After this the caller's original reference is recycled and must not be drawn.
            originalBitmap.recycle();
        }

        return compressedBitmap;
    }

    /*转base64*/
    public static String compressToBase64(Context context, String filePath, int maxSize) {
        // Declared outside the try so the finally block can close it on every path.
        FileInputStream inputStream = null;
        try {
            // 打开文件输入流
            File file = new File(filePath);
            inputStream = new FileInputStream(file);

            // 获取位图选项
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // 解码位图
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // 关闭输入流
            inputStream.close();
            // 计算缩放比例，使长边等于 maxSize
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scale;
            if (width > height) {
                // Scales so the longer side equals maxSize, upward as well as downward: 4000x3000
                // with maxSize 1000 gives scale 0.25 and 1000x750, while 500x200 gives 1000x400.
                // Square images use the height branch.
                scale = (float) maxSize / width;
            } else {
                scale = (float) maxSize / height;
            }
            // 缩放位图
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
            // 转换为base64字符串
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // JPEG has no alpha channel, so transparent areas are lost, and quality 100 keeps the
            // file as large as JPEG allows.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();

            // The DEFAULT flag wraps the output with line breaks.
            String base64String = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);

            // 清理资源
            bitmap.recycle();
            scaledBitmap.recycle();
            outputStream.close();
            inputStream.close();

            return base64String;
        } catch (Exception e) {
            // Any failure returns null: a missing file, an image that can't be decoded (getWidth
            // on a null bitmap throws), or a maxSize of zero that makes a zero-sized scaled
            // bitmap.
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /*Base64字符串转Bitmap，若含有逗号则取逗号后的部分*/
    public static Bitmap decodeBase64ToBitmap(String base64) {
        // Keeping only the piece after the first comma strips a prefix such as
        // "data:image/png;base64,"; anything after a second comma is dropped. Invalid Base64 text
        // throws, since nothing here catches it.
        byte[] bytes = android.util.Base64.decode((base64.contains(",") ? base64.split(",")[1] : base64).getBytes(StandardCharsets.UTF_8),
                android.util.Base64.DEFAULT);
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 根据路径解析图片
     *
     * @param filePath 文件路径
     * @return Bitmap
     */
    public static Bitmap decodeFileBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            // Returns null for a missing or undecodable file, and any thrown exception also leaves
            // it null.
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception ignore) {
        }
        return bitmap;
    }

    /*生成二维码Bitmap*/
    public static Bitmap generateQrBitmap(String content){
        // The output is always 512x512, however long the content is.
        int size = 512;
        QRCodeWriter writer = new QRCodeWriter();
        try{
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            // Low error correction gives the most data capacity, and a margin of 1 keeps the quiet
            // zone narrow.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);

            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            // 创建位图
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    // Dark modules are opaque black and the rest opaque white; this means 262,144
                    // setPixel calls for a 512x512 image.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            return bitmap;
        }catch (Exception e){
            return null;
        }
    }

    /*根据View生成Bitmap，保存失败时仍返回目标路径*/
    public static String saveViewAsImage(View view) {
        // 1. 获取View的Bitmap
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The cache is copied before caching is turned off, since turning it off can release the
        // cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        // 2. 创建保存目录
        File directory = new File(QR_CODE_DIR);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // 3. 创建文件
        String fileName = "secure_meeting_code" + System.currentTimeMillis() + ".png";
        String filePath = QR_CODE_DIR + fileName;
        File file = new File(filePath);

        FileOutputStream fos = null;
        try {
            // 4. 保存为PNG格式 (无损格式，保持透明背景)
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); // 注意：这里是PNG
        } catch (Exception e) {
            LogHelper.logError("根据View生成图片失败");
            LogHelper.logError(e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return filePath;
    }
}
