package unnamed;

/**
 * A base class for concrete targets that require a static size to be provided for the requesting
 * view.
 *
 * <p>This class will always immediately provide the given size in the call to {@link
 * #getSize(SizeReadyCallback)}.
 *
 * @param <Z> The resource type of the target.
 */
@Deprecated
public abstract class FixedSizeTarget<Z> extends BaseTarget<Z> {
  public final int width;
  public final int height;

  /** See {@link #FixedSizeTarget(int, int)} - This constructor uses {@link Integer#MIN_VALUE} for both sizes. */
  public FixedSizeTarget() {
    // These defaults go through the same check in getSize as explicit sizes.
    this(Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  /** @param width The width in pixels of the view. */
  public FixedSizeTarget(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public final void getSize(SizeReadyCallback cb) {
    // Sizes are validated here, not in the constructor, so bad values fail only when a size is
    // requested.
    if (!DimensionUtils.isValidDimensions(width, height)) {
      throw new IllegalArgumentException(
          "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
              + " width: "
              + width
              + " and height: "
              + height
              + ", either"
              + " provide dimensions in the constructor or call override()");
    }
    // Answers synchronously and keeps no reference to cb, which is why removeCallback does
    // nothing.
    cb.onSizeReady(width, height);
  }

  @Override
  public void removeCallback(SizeReadyCallback cb) {
    // Do nothing, we never retain a reference to the callback.
  }
}
