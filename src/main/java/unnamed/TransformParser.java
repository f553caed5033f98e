/*
 * Parses a transform JSON object. The outer object's "a" key holds an inner object whose "fc",
 * "sc", "sw" and "t" keys give two positions and two scales, passed to the Transform constructor
 * in that order. Unknown keys at both levels are skipped together with their values. When "a" is
 * missing, the result is a Transform with all four parts null.
 */
package unnamed;

import java.io.EOFException;

public class TransformParser {

    /**
     * selectName returns a match's index in these options, and any other result falls to the
     * default branch.
     */
    public static final JsonReader.JsonOptions typeSelector = JsonReader.JsonOptions.of("a");
    public static final JsonReader.JsonOptions fieldSelector =
            JsonReader.JsonOptions.of("fc", "sc", "sw", "t");

    public static Transform parseTransform(JsonReader reader, Composition composition) throws EOFException, DataException {
        reader.beginObject();

        Transform a = null;
        while (reader.hasNext()) {
            switch (reader.selectName(typeSelector)) {
                case 0:
                    // If "a" appears more than once, the last occurrence wins.
                    a = parseTransformFields(reader, composition);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();

        if (a == null) {
            // 无 a 的情况下，也应该正常返回一个 Transform 对象
            return new Transform(null, null, null, null);
        }

        return a;
    }

    public static Transform parseTransformFields(JsonReader reader, Composition composition) throws EOFException, DataException {
        reader.beginObject();

        Position p = null;
        Position s = null;
        Scale sc = null;
        Scale sw = null;


        while (reader.hasNext()) {
            // Keys map by index: fc to p, sc to s, sw to sc and t to sw; the first two are parsed
            // as positions and the last two as scales.
            switch (reader.selectName(fieldSelector)) {
                case 0:
                    p = ContentParsers.parsePosition(reader, composition);
                    break;
                case 1:
                    s = ContentParsers.parsePosition(reader, composition);
                    break;
                case 2:
                    sc = ContentParsers.parseScale(reader, composition);
                    break;
                case 3:
                    sw = ContentParsers.parseScale(reader, composition);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        return new Transform(p, s, sc, sw);
    }
}
