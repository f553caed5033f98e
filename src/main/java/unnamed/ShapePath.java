/*
 * Holds fixed data for a named path shape: its keyframed path data, index and hidden flag. When
 * content is built, it creates a ShapeContent bound to the given drawable and layer.
 */
package unnamed;

public class ShapePath implements ContentNode {

  public final String name;
  public final int index;
  public final PathKeyframeAnimation shapeData;
  public final boolean hidden;

  public ShapePath(String name, int index, PathKeyframeAnimation shapeData, boolean hidden) {
    this.name = name;
    this.index = index;
    this.shapeData = shapeData;
    this.hidden = hidden;
  }

  @Override
  public Subscriber createContent(com.airbnb.lottie.a drawable, BaseLayer layer) {
    return new ShapeContent(drawable, layer, this);
  }

  public String getName() {
    return name;
  }

  public PathKeyframeAnimation getShapeData() {
    return shapeData;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override
  public String toString() {
    return "ShapePath{" + "name=" + name + ", index=" + index + '}';
  }
}
