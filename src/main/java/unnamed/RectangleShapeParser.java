/*
 * Reads the fields of a rectangle shape from a JSON object the reader is already inside and builds
 * RectangleShapeData from them. Keys missing from the input leave their fields null, and hidden
 * stays false.
 */
package unnamed;

import android.graphics.PointF;

import java.io.EOFException;

public class RectangleShapeParser {
  /**
   * The index selectName returns for a key is its position in this list, and that index picks the
   * case below, so the order must match.
   */
  public static final JsonReader.JsonOptions NAMES = JsonReader.JsonOptions.of(
      "nm",
      "p",
      "s",
      "r",
      "hd"
  );

  public static RectangleShapeData parse(JsonReader reader, LottieComposition composition)
      throws EOFException, JsonEncodingException {
    String name = null;
    AnimatableValue<PointF, PointF> position = null;
    AnimatableSize size = null;
    Scale cornerRadius = null;
    boolean hidden = false;

    while (reader.hasNext()) {
      switch (reader.selectName(NAMES)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          position = KeyframeParsers.parseAnimatableValue(reader, composition);
          break;
        case 2:
          size = ContentParsers.parseSize(reader, composition);
          break;
        case 3:
          cornerRadius = ContentParsers.parseScale(reader, composition);
          break;
        case 4:
          hidden = reader.nextBoolean();
          break;
        default:
          reader.skipValue();
      }
    }

    return new RectangleShapeData(name, position, size, cornerRadius, hidden);
  }
}
