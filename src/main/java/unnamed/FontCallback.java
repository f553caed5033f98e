package unnamed;

import android.graphics.Typeface;

/**
 * Receives the outcome of a font request, either the font or an integer failure reason.
 */
public abstract class FontCallback {

    /**
     * 获取字体成功
     *
     * @param font         获取的字体
     * @param fontIsSynthetic 字体是否合成
     */
    public abstract void onFontRetrieved(Typeface font, boolean fontIsSynthetic);

    /**
     * 获取字体异常
     *
     * @param reason 异常的原因
     */
    public abstract void onFontFailed(int reason);
}
