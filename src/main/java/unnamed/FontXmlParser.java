/*
 * Reads an Android font-family XML resource into one of two shapes: a downloadable-font request
 * when the authority, package and query attributes are all present, or a list of local font files
 * taken from nested font elements. parse moves to the first start tag and hands off to
 * parseFamilyElement and parseFamily, parseFontElement reads each font child, and skipElement
 * consumes unknown subtrees, so every reader leaves the parser on its own element's end tag. The
 * numeric event codes are XmlPullParser's: 1 end of document, 2 start tag, 3 end tag. Certificates
 * for a provider come from string-array resources and are Base64-decoded.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontXmlParser {

    /**
     * TypedArray.getType exists only from API 21, so older devices read the raw value into a
     * TypedValue and take its type.
     */
    public static int getValueType(TypedArray typedArray, int index) {
        if (Build.VERSION.SDK_INT >= 21) {
            return typedArray.getType(index);
        }
        TypedValue typedValue = new TypedValue();
        typedArray.getValue(index, typedValue);
        return typedValue.type;
    }

    /**
     * Skips text and other events until the first start tag; reaching the end of the document
     * first throws.
     */
    public static FontFamilyEntry parse(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        int next;
        do {
            next = xmlPullParser.next();
            if (next == 2) {
                break;
            }
        } while (next != 1);
        if (next == 2) {
            return parseFamilyElement(xmlPullParser, resources);
        }
        throw new XmlPullParserException("No start tag found");
    }

    /**
     * Type 1 is TypedValue.TYPE_REFERENCE: then each entry names its own string array and yields
     * one certificate set, with ids of 0 skipped; otherwise certsId itself is one string array and
     * yields a single set. A zero id or an empty array gives an immutable empty list, and the
     * TypedArray is recycled on every path.
     */
    public static List<List<byte[]>> readCertificates(Resources resources, int certsId) {
        if (certsId == 0) {
            return Collections.emptyList();
        }
        TypedArray obtainTypedArray = resources.obtainTypedArray(certsId);
        try {
            if (obtainTypedArray.length() == 0) {
                return Collections.emptyList();
            }
            ArrayList arrayList = new ArrayList();
            if (getValueType(obtainTypedArray, 0) == 1) {
                for (int i = 0; i < obtainTypedArray.length(); i++) {
                    int resourceId = obtainTypedArray.getResourceId(i, 0);
                    if (resourceId != 0) {
                        arrayList.add(decodeBase64List(resources.getStringArray(resourceId)));
                    }
                }
            } else {
                arrayList.add(decodeBase64List(resources.getStringArray(certsId)));
            }
            return arrayList;
        } finally {
            obtainTypedArray.recycle();
        }
    }

    public static FontFamilyEntry parseFamilyElement(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        // require throws unless the current event is a start tag named font-family, so callers
        // must be standing on that tag.
        xmlPullParser.require(2, null, "font-family");
        if (xmlPullParser.getName().equals("font-family")) {
            return parseFamily(xmlPullParser, resources);
        }
        skipElement(xmlPullParser);
        return null;
    }

    public static FontFamilyEntry parseFamily(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        TypedArray obtainAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlPullParser), R.styleable.FontFamily);
        String string = obtainAttributes.getString(R.styleable.FontFamily_fontProviderAuthority);
        String string2 = obtainAttributes.getString(R.styleable.FontFamily_fontProviderPackage);
        String string3 = obtainAttributes.getString(R.styleable.FontFamily_fontProviderQuery);
        int resourceId = obtainAttributes.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // When the attributes are absent, the fetch strategy defaults to 1 and the timeout to 500.
        int integer = obtainAttributes.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int integer2 = obtainAttributes.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        String string4 = obtainAttributes.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);
        obtainAttributes.recycle();
        // Any missing provider attribute selects the local-file form; an element with no font
        // children then yields null rather than an empty family.
        if (string == null || string2 == null || string3 == null) {
            ArrayList arrayList = new ArrayList();
            // Each child reader stops on its own end tag, so the next END_TAG seen here is the
            // family's own; text events are passed over.
            while (xmlPullParser.next() != 3) {
                if (xmlPullParser.getEventType() == 2) {
                    if (xmlPullParser.getName().equals("font")) {
                        arrayList.add(parseFontElement(xmlPullParser, resources));
                    } else {
                        skipElement(xmlPullParser);
                    }
                }
            }
            if (arrayList.isEmpty()) {
                return null;
            }
            return new FontFamilyFiles((FontFile[]) arrayList.toArray(new FontFile[arrayList.size()]));
        }
        // Provider families ignore their children and consume them before reading certificates.
        while (xmlPullParser.next() != 3) {
            skipElement(xmlPullParser);
        }
        List<List<byte[]>> readCertificates = readCertificates(resources, resourceId);
        return new FontProviderFamily(new ProviderRequest(string, string2, string3, readCertificates), integer, integer2, string4);
    }

    /**
     * For each setting the app-namespace attribute wins when present, otherwise the
     * android-namespace one is read. Weight defaults to 400, a style value of 1 means italic, and
     * ttcIndex defaults to 0.
     */
    public static FontFile parseFontElement(XmlPullParser xmlPullParser, Resources resources) throws IOException, XmlPullParserException {
        boolean italic;
        int fontAttr;
        TypedArray obtainAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlPullParser), R.styleable.FontFamilyFont);
        int weightAttr = R.styleable.FontFamilyFont_fontWeight;
        if (!obtainAttributes.hasValue(weightAttr)) {
            weightAttr = R.styleable.FontFamilyFont_android_fontWeight;
        }
        int styleAttr = R.styleable.FontFamilyFont_fontStyle;
        if (!obtainAttributes.hasValue(styleAttr)) {
            styleAttr = R.styleable.FontFamilyFont_android_fontStyle;
        }
        int weight = obtainAttributes.getInt(weightAttr, 400);
        if (1 == obtainAttributes.getInt(styleAttr, 0)) {
            italic = true;
        } else {
            italic = false;
        }
        int ttcIndexAttr = R.styleable.FontFamilyFont_ttcIndex;
        if (!obtainAttributes.hasValue(ttcIndexAttr)) {
            ttcIndexAttr = R.styleable.FontFamilyFont_android_ttcIndex;
        }
        int variationAttr = R.styleable.FontFamilyFont_fontVariationSettings;
        if (!obtainAttributes.hasValue(variationAttr)) {
            variationAttr = R.styleable.FontFamilyFont_android_fontVariationSettings;
        }
        String string = obtainAttributes.getString(variationAttr);
        int ttcIndex = obtainAttributes.getInt(ttcIndexAttr, 0);
        int appFontAttr = R.styleable.FontFamilyFont_font;
        if (!obtainAttributes.hasValue(appFontAttr)) {
            fontAttr = R.styleable.FontFamilyFont_android_font;
        } else {
            fontAttr = appFontAttr;
        }
        int resourceId = obtainAttributes.getResourceId(fontAttr, 0);
        String string2 = obtainAttributes.getString(fontAttr);
        obtainAttributes.recycle();
        // Consumes any nested content so the parser ends on this font's end tag, which the loop in
        // parseFamily relies on.
        while (xmlPullParser.next() != 3) {
            skipElement(xmlPullParser);
        }
        return new FontFile(string2, weight, italic, string, ttcIndex, resourceId);
    }

    /**
     * Must be called on a start tag; it counts depth and returns on the matching end tag. For
     * <a><b/></a> entered at a: the start of b raises depth to 2, the end of b lowers it to 1, and
     * the end of a lowers it to 0.
     */
    public static void skipElement(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int next = xmlPullParser.next();
            if (next != 2) {
                if (next == 3) {
                    depth--;
                }
            } else {
                depth++;
            }
        }
    }

    /**
     * Flag 0 is Base64.DEFAULT; each string becomes one byte array in the same order, and
     * malformed input makes Base64.decode throw IllegalArgumentException.
     */
    public static List<byte[]> decodeBase64List(String[] strArr) {
        ArrayList arrayList = new ArrayList();
        for (String str : strArr) {
            arrayList.add(Base64.decode(str, 0));
        }
        return arrayList;
    }

    /**
     * parse returns either a FontProviderFamily or a FontFamilyFiles through this type.
     */
    public interface FontFamilyEntry {
    }

    /**
     * Holds the provider request together with the fetch strategy, timeout and system family name
     * read from the element; systemFontFamily may be null.
     */
    public static final class FontProviderFamily implements FontFamilyEntry {
        public final int fetchStrategy;
        public final ProviderRequest provider;
        public final int timeout;
        public final String systemFontFamily;

        public FontProviderFamily(ProviderRequest request, int fetchStrategy, int timeout, String systemFontFamily) {
            this.provider = request;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeout;
            this.systemFontFamily = systemFontFamily;
        }

        public int getFetchStrategy() {
            return this.fetchStrategy;
        }

        public ProviderRequest getProvider() {
            return this.provider;
        }

        public String getSystemFontFamily() {
            return this.systemFontFamily;
        }

        public int getTimeout() {
            return this.timeout;
        }
    }

    public static final class FontFamilyFiles implements FontFamilyEntry {
        public final FontFile[] fonts;

        public FontFamilyFiles(FontFile[] fontFileArr) {
            this.fonts = fontFileArr;
        }

        public FontFile[] getFonts() {
            return this.fonts;
        }
    }

    /**
     * Settings of one font child; fileName is the attribute's string form, and resourceId is 0
     * when the font was not given as a reference.
     */
    public static final class FontFile {
        public final String fileName;
        public int ttcIndex;
        public String variationSettings;
        public int weight;
        public boolean italic;
        public int resourceId;

        public FontFile(String str, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
            this.fileName = str;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getResourceId() {
            return this.resourceId;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public String getVariationSettings() {
            return this.variationSettings;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }
    }

}
