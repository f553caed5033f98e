/*
 * Reads one fill shape from JSON into a ShapeFill. A key loop fills local variables from the
 * recognised keys and skips any other key with its value. Defaults then replace absent fields
 * before the result is built. Colour and opacity are parsed through ContentParsers, with the
 * composition passed along.
 */
package unnamed;

import android.graphics.Path;

import java.io.EOFException;
import java.util.Collections;

public class FillParser {
    /**
     * Key order matters: the index from selectName picks the switch case, so nm is case 0, c is
     * case 1, and so on through hd at case 5.
     */
    public static final JsonReader.JsonOptions NAMES = ((JsonReader.JsonOptions) null).of("nm", "c", "o", "fillEnabled", "r", "hd");

    public static ShapeFill parse(final JsonReader jsonReader, final LottieComposition lottieComposition) throws EOFException, DataException {
        String name = null;
        KeyframeList opacity = null;
        boolean hidden = false;
        int fillTypeValue = 1;
        boolean fillEnabled = false;
        Position color = null;
        while (jsonReader.hasNext()) {
            switch (jsonReader.selectName(FillParser.NAMES)) {
                case 0: {
                    name = jsonReader.nextString();
                    continue;
                }
                case 1: {
                    color = ContentParsers.parsePosition(jsonReader, lottieComposition);
                    continue;
                }
                case 2: {
                    opacity = ContentParsers.parseKeyframeList(jsonReader, lottieComposition);
                    continue;
                }
                case 3: {
                    fillEnabled = jsonReader.nextBoolean();
                    continue;
                }
                case 4: {
                    fillTypeValue = jsonReader.nextInt();
                    continue;
                }
                case 5: {
                    hidden = jsonReader.nextBoolean();
                    continue;
                }
                default: {
                    jsonReader.skipName();
                    jsonReader.skipValue();
                    continue;
                }
            }
        }
        // Without an o key, opacity falls back to a single static keyframe of 100.
        KeyframeList list = opacity;
        if (opacity == null) {
            list = new KeyframeList(Collections.singletonList(new Keyframe<>(100)));
        }
        // Only r equal to 1 gives WINDING, and 1 is also the value when r is missing. An r of 2, 0
        // or anything else gives EVEN_ODD.
        final Path.FillType fillType = (fillTypeValue == 1) ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
        return new ShapeFill(name, fillEnabled, fillType, color, list, hidden);
    }
}
