package unnamed;

import java.io.EOFException;

public class JsonParser {
    /**
     * Parses an animatable point from Lottie JSON by reading keyframes with PointFParser. It
     * passes a flag telling whether the next token begins an object.
     */
    public static AnimatablePoint parse(JsonReader jsonReader, LottieComposition lottieComposition) throws EOFException, JsonFormatException {
        boolean isObject = jsonReader.q() == JsonReader.Token.BEGIN_OBJECT;
        return new AnimatablePoint(lottieComposition, KeyframeListParser.parse(jsonReader, lottieComposition, ValueParserFactory.create(), PointFParser.INSTANCE, isObject, false));
    }
}
