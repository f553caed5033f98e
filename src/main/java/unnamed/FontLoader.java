/*
 * Loads typefaces from the assets of the View that hosts a drawable and keeps two caches:
 * loadTypeface caches the raw typeface per font file name, and getTypeface adds a second cache
 * keyed by family and style. On a miss getTypeface calls loadTypeface and then applyStyle, which
 * derives the bold or italic variant from the style string.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    public final AssetManager assetManager;
    public final FontKey<String> fontKey = new FontKey<>();
    public final Map<FontKey<String>, Typeface> styledTypefaceCache = new HashMap<>();
    public final Map<String, Typeface> typefaceCache = new HashMap<>();
    public String fileExtension = ".ttf";

    /**
     * When the callback is not a View only a warning is logged and assetManager stays null for the
     * object's lifetime.
     */
    public FontLoader(Drawable.Callback callback, FontDelegate delegate) {
        if (!(callback instanceof View)) {
            LogUtils.warn("LottieDrawable must be inside of a view for images to work.");
            assetManager = null;
            return;
        }
        assetManager = ((View) callback).getContext().getAssets();
    }

    public final Typeface loadTypeface(String filename) {
        Typeface typeface = typefaceCache.get(filename);
        if (typeface != null) return typeface;

        // Example: "Roboto" with the default extension reads fonts/Roboto.ttf; the result is
        // cached under "Roboto" alone.
        String fullPath = "fonts/" + filename + fileExtension;
        typeface = Typeface.createFromAsset(assetManager, fullPath);
        typefaceCache.put(filename, typeface);
        return typeface;
    }

    public Typeface getTypeface(String fontFamily, String style) {
        // The single fontKey instance is refilled with family and style before each lookup and is
        // also the object stored as the key on a miss.
        fontKey.set(fontFamily, style);
        Typeface typeface = styledTypefaceCache.get(fontKey);
        if (typeface != null) return typeface;

        Typeface baseTypeface = loadTypeface(fontFamily);
        typeface = applyStyle(baseTypeface, style);

        styledTypefaceCache.put(fontKey, typeface);
        return typeface;
    }

    public final Typeface applyStyle(Typeface typeface, String style) {
        int weight = Typeface.NORMAL;
        // Matching is case-sensitive substring search: "Bold Italic" gives BOLD_ITALIC and
        // "SemiBold" gives BOLD, while "bold" stays NORMAL.
        boolean italic = style.contains("Italic");
        boolean bold = style.contains("Bold");

        if (italic && bold) {
            weight = Typeface.BOLD_ITALIC;
        } else if (italic) {
            weight = Typeface.ITALIC;
        } else if (bold) {
            weight = Typeface.BOLD;
        }

        // Returns the same typeface when it already has the wanted style, so no new object is
        // created for that case.
        return typeface.getStyle() == weight ? typeface : Typeface.create(typeface, weight);
    }

    public void setFontDelegate(FontDelegate delegate) {}
}
