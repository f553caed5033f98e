/*
 * Static factories that each create a new options object, apply one setting (a bitmap
 * transformation, decode class, disk cache policy or signature key) and return what that setter
 * returns.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageRequestOptions extends BaseImageOptions<ImageRequestOptions> {


    public static ImageRequestOptions ofTransformation(ImageTransformation<Bitmap> imageTransformation) {
        return new ImageRequestOptions().transform(imageTransformation);
    }

    public static ImageRequestOptions ofResourceClass(Class<?> cls) {
        return new ImageRequestOptions().decode(cls);
    }

    public static ImageRequestOptions ofDiskCacheStrategy(DiskCachePolicy strategy) {
        return new ImageRequestOptions().diskCacheStrategy(strategy);
    }

    public static ImageRequestOptions ofSignature(Key key) {
        return new ImageRequestOptions().signature(key);
    }
}
