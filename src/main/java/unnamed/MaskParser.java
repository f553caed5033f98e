/*
 * Builds a Mask from one JSON object of a Lottie composition, reading the mode, pt, o and inv keys
 * in any order and passing every other key to the reader's u method.
 */
package unnamed;

import java.io.EOFException;

public class MaskParser {
    public static Mask parseMask(JsonReader reader, LottieComposition composition)
            throws EOFException, DataException {
        // Keys absent from the object leave these defaults, so the Mask can get a null mode, path
        // or opacity, with inverted false.
        Mask.MaskMode mode = null;
        boolean inverted = false;
        MaskPath path = null;
        KeyframeList opacity = null;

        reader.f();
        while (reader.j()) {
            String name = reader.n();
            switch (name) {
                case "mode":
                    String modeName = reader.o();
                    // Single-letter codes select the mode; "i" also records a composition warning,
                    // and any unknown code is logged and treated as add, e.g. "x" gives
                    // MASK_MODE_ADD.
                    switch (modeName) {
                        case "a":
                            mode = Mask.MaskMode.MASK_MODE_ADD;
                            break;
                        case "s":
                            mode = Mask.MaskMode.MASK_MODE_SUBTRACT;
                            break;
                        case "n":
                            mode = Mask.MaskMode.MASK_MODE_NONE;
                            break;
                        case "i":
                            composition.addWarning("Animation contains intersect masks. They are not supported but will be treated like add masks.");
                            mode = Mask.MaskMode.MASK_MODE_INTERSECT;
                            break;
                        default:
                            LogUtils.c("Unknown mask mode " + modeName + ". Defaulting to Add.");
                            mode = Mask.MaskMode.MASK_MODE_ADD;
                    }
                    break;
                case "pt":
                    path = AnimatableParser.k(reader, composition);
                    break;
                case "o":
                    opacity = AnimatableParser.h(reader, composition);
                    break;
                case "inv":
                    inverted = reader.k();
                    break;
                default:
                    reader.u();
            }
        }
        reader.h();
        return new Mask(mode, path, opacity, inverted);
    }
}
