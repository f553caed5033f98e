/*
 * Holds a frame as one byte per pixel in row-major order and returns rotated, or cropped and
 * subsampled, copies. The rotate helpers read only the first w×h bytes of the source. rotated
 * picks a helper for 90, 180 or 270 degrees, swapping width and height for 90 and 270.
 * cropAndScale copies a rectangle and keeps every scale-th pixel in both directions.
 */
package unnamed;

import android.graphics.Rect;

public class PreviewFrame {
    public int width;
    public int height;
    public byte[] data;
    public PreviewFrame(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * Reversing the whole buffer turns the frame by 180 degrees. For w=2, h=2 the rows a b / c d
     * become d c / b a.
     */
    public static byte[] rotate180(byte[] src, int w, int h) {
        byte[] rotated = new byte[w * h];

        // 从最后一个元素开始倒序写入
        int index = rotated.length - 1;
        for (int i = 0; i < rotated.length; i++) {
            rotated[index--] = src[i];
        }

        return rotated;
    }

    public static byte[] rotate270(byte[] src, int w, int h) {
        byte[] rotated = new byte[w * h];

        // Walks the source column by column, from the bottom up, writing from the end of the
        // output. For w=2, h=2 the rows a b / c d become b d / a c, a counter-clockwise quarter
        // turn.
        int index = rotated.length - 1;
        // 按列从左到右、每列从下到上读取，倒序写入
        for (int x = 0; x < w; x++) {
            for (int y = h - 1; y >= 0; y--) {
                rotated[index--] = src[y * w + x];
            }
        }

        return rotated;
    }

    // 顺时针旋转90度
    public static byte[] rotate90(byte[] src, int w, int h) {
        byte[] rotated = new byte[w * h];

        // Same walk as rotate270 but writing from the start. For w=2, h=2 the rows a b / c d
        // become c a / d b.
        int index = 0;
        // 按列从左到右、每列从下到上读取，顺序写入
        for (int x = 0; x < w; x++) {
            for (int y = h - 1; y >= 0; y--) {
                rotated[index++] = src[y * w + x];
            }
        }

        return rotated;
    }
    /**
     * Crop the frame.
     */
    public PreviewFrame cropAndScale(Rect r, int scale) {
        // Output size is the rectangle size divided by scale, rounded down; a 100×60 rectangle at
        // scale 2 gives 50×30. A scale of 0 throws ArithmeticException.
        int outlineWidth = r.width() / scale;
        int outlineHeight = r.height() / scale;
        int sr = r.top;

        byte[] outline = new byte[outlineWidth * outlineHeight];

        if(scale == 1) {
            // At scale 1 each output row is one arraycopy, starting r.top rows down and r.left
            // pixels in, and moving one source row per output row.
            int source = (sr * width) + r.left;
            for (int i = 0; i < outlineHeight; i++) {
                System.arraycopy(data, source, outline, i * outlineWidth, outlineWidth);
                source += width;
            }
        }
        else {
            // Otherwise each output row starts scale source rows below the previous one and takes
            // every scale-th byte along that row.
            int linestart = (sr * width) + r.left;
            int pixelPos = linestart;
            int outpos = 0;
            for (int yy = 0; yy < outlineHeight; yy++) {
                int p = pixelPos;
                outpos = yy * outlineWidth;
                for (int xx = 0; xx < outlineWidth; xx++) {
                    outline[outpos] = (data[p]);
                    p += scale;
                    pixelPos += scale;
                    outpos++;
                }
                linestart += (width*scale);
                pixelPos = linestart;
            }
        }

        return new PreviewFrame(outline, outlineWidth, outlineHeight);
    }


    public byte[] getData() {
        return data;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public PreviewFrame rotated(int orientation) {
        final PreviewFrame frame;
        switch (orientation) {
            case 90: {
                frame = new PreviewFrame(PreviewFrame.rotate90(data, width, height), height, width);
                break;
            }

            case 180: {
                frame = new PreviewFrame(PreviewFrame.rotate180(data, width, height), width, height);
                break;
            }

            case 270: {
                frame = new PreviewFrame(PreviewFrame.rotate270(data, width, height), height, width);
                break;
            }

            // Any other angle, 0 included, returns this same instance instead of a copy.
            default: {
                frame = this;
                break;
            }
        }

        return frame;
    }
}
