/*
 * Decodes a file with BitmapFactory subsampling, writes it as a quality-80 JPEG and returns
 * whether that worked, recycling the bitmap in every case.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks an image for upload: it is decoded at 1/ratio of its width and height and written as a
 * JPEG to the output path.
 */
public class ImageCompressor {

    public static boolean compress(String srcPath, int ratio, String outPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Values below 1 become 1; BitmapFactory rounds other values down to a power of two, so 3
        // decodes at 1/2.
        options.inSampleSize = Math.max(1, ratio);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // decodeFile returns null for a missing or undecodable file, and no output is written
        // then.
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(outPath))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            LogHelper.logError(e);
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
