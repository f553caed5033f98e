package unnamed;

/**
 * 尺寸类，用于表示宽度和高度的组合
 */
public class Size {
    public float width;
    public float height;

    /**
     * 创建一个默认尺寸 (1x1)
     */
    public Size() {
        this(1.0f, 1.0f);
    }

    /**
     * 创建指定尺寸
     * @param width 宽度
     * @param height 高度
     */
    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 检查是否具有指定尺寸
     * @param w 宽度
     * @param h 高度
     * @return 如果尺寸匹配则返回true
     */
    public boolean hasSize(float w, float h) {
        // Exact float equality. 1.0f and 0.99999f differ, and a NaN width or height never matches.
        return this.width == w && this.height == h;
    }

    /**
     * 获取宽度
     * @return 宽度值
     */
    public float getWidth() {
        return width;
    }

    /**
     * 获取高度
     * @return 高度值
     */
    public float getHeight() {
        return height;
    }

    /**
     * 设置尺寸
     * @param w 宽度
     * @param h 高度
     */
    public void setSize(float w, float h) {
        this.width = w;
        this.height = h;
    }

    @Override
    public String toString() {
        // A default instance prints "1.0x1.0".
        return getWidth() + "x" + getHeight();
    }
}
