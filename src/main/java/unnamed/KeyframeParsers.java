/*
 * Parses a position property from a JSON object. Key "k" yields a keyframe list, while separate
 * "x" and "y" keys yield a StaticValue pair. A string under x or y is skipped and adds an
 * expressions warning to the composition. parseKeyframes reads an array of keyframes and passes
 * the list through CollectionUtils.reverse, or wraps a single non-array value in one keyframe.
 */
package unnamed;

import android.graphics.PointF;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

public class KeyframeParsers {
  public static final JsonReader.JsonOptions POSITION_NAMES = JsonReader.JsonOptions.of("k", "x", "y");

  public static AnimatableValue<PointF, PointF> parseAnimatableValue(
      JsonReader reader, LottieComposition composition)
      throws EOFException, DataException {
    AnimatableValue<PointF, PointF> anim = null;
    AnimatableFloatValue xAnimation = null;
    AnimatableFloatValue yAnimation = null;
    boolean hasExpression = false;
    reader.beginObject();
    while (reader.peek() != JsonReader.Token.END_OBJECT) {
      switch (reader.selectName(POSITION_NAMES)) {
        case 0:
          anim = parseKeyframes(reader, composition);
          break;
        case 1:
          if (reader.peek() == JsonReader.Token.STRING) {
            hasExpression = true;
            reader.skipValue();
          } else {
            xAnimation = ContentParsers.parseValue(reader, composition);
          }
          break;
        case 2:
          if (reader.peek() == JsonReader.Token.STRING) {
            hasExpression = true;
            reader.skipValue();
          } else {
            yAnimation = ContentParsers.parseValue(reader, composition);
          }
          break;
        default:
          // Unknown keys are skipped with their values, so the loop always reaches END_OBJECT.
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();
    if (hasExpression) {
      composition.addWarning("Lottie doesn't support expressions.");
    }
    // "k" takes precedence over x and y. Without it, either of x or y can be null if its key was
    // missing or held a string.
    if (anim != null) {
      return anim;
    } else {
      // Separate x and y values
      return new StaticValue(xAnimation, yAnimation);
    }
  }

  public static KeyframeList parseKeyframes(JsonReader reader, LottieComposition composition)
      throws EOFException, DataException {

    List<Keyframe> keyframes = new ArrayList<>();
    if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
      reader.beginArray();
      while (reader.hasNext()) {
        keyframes.add(JsonParser.parse(reader, composition));
      }
      reader.endArray();
      CollectionUtils.reverse(keyframes);
    } else {
      // Not an array: parse the value as a single keyframe.
      Object value = ValueParser.parse(reader, ValueParserFactory.create());
      keyframes.add(new Keyframe(value));
    }

    return new KeyframeList(keyframes);
  }
}
