/*
 * Decodes a PointF from JSON by delegating to JsonUtils.jsonToPoint with the given scale, through
 * one shared instance that holds no state.
 */
package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.EOFException;

public class PointFParser implements ValueDecoder<PointF> {

  public static final PointFParser INSTANCE = new PointFParser();

  @Override
  public PointF decode(JsonReader reader, float scale) throws EOFException, DataException {
    return JsonUtils.jsonToPoint(reader, scale);
  }
}
