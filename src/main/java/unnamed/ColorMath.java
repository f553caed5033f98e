/*
 * Converts 8-bit sRGB channel values to and from linear light, and blends two packed ARGB colors
 * through that conversion: blendColors unpacks each channel, linearises red, green and blue,
 * interpolates by ratio, then converts back and repacks.
 */
package unnamed;

public class ColorMath {
    public static float srgbToLinear(float c) {
        return c <= 0.04045f ? c / 12.92f : (float) Math.pow((c + 0.055f) / 1.055f, 2.4f);
    }

    public static float linearToSrgb(float c) {
        return c <= 0.0031308f ?
                12.92f * c :
                (float) (Math.pow(c, 1f / 2.4f) * 1.055f - 0.055f);
    }

    // Color channels are blended in linear space, alpha is blended directly.
    public static int blendColors(float ratio, int colorStart, int colorEnd) {
        // Equal colors come back as they are for any ratio, which skips the conversion round trip.
        if (colorStart == colorEnd) {
            return colorStart;
        }

        float alphaStart = ((colorStart >> 24) & 0xFF) / 255f;
        float redStart = srgbToLinear(((colorStart >> 16) & 0xFF) / 255f);
        float greenStart = srgbToLinear(((colorStart >> 8) & 0xFF) / 255f);
        float blueStart = srgbToLinear((colorStart & 0xFF) / 255f);

        float alphaEnd = ((colorEnd >> 24) & 0xFF) / 255f;
        float redEnd = srgbToLinear(((colorEnd >> 16) & 0xFF) / 255f);
        float greenEnd = srgbToLinear(((colorEnd >> 8) & 0xFF) / 255f);
        float blueEnd = srgbToLinear((colorEnd & 0xFF) / 255f);

        int alpha = Math.round((alphaStart + ratio * (alphaEnd - alphaStart)) * 255f);
        // Blending in linear space brightens midpoints: black and white at ratio 0.5 give linear
        // 0.5, which linearToSrgb turns into about 0.735, so each channel becomes 188 rather than
        // 128.
        int red = Math.round(linearToSrgb(redStart + ratio * (redEnd - redStart)) * 255f);
        int green = Math.round(linearToSrgb(greenStart + ratio * (greenEnd - greenStart)) * 255f);
        int blue = Math.round(linearToSrgb(blueStart + ratio * (blueEnd - blueStart)) * 255f);

        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
}
