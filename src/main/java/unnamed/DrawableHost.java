package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 描述:资源View接口
 */
public interface DrawableHost {
    /**
     * 获取资源drawable.
     */
    Drawable getDrawable();

    /**
     * 设置宽高
     */
    void setSize(int width, int height);

    /**
     * 获取view.
     */
    View getView();

    /**
     * 设置边距
     */
    void setMargins(int left, int top, int right, int bottom);

    /**
     * 是否可见.
     */
    boolean isVisible();

    /**
     * 是否可用.
     */
    boolean isEnabled();

    /**
     * 修改背景
     */
    void setBackground(Drawable source);
}
