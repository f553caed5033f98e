/*
 * Creates Typefaces through an implementation chosen once by SDK level, and caches those loaded
 * from resources in a 16-entry LRU map keyed by package, id and style. Resource files go through
 * createFromResourcesFamilyXml. Provider-backed families go through fetchFromProvider, which tries
 * a named system family first, then requests the font from the provider, blocking or async, and
 * reports to an optional callback. getCachedTypeface reads the same cache, using the key built by
 * createResourceCacheKey.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

/**
 * Helper for accessing features in {@link Typeface}.
 */
@SuppressLint("NewApi")
public class TypefaceCompat {
    public static TypefaceBuilderBase impl;
    public static final LruMap<String, Typeface> typefaceCache;

    static {
        // The checks run from the newest SDK down, so the first matching level wins. The API 24
        // builder is used only if it reports itself usable; otherwise the API 21 builder is used.
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new TypefaceBuilderApi29();
        } else if (Build.VERSION.SDK_INT >= 28) {
            impl = new TypefaceBuilderApi28();
        } else if (Build.VERSION.SDK_INT >= 26) {
            impl = new TypefaceBuilderApi26();
        } else if (Build.VERSION.SDK_INT >= 24 && TypefaceBuilderApi24.isUsable()) {
            impl = new TypefaceBuilderApi24();
        } else if (Build.VERSION.SDK_INT >= 21) {
            impl = new TypefaceBuilderApi21();
        } else {
            impl = new TypefaceBuilderBase();
        }
        typefaceCache = new LruMap<>(16);
    }

    public static String createResourceCacheKey(Resources resources, int id, int style) {
        // Example key: package "app", id 42 and style 1 give "app-42-1". Every cache read and
        // write uses this format.
        return resources.getResourcePackageName(id) + "-" + id + "-" + style;
    }

    /**
     * Create a typeface object specified by a resource id.
     *
     * @param context the context
     * @param resources the resources of the given text view
     * @param id the resource id of the source of Typeface
     * @param path the path of the font source
     * @param style the desired typeface style. See {@link Typeface}#getStyle
     * @return A Typeface object for the specified resource id and style, or null.
     */
    public static Typeface createFromResourcesFamilyXml(
            Context context, Resources resources, int id, String path, int style) {
        final Typeface typeface = impl.createFromResourcesFontFile(context, resources, id, path, style);
        // Only non-null results are cached, so a failed load is tried again on the next call.
        if (typeface != null) {
            typefaceCache.put(createResourceCacheKey(resources, id, style),  typeface);
        }
        return typeface;
    }

    public static Typeface createFromFontInfo( Context context, CancellationSignal cancellationSignal, FontsFetcher.FontInfo[] fonts, int style) {
        return impl.createFromFontInfo(context, cancellationSignal, fonts, style);
    }

    public static Typeface createTypeface(Context context, Typeface family, int typefaceStyle) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // The family-entry lookup runs only below API 21; if it finds nothing, or the device is
        // newer, Typeface.create resolves the style.
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the style is resolved through the family entry of the typeface.
            Typeface typeface = createFromFallbackFont(context, family, typefaceStyle);
            if (typeface != null) {
                return typeface;
            }
        }
        // Fallback
        return Typeface.create(family, typefaceStyle);
    }

    public static Typeface createFromFallbackFont(Context context, Typeface family, int style) {
        TypefaceBuilderBase typefaceImpl = impl;
        final FontResourcesParser.FontFamilyFilesEntry font = typefaceImpl.findFamilyEntry(family);
        // A null result means the implementation has no family entry for this typeface.
        if (font == null) return null;
        return typefaceImpl.createFromFamilyEntry(context, font, context.getResources(), style);
    }

    public static Typeface fetchFromProvider(Context context,
                                             FontResourcesParser.FamilyResourceEntry entry,
                                             Resources resources,
                                             int id, int style,
                                             ResourcesFontHelper.FontCallback fontCallback,
                                             Handler handler, boolean isRequestFont) {
        Typeface typeface = null;
        if (entry instanceof FontResourcesParser.ProviderEntry) {
            FontResourcesParser.ProviderEntry providerEntry = (FontResourcesParser.ProviderEntry) entry;
            // A system font family with the requested name is used directly.
            typeface =  createFromFamilyName(providerEntry.getSystemFontFamily());
            if (typeface != null) {
                if (fontCallback != null) {
                    fontCallback.callbackSuccessAsync(typeface, handler);
                }
                return typeface;
            }
            // A font request blocks when its fetch strategy is 0; any other request blocks only
            // when there is no callback to receive an async result.
            boolean isBlockingFetch = isRequestFont
                    ? providerEntry.getFetchStrategy() == 0
                    : fontCallback == null;
            // Non-request loads pass -1 as the timeout instead of the provider entry's timeout.
            int timeout = isRequestFont ? providerEntry.getTimeout() : -1;
            Handler callbackHandler = ResourcesFontHelper.FontCallback.getHandler(handler);
            FontRequestCallbackWrapper callback = new FontRequestCallbackWrapper(fontCallback);
            typeface = FontsFetcher.requestFont(
                    context, providerEntry.getProvider(), style, isBlockingFetch, timeout,
                    callbackHandler, callback);
        } else {
            // Any entry that is not a ProviderEntry is cast to a files entry, and the callback
            // gets either the typeface or failure code -3.
            typeface = impl.createFromFamilyEntry(context, (FontResourcesParser.FontFamilyFilesEntry) entry, resources, style);
            if (fontCallback != null) {
                if (typeface != null) {
                    fontCallback.callbackSuccessAsync(typeface, handler);
                } else {
                    fontCallback.callbackFailAsync(-3, handler);
                }
            }
        }
        // Results from both branches share the resource cache; a blocking request that returns
        // null leaves it unchanged.
        if (typeface != null) {
            typefaceCache.put(createResourceCacheKey(resources, id, style), typeface);
        }
        return typeface;
    }

    public static Typeface createFromFamilyName(String familyName) {
        if (familyName == null || familyName.isEmpty()) {
            return null;
        }
        // A name that resolves to the default typeface is treated as not found.
        Typeface typeface = Typeface.create(familyName, Typeface.NORMAL);
        Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        // Comparing with the default typeface makes an unknown family name, which can resolve to
        // the default, count as not found.
        if (typeface == null || typeface.equals(defaultTypeface)) {
            typeface = null;
        }
        return typeface;
    }

    public static Typeface getCachedTypeface(
            Resources resources, int id, int style) {
        final String key = createResourceCacheKey(resources, id, style);
        return typefaceCache.get(key);
    }

    /**
     * Forwards font request results to the optional resource callback; a null callback drops them.
     */
    public static class FontRequestCallbackWrapper extends FontsFetcher.FontRequestCallback {
        public ResourcesFontHelper.FontCallback mCallback;
        public FontRequestCallbackWrapper( ResourcesFontHelper.FontCallback a) {
            mCallback = a;
        }

        @Override
        public void onTypefaceRequestFailed(int requestFailReason) {
            if (mCallback != null) {
                mCallback.onFontRetrievalFailed(requestFailReason);
            }
        }
        @Override
        public void onTypefaceRetrieved( Typeface typeface) {
            if (mCallback != null) {
                mCallback.onFontRetrieved(typeface);
            }
        }

    }
}
