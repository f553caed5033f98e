/*
 * Picks how far an image of a given source size is scaled toward a requested size, as a factor on
 * each side (1 keeps the size, 0.5 halves it), and whether decoding favours memory or quality. The
 * static block builds one shared instance each of FIT_CENTER, CENTER_INSIDE, CENTER_OUTSIDE and
 * NONE. DEFAULT is the same instance as CENTER_OUTSIDE, and OPTION holds it as its fallback value.
 * FIT_CENTER switches between exact and power-of-two factors on ATLEAST_KITKAT, and CENTER_INSIDE
 * builds on FIT_CENTER.
 */
package unnamed;

import android.os.Build;

public abstract class DownsampleStrategy {
    public static final DownsampleStrategy FIT_CENTER;

    public static final DownsampleStrategy CENTER_INSIDE;

    public static final DownsampleStrategy CENTER_OUTSIDE;

    public static final DownsampleStrategy NONE;

    public static final DownsampleStrategy DEFAULT;

    private static final String STRATEGY_OPTION = "com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy";
    public static final Option<DownsampleStrategy> OPTION;

    public static final boolean ATLEAST_KITKAT;

    static {
        new AtLeast();
        new AtMost();
        FIT_CENTER = new FitCenter();
        CENTER_INSIDE = new CenterInside();
        CENTER_OUTSIDE = new CenterOutside();
        NONE = new None();
        DEFAULT = CENTER_OUTSIDE;
        // Must follow the DEFAULT assignment, or the option would be built with a null default.
        OPTION = Option.withDefault(STRATEGY_OPTION, DEFAULT);
        ATLEAST_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public abstract float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);
  
    public abstract DecodeMode getDecodeMode(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);

    public enum DecodeMode {
        MEMORY,
        QUALITY
    }

    /**
     * Power-of-two scale from the smaller integer ratio, so the result stays at least as large as requested.
     */
    public static class AtLeast extends DownsampleStrategy {
        @Override
        public float getScaleFactor(
                int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            // Integer division floors each ratio. For a 1000x800 source and a 300x200 request,
            // min(4, 3) = 3, highestOneBit gives 2, and the factor is 0.5, so 500x400 still covers
            // the request. A source smaller than the request gives 0 and a factor of 1. Requested
            // sizes must be non-zero, or the division throws.
            int minPercentage = Math.min(sourceHeight / requestedHeight, sourceWidth / requestedWidth);
            return minPercentage != 0 ? 1f / Integer.highestOneBit(minPercentage) : 1f;
        }

        @Override
        public DecodeMode getDecodeMode(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return DecodeMode.QUALITY;
        }
    }

    /**
     * Scales so that the image covers the requested size in both dimensions.
     */
    public static class CenterOutside extends DownsampleStrategy {
        @Override
        public float getScaleFactor(
                int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            // The larger ratio lets both sides reach the request: 1000x800 to 300x200 gives
            // max(0.3, 0.25) = 0.3, that is 300x240. The factor can exceed 1 for a small source.
            return Math.max((float) requestedWidth / sourceWidth,
                    (float) requestedHeight / sourceHeight);
        }

        @Override
        public DecodeMode getDecodeMode(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return DecodeMode.QUALITY;
        }
    }

    /**
     * Like {@link #FIT_CENTER}, but never scales up.
     */
    public static class CenterInside extends DownsampleStrategy {

        @Override
        public float getScaleFactor(
                int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            // Caps FIT_CENTER's factor at 1, so a small source stays at its own size.
            return Math.min(1f, FIT_CENTER.getScaleFactor(
                    sourceWidth, sourceHeight, requestedWidth, requestedHeight));
        }

        @Override
        public DecodeMode getDecodeMode(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            // A factor of exactly 1 means no downscaling, so QUALITY. Otherwise the mode follows
            // FIT_CENTER, which depends on the platform level.
            if (getScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight) == 1f) {
                return DecodeMode.QUALITY;
            } else {
                return FIT_CENTER.getDecodeMode(
                        sourceWidth, sourceHeight, requestedWidth, requestedHeight);
            }
        }
    }

    /** Keeps the original size. */
    public static class None extends DownsampleStrategy {
        @Override
        public float getScaleFactor(
                int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return 1f;
        }

        @Override
        public DecodeMode getDecodeMode(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return DecodeMode.QUALITY;
        }
    }

    /**
     * Power-of-two scale rounded so the result is no larger than requested.
     */
    public static class AtMost extends DownsampleStrategy {
        @Override
        public float getScaleFactor(
                int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            // Rounds the larger ratio up: 1000x800 to 300x200 gives ceil(max(4.0, 3.33)) = 4.
            int maxIntegerFactor = (int) Math.ceil(Math.max((float) sourceHeight / requestedHeight,
                    (float) sourceWidth / requestedWidth));
            // Floors to a power of two and is at least 1. A source smaller than the request (ceil
            // gives 1, or 0 for an empty source) therefore keeps a factor of 1.
            int lesserOrEqualSampleSize = Math.max(1, Integer.highestOneBit(maxIntegerFactor));
            // Doubles the power when it falls short of the ratio. A power of 4 against a ratio of
            // 4 stays 4, giving 0.25 (250x200). A ratio of 3 has power 2 < 3 and becomes 4, so the
            // result is never larger than requested.
            return 1f / (lesserOrEqualSampleSize << (lesserOrEqualSampleSize >= maxIntegerFactor ? 0 : 1));
        }

        @Override
        public DecodeMode getDecodeMode(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return DecodeMode.MEMORY;
        }
    }  
    /**
     * Fits the image inside the requested size. Before KitKat only power-of-two factors are used.
     */
    public static class FitCenter extends DownsampleStrategy {

        @Override
        public float getScaleFactor(
                int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {

            if (ATLEAST_KITKAT) {
                // The smaller ratio makes the whole image fit: 1000x800 to 300x200 gives min(0.3,
                // 0.25) = 0.25, that is 250x200.
                return Math.min((float) requestedWidth / sourceWidth,
                        (float) requestedHeight / sourceHeight);
            } else {
                // Uses floored integer ratios. max(4, 3) = 4 gives 0.25, while a maximum of 3
                // rounds down to 2 and gives 0.5, which can leave the result larger than
                // requested. A maximum of 0 keeps a factor of 1. Requested sizes must be non-zero.
                int maxIntegerFactor = Math.max(sourceHeight / requestedHeight, sourceWidth / requestedWidth);
                return maxIntegerFactor == 0 ? 1f : 1f / Integer.highestOneBit(maxIntegerFactor);
            }
        }

        @Override
        public DecodeMode getDecodeMode(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            if (ATLEAST_KITKAT) {
                return DecodeMode.QUALITY;
            } else {
                return DecodeMode.MEMORY;
            }
        }
    }
}
