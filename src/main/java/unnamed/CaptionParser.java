/*
 * Reads one JSON object from the reader into a ShapeTrimPath by matching each key against
 * FIELD_NAMES by index. The key nm gives the name, c and o the start and end Scale values (parsed
 * with false as the last argument), tr a transform from ShadowParser, and hd the hidden flag.
 * Unknown keys are skipped, and absent keys leave null or false in the result.
 */
package unnamed;

import java.io.EOFException;

public class CaptionParser {
    public static final JsonReader.JsonOptions FIELD_NAMES = JsonReader.JsonOptions.of("nm", "c", "o", "tr", "hd");

    public static ShapeTrimPath parse(JsonReader reader, LottieComposition composition)
            throws EOFException, DataException {
        String name = null;
        Scale start = null;
        Scale end = null;
        AnimatableTransform offset = null;
        boolean hidden = false;

        while (reader.hasNext()) {
            switch (reader.selectName(FIELD_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    start = ContentParsers.parseScale(reader, composition, false);
                    break;
                case 2:
                    end = ContentParsers.parseScale(reader, composition, false);
                    break;
                case 3:
                    offset = ShadowParser.parseTransform(reader, composition);
                    break;
                case 4:
                    hidden = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }

        return new ShapeTrimPath(name, start, end, offset, hidden);
    }
}
