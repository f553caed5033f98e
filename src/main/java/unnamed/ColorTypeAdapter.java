/*
 * Decodes a JSON color into a packed ARGB int. It reads three or four numbers, which may be
 * wrapped in an array. When red, green and blue are all at most 1 they are treated as fractions
 * and scaled to 0..255, and the result is then packed with Color.argb.
 */
package unnamed;

import android.graphics.Color;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class ColorTypeAdapter implements ValueDecoder<Integer> {

    public static final ColorTypeAdapter INSTANCE = new ColorTypeAdapter();

    @Override
    public Integer decode(JsonReader reader, float scale) throws IOException {
        boolean isArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        double red = reader.nextDouble();
        double green = reader.nextDouble();
        double blue = reader.nextDouble();
        double alpha = 1.0D;
        // The fourth number is optional, and without it alpha stays fully opaque.
        if (reader.peek() == JsonReader.Token.NUMBER) {
            alpha = reader.nextDouble();
        }
        if (isArray) {
            reader.endArray();
        }
        // Components given in the 0..1 range are scaled up to 0..255
        if (red <= 1.0D && green <= 1.0D && blue <= 1.0D) {
            red *= 255.0D;
            green *= 255.0D;
            blue *= 255.0D;
            if (alpha <= 1.0D) {
                alpha *= 255.0D;
            }
        }

        // Example: [1, 0.5, 0, 0.8] gives argb(204, 255, 127, 0), with each product truncated by
        // the int cast.
        return Color.argb((int) alpha, (int) red, (int) green, (int) blue);
    }

}
