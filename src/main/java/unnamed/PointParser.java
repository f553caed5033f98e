/*
 * Reads two numbers, either bare or inside a JSON array, as percentages scaled by the given
 * factor: [50, 200] with scale 2 gives (1, 4).
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class PointParser implements ValueDecoder<Size> {

  public static final PointParser INSTANCE = new PointParser();

  @Override
  public Size decode(JsonReader reader, float scale) throws IOException {
    boolean isArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
    if (isArray) reader.beginArray();

    float x = (float) reader.nextDouble();
    float y = (float) reader.nextDouble();

    // Skips any extra elements so that endArray matches.
    while (reader.hasNext()) {
      reader.skipValue();
    }

    if (isArray) reader.endArray();

    return new Size(
      x / 100F * scale,
      y / 100F * scale
    );
  }
}
