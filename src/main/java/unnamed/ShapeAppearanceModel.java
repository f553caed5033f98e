/*
 * Describes a shape as four corner treatments, four corner sizes and four edge treatments, and
 * creates these descriptions from code or from Android style attributes. The style-based factories
 * resolve a corner family and size for each corner and fill a ShapeAppearanceBuilder, whose
 * build() copies its twelve references into a new model. toBuilder copies the references back, so
 * a model is varied by adjusting a builder and building again. isRoundRect checks whether the
 * result is a plain rounded rectangle for given bounds.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

/** Corner treatments, corner sizes and edge treatments of a shape. */
public class ShapeAppearanceModel {

  public static final RectMeasurer HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);

  public CornerTreatment topLeftCorner;

  public CornerTreatment topRightCorner;

  public CornerTreatment bottomRightCorner;

  public CornerTreatment bottomLeftCorner;

  /**
   * Sizes yield a value only when measured against bounds, as isRoundRect does.
   */
  public RectMeasurer topLeftCornerSize;

  public RectMeasurer topRightCornerSize;

  public RectMeasurer bottomRightCornerSize;

  public RectMeasurer bottomLeftCornerSize;

  public EdgeTreatment topEdge;

  public EdgeTreatment bottomEdge;

  public EdgeTreatment leftEdge;

  public EdgeTreatment rightEdge;

  /**
   * Receives one corner size and returns its replacement; withTransformedCornerSizes calls it once
   * per corner.
   */
  public interface CornerSizeTransform {

    RectMeasurer transform( RectMeasurer cornerSize);
  }

  public static final class ShapeAppearanceBuilder {

    public CornerTreatment topLeftCorner;
    public CornerTreatment topRightCorner;
    public CornerTreatment bottomRightCorner;
    public CornerTreatment bottomLeftCorner;
    public RectMeasurer topLeftCornerSize;
    public RectMeasurer topRightCornerSize;
    public RectMeasurer bottomRightCornerSize;
    public RectMeasurer bottomLeftCornerSize;
    public EdgeTreatment topEdge;
    public EdgeTreatment bottomEdge;
    public EdgeTreatment leftEdge;
    public EdgeTreatment rightEdge;

    /**
     * Defaults match the model's no-argument constructor: factory-made corner and edge treatments
     * and absolute sizes of zero.
     */
    public ShapeAppearanceBuilder() {
      topLeftCorner = CornerFactory.createCornerTreatment();
      topRightCorner = CornerFactory.createCornerTreatment();
      bottomRightCorner = CornerFactory.createCornerTreatment();
      bottomLeftCorner = CornerFactory.createCornerTreatment();
      topLeftCornerSize = new AbsoluteCornerSize(0);
      topRightCornerSize = new AbsoluteCornerSize(0);
      bottomRightCornerSize = new AbsoluteCornerSize(0);
      bottomLeftCornerSize = new AbsoluteCornerSize(0);
      topEdge = CornerFactory.createEdgeTreatment();
      bottomEdge = CornerFactory.createEdgeTreatment();
      leftEdge = CornerFactory.createEdgeTreatment();
      rightEdge = CornerFactory.createEdgeTreatment();
    }

    /**
     * References are shared with the source model rather than copied, so changing a treatment
     * object affects both.
     */
    public ShapeAppearanceBuilder( ShapeAppearanceModel previous) {
      this.topLeftCorner = previous.topLeftCorner;
      this.topRightCorner = previous.topRightCorner;
      this.bottomRightCorner = previous.bottomRightCorner;
      this.bottomLeftCorner = previous.bottomLeftCorner;
      this.topLeftCornerSize = previous.topLeftCornerSize;
      this.topRightCornerSize = previous.topRightCornerSize;
      this.bottomRightCornerSize = previous.bottomRightCornerSize;
      this.bottomLeftCornerSize = previous.bottomLeftCornerSize;
      this.topEdge = previous.topEdge;
      this.bottomEdge = previous.bottomEdge;
      this.leftEdge = previous.leftEdge;
      this.rightEdge = previous.rightEdge;
    }

    public ShapeAppearanceModel build() {
      return new ShapeAppearanceModel(this);
    }

    /**
     * Each corner gets its own new absolute size, which discards any relative size set before.
     */
    public ShapeAppearanceBuilder setAllCornerSizes( float size) {
      return setTopLeftCornerSizeValue(size)
          .setTopRightCornerSizeValue(size)
          .setBottomLeftCornerSizeValue(size)
          .setBottomRightCornerSizeValue(size);
    }

    /**
     * The order matters: setTopLeftCorner may set a size taken from the new treatment's radius,
     * and setTopLeftCornerSize then overwrites it, so the explicit size always wins.
     */
    public ShapeAppearanceBuilder setTopLeftCornerWithSize( int cornerFamily,  RectMeasurer cornerSize) {
      return setTopLeftCorner(CornerFactory.createCornerByFamily(cornerFamily))
          .setTopLeftCornerSize(cornerSize);
    }

    public ShapeAppearanceBuilder setTopLeftCorner( CornerTreatment cornerTreatment) {
      this.topLeftCorner = cornerTreatment;

      // extractEdgeSize returns -1 for treatments without a radius, leaving the current size
      // untouched; a rounded or cut treatment replaces the size with its radius as an absolute
      // value.
      float cornerSize = extractEdgeSize(topLeftCorner);
      if (cornerSize != -1) {
        setTopLeftCornerSizeValue(cornerSize);
      }

      return this;
    }

    /**
     * Wraps the float in a new AbsoluteCornerSize, so a relative size set earlier is replaced.
     */
    public ShapeAppearanceBuilder setTopLeftCornerSizeValue( float size) {
      this.topLeftCornerSize = new AbsoluteCornerSize(size);
      return this;
    }

    public ShapeAppearanceBuilder setTopLeftCornerSize( RectMeasurer topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

    public ShapeAppearanceBuilder setTopRightCornerWithSize( int cornerFamily,  RectMeasurer cornerSize) {
      return setTopRightCorner(CornerFactory.createCornerByFamily(cornerFamily))
          .setTopRightCornerSize(cornerSize);
    }

    /**
     * As with setTopLeftCorner, a rounded or cut treatment's radius also becomes this corner's
     * absolute size.
     */
    public ShapeAppearanceBuilder setTopRightCorner( CornerTreatment topRightCorner) {
      this.topRightCorner = topRightCorner;

      float cornerSize = extractEdgeSize(this.topRightCorner);
      if (cornerSize != -1) {
        setTopRightCornerSizeValue(cornerSize);
      }

      return this;
    }

    public ShapeAppearanceBuilder setTopRightCornerSizeValue( float size) {
      this.topRightCornerSize = new AbsoluteCornerSize(size);
      return this;
    }

    public ShapeAppearanceBuilder setTopRightCornerSize( RectMeasurer topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    /**
     * As with the top-left variant, the passed size is applied after the treatment and overrides
     * any radius it carried.
     */
    public ShapeAppearanceBuilder setBottomRightCornerWithSize( int cornerFamily,  RectMeasurer cornerSize) {
      return setBottomRightCorner(CornerFactory.createCornerByFamily(cornerFamily))
          .setBottomRightCornerSize(cornerSize);
    }

    public ShapeAppearanceBuilder setBottomRightCorner( CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;

      float cornerSize = extractEdgeSize(this.bottomRightCorner);
      if (cornerSize != -1) {
        setBottomRightCornerSizeValue(cornerSize);
      }

      return this;
    }

    public ShapeAppearanceBuilder setBottomRightCornerSizeValue( float size) {
      this.bottomRightCornerSize = new AbsoluteCornerSize(size);
      return this;
    }

    public ShapeAppearanceBuilder setBottomRightCornerSize( RectMeasurer bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

    public ShapeAppearanceBuilder setBottomLeftCornerWithSize( int cornerFamily,  RectMeasurer cornerSize) {
      return setBottomLeftCorner(CornerFactory.createCornerByFamily(cornerFamily))
          .setBottomLeftCornerSize(cornerSize);
    }

    public ShapeAppearanceBuilder setBottomLeftCorner( CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;

      float cornerSize = extractEdgeSize(this.bottomLeftCorner);
      if (cornerSize != -1) {
        setBottomLeftCornerSizeValue(cornerSize);
      }

      return this;
    }

    public ShapeAppearanceBuilder setBottomLeftCornerSizeValue( float size) {
      this.bottomLeftCornerSize = new AbsoluteCornerSize(size);
      return this;
    }

    public ShapeAppearanceBuilder setBottomLeftCornerSize( RectMeasurer bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }

    /**
     * Only the top edge has a setter here; the other edges keep what the constructor assigned.
     */
    public ShapeAppearanceBuilder setTopEdge( EdgeTreatment topEdge) {
      this.topEdge = topEdge;
      return this;
    }

    /**
     * Reads the radius field of the two known treatment classes and returns -1 for any other
     * value, including null, which matches neither instanceof check.
     */
    public static float extractEdgeSize( CornerTreatment corner) {
      if (corner instanceof RoundedCornerTreatment) {
        return ((RoundedCornerTreatment) corner).cornerRadius;
      }
      if (corner instanceof CutCornerTreatment) {
        return ((CutCornerTreatment) corner).cornerRadius;
      }

      return -1;
    }
  }

  /**
   * Sets up the same defaults as a fresh builder, without going through one.
   */
  public ShapeAppearanceModel() {
    topLeftCorner = CornerFactory.createCornerTreatment();
    topRightCorner = CornerFactory.createCornerTreatment();
    bottomRightCorner = CornerFactory.createCornerTreatment();
    bottomLeftCorner = CornerFactory.createCornerTreatment();
    topLeftCornerSize = new AbsoluteCornerSize(0);
    topRightCornerSize = new AbsoluteCornerSize(0);
    bottomRightCornerSize = new AbsoluteCornerSize(0);
    bottomLeftCornerSize = new AbsoluteCornerSize(0);
    topEdge = CornerFactory.createEdgeTreatment();
    bottomEdge = CornerFactory.createEdgeTreatment();
    leftEdge = CornerFactory.createEdgeTreatment();
    rightEdge = CornerFactory.createEdgeTreatment();
  }

  /**
   * Takes the builder's references as they are; later setter calls on the builder change only the
   * builder's fields, but treatment objects stay shared.
   */
  public ShapeAppearanceModel( ShapeAppearanceBuilder builder) {
    this.topLeftCorner = builder.topLeftCorner;
    this.topRightCorner = builder.topRightCorner;
    this.bottomRightCorner = builder.bottomRightCorner;
    this.bottomLeftCorner = builder.bottomLeftCorner;
    this.topLeftCornerSize = builder.topLeftCornerSize;
    this.topRightCornerSize = builder.topRightCornerSize;
    this.bottomRightCornerSize = builder.bottomRightCornerSize;
    this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
    this.topEdge = builder.topEdge;
    this.bottomEdge = builder.bottomEdge;
    this.leftEdge = builder.leftEdge;
    this.rightEdge = builder.rightEdge;
  }

  public static ShapeAppearanceBuilder createBuilder() {
    return new ShapeAppearanceBuilder();
  }

  /**
   * Reads the style with a default corner size of zero pixels.
   */
  public static ShapeAppearanceBuilder createBuilderFromStyle(
       Context context, int styleResId, int defaultStyleResId) {
    return createBuilderFromStyleWithCornerSize(context, styleResId, defaultStyleResId, 0);
  }

  public static ShapeAppearanceBuilder createBuilderFromStyleWithCornerSize(
       Context context,
      int styleResId,
      int defaultStyleResId,
      int defaultCornerSize) {
    return createBuilderFromAttributes(
        context, styleResId, defaultStyleResId, new AbsoluteCornerSize(defaultCornerSize));
  }

  public static ShapeAppearanceBuilder createBuilderFromAttributes(
       Context context,
      int styleResId,
      int defaultStyleResId,
       RectMeasurer defaultCornerSize) {

    // With a second style id, the first style becomes the theme of a wrapped context and
    // attributes are read from the second, so theme references in it resolve against the first;
    // with 0, the first style is read directly.
    if (defaultStyleResId != 0) {
      context = new ContextThemeWrapper(context, styleResId);
      styleResId = defaultStyleResId;
    }
    TypedArray a = context.obtainStyledAttributes(styleResId, R.styleable.ShapeAppearance);
    try {
      // Each per-corner family falls back to the shared cornerFamily, which itself defaults to 0.
      int cornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
      int cornerTopLeft =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
      int cornerTopRight =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
      int cornerBottomRight =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
      int cornerBottomLeft =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);

      // Sizes cascade the same way: a per-corner size wins, then cornerSize, then the caller's
      // default; with cornerSize 8dp and cornerSizeTopLeft 50%, top-left gets a relative 0.5 and
      // the other three an absolute 8dp in pixels.
      RectMeasurer cornerSize = readCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      RectMeasurer cornerSizeTopLeft =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
      RectMeasurer cornerSizeTopRight =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
      RectMeasurer cornerSizeBottomRight =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
      RectMeasurer cornerSizeBottomLeft =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);
      // Each WithSize call applies the resolved size after the family's treatment, so a radius
      // carried by the created treatment never replaces it.
      return new ShapeAppearanceBuilder()
          .setTopLeftCornerWithSize(cornerTopLeft, cornerSizeTopLeft)
          .setTopRightCornerWithSize(cornerTopRight, cornerSizeTopRight)
          .setBottomRightCornerWithSize(cornerBottomRight, cornerSizeBottomRight)
          .setBottomLeftCornerWithSize(cornerBottomLeft, cornerSizeBottomLeft);
    } finally {
      // Recycled in finally, so the TypedArray is returned even when reading or building throws.
      a.recycle();
    }
  }

  /**
   * Uses an absolute default corner size of zero for corners whose style names no size.
   */
  public static ShapeAppearanceBuilder createBuilderFromAttrSet(
       Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return createBuilderFromAttrSetWithCornerSize(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  public static ShapeAppearanceBuilder createBuilderFromAttrSetWithCornerSize(
       Context context,
       AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      int defaultCornerSize) {
    return createBuilderFromMaterialAttrs(context, attrs, defStyleAttr, defStyleRes,
        new AbsoluteCornerSize(defaultCornerSize));
  }

  public static ShapeAppearanceBuilder createBuilderFromMaterialAttrs(
       Context context,
       AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
       RectMeasurer defaultCornerSize) {
    // Only the two style references are read here, and both are 0 when unset; the array is
    // recycled before delegating, since the shape attributes themselves are read from those
    // styles.
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
    int shapeAppearanceResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
    int shapeAppearanceOverlayResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
    a.recycle();

    return createBuilderFromAttributes(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  /**
   * Returns defaultSize when the attribute is absent or is neither a dimension nor a fraction.
   */
  public static RectMeasurer readCornerSize(
       TypedArray attributes, int index,  RectMeasurer defaultSize) {
    TypedValue value = attributes.peekValue(index);
    if (value == null) {
      return defaultSize;
    }

    if (value.type == TypedValue.TYPE_DIMENSION) {
      // Dimensions are converted to whole pixels with the resources' display metrics; for example,
      // 8dp at a density of 2 gives 16.
      return new AbsoluteCornerSize(
          TypedValue.complexToDimensionPixelSize(value.data, attributes.getResources().getDisplayMetrics()));
    } else if (value.type == TypedValue.TYPE_FRACTION) {
      // Passing 1 as both base and parent base returns the raw fraction, so 50% yields 0.5 and
      // 25%p yields 0.25.
      return new RelativeCornerSize(value.getFraction(1f, 1f));
    }

    return defaultSize;
  }

   public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

   public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }

   public RectMeasurer getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

   public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }

   public RectMeasurer getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

   public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

   public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

   public EdgeTreatment getTopEdge() {
    return topEdge;
  }

   public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }

   public RectMeasurer getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

   public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }

   public RectMeasurer getTopRightCornerSize() {
    return topRightCornerSize;
  }

   /**
    * Edges must be exactly the base EdgeTreatment class, since getClass().equals rejects
    * subclasses, while corners only need to be RoundedCornerTreatment or a subclass of it.
    */
   public boolean isRoundRect( RectF bounds) {
    boolean hasNoEdges =
        (rightEdge.getClass().equals(EdgeTreatment.class))
            && (bottomEdge.getClass().equals(EdgeTreatment.class))
            && (topEdge.getClass().equals(EdgeTreatment.class))
            && (leftEdge.getClass().equals(EdgeTreatment.class));
    // All four sizes are measured against the same bounds and compared with exact float equality
    // to the top-left value, so an absolute and a relative size match whenever they measure to the
    // same number.
    float cornerSize = topLeftCornerSize.measure(bounds);
    boolean hasEqualCornerSizes =
        topRightCornerSize.measure(bounds) == cornerSize
            && bottomLeftCornerSize.measure(bounds) == cornerSize
            && bottomRightCornerSize.measure(bounds) == cornerSize;
    boolean hasRoundedCorners =
        (topRightCorner instanceof RoundedCornerTreatment)
            && (topLeftCorner instanceof RoundedCornerTreatment)
            && (bottomRightCorner instanceof RoundedCornerTreatment)
            && (bottomLeftCorner instanceof RoundedCornerTreatment);

    return hasNoEdges && hasEqualCornerSizes && hasRoundedCorners;
  }

   /**
    * The builder starts from this model's references, so any field left unchanged carries over to
    * what it builds.
    */
   public ShapeAppearanceBuilder toBuilder() {
    return new ShapeAppearanceBuilder(this);
  }

   /**
    * Keeps all treatments and edges and replaces the four sizes with one absolute value.
    */
   public ShapeAppearanceModel withCornerSize( float cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

   /**
    * The transform sees each current size, and its result is stored unchanged; corner treatments
    * and edges carry over.
    */
   public ShapeAppearanceModel withTransformedCornerSizes(
       CornerSizeTransform cornerSizeTransform) {
    return toBuilder()
        .setTopLeftCornerSize(cornerSizeTransform.transform(getTopLeftCornerSize()))
        .setTopRightCornerSize(cornerSizeTransform.transform(getTopRightCornerSize()))
        .setBottomLeftCornerSize(cornerSizeTransform.transform(getBottomLeftCornerSize()))
        .setBottomRightCornerSize(cornerSizeTransform.transform(getBottomRightCornerSize()))
        .build();
  }
}
