package unnamed;

/**
 * Holds immutable position and size values. The second constructor argument becomes width and the
 * third becomes height, and extent is their sum, so (0, 30, 40, 5) gives width 30, height 40,
 * extent 70 and top 5.
 */
public final class Bounds {
    public final int left;
    public final int extent;
    public final int top;
    public final int width;
    public final int height;

    public Bounds(final int l, final int h, final int w, final int t) {
        left = l;
        top = t;
        width = h;
        height = w;
        extent = h + w;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getExtent() {
        return extent;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
