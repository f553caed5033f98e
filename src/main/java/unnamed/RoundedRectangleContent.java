/*
 * Builds the Lottie path for a rounded rectangle from three animated values: position (the
 * centre), size and corner radius. The animations are added to the layer and report changes
 * through onValueChanged, which marks the cached path stale and asks the drawable to redraw.
 * getPath rebuilds the path only when it is stale. setContents links earlier simultaneous modifier
 * contents through the path builder and takes a radius limit from a trim-path content. Value
 * callbacks for size, position and corner radius are set on the matching animation.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;

import java.util.List;

public class RoundedRectangleContent implements BaseAnimation.AnimationListener, ExtendedSource, KeyPathElement {
  public final LottieDrawable lottieDrawable;
  public final Path path = new Path();
  public final RectF rect = new RectF();

  public final String name;
  public final boolean hidden;

  public final PathBuilder pathBuilder = new PathBuilder();
  /**
   * Set false by invalidate and true by getPath, so repeated getPath calls between changes return
   * the same Path without rebuilding it.
   */
  public boolean pathValid;

  public final BaseAnimation<?, PointF> sizeAnimation;
  public final BaseAnimation<?, PointF> positionAnimation;
  public final BaseAnimation<?, Float> cornerRadiusAnimation;
  /**
   * Set by setContents from an earlier trim-path content, and read only when the animated radius
   * is 0.
   */
  public BaseAnimation<Float, Float> cornerRadiusClamp = null;

  public RoundedRectangleContent(LottieDrawable lottieDrawable, BaseLayer layer,
                                 RoundedRectangleShape rectShape) {
    this.name = rectShape.getName();
    this.hidden = rectShape.isHidden();
    this.lottieDrawable = lottieDrawable;

    positionAnimation = rectShape.getPosition().createAnimation();
    sizeAnimation = rectShape.getSize().createAnimation();
    cornerRadiusAnimation = rectShape.getCornerRadius().createAnimation();

    layer.addAnimation(positionAnimation);
    layer.addAnimation(sizeAnimation);
    layer.addAnimation(cornerRadiusAnimation);

    positionAnimation.addUpdateListener(this);
    sizeAnimation.addUpdateListener(this);
    cornerRadiusAnimation.addUpdateListener(this);
  }

  @Override
  public void onValueChanged() {
    invalidate();
  }

  @Override
  public void setContents(List<NamedNode> contentsBefore, List<NamedNode> contentsAfter) {
    for (int i = 0; i < contentsBefore.size(); i++) {
      NamedNode content = contentsBefore.get(i);
      ModifierContent pathContent;
      // Only modifiers in SIMULTANEOUSLY mode join the path builder, and each one registers this
      // shape with itself.
      if (content instanceof ModifierContent
          && (pathContent = (ModifierContent) content).getMode() == ContentModes.Mode.SIMULTANEOUSLY) {
        pathBuilder.addModifier(pathContent);
        pathContent.register(this);
      } else if (content instanceof TrimPathContent) {
          // 取得用于限制圆角半径的动画
          TrimPathContent trimPathContent = (TrimPathContent) content;
          cornerRadiusClamp = trimPathContent.getTrimPath();
      }
    }
  }

  public final void invalidate() {
    pathValid = false;
    lottieDrawable.invalidateSelf();
  }

  @Override
  public <T> void addValueCallback(
      T property, LottieCallback<T> callback) {
    // Properties other than SIZE, POSITION and CORNER_RADIUS are ignored. The casts are unchecked,
    // so the callback's value type must match the property.
    if (property == LottieProperty.SIZE) {
      sizeAnimation.setValueCallback((LottieCallback<PointF>) callback);
    } else if (property == LottieProperty.POSITION) {
      positionAnimation.setValueCallback((LottieCallback<PointF>) callback);
    } else if (property == LottieProperty.CORNER_RADIUS) {
      cornerRadiusAnimation.setValueCallback((LottieCallback<Float>) callback);
    }
  }

  @Override
  public void resolveKeyPath(
      KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Path getPath() {
    if (pathValid) {
      return path;
    }
    path.reset();

    // A hidden shape gives an empty path marked valid, so it is not rebuilt until the next change.
    if (hidden) {
      pathValid = true;
      return path;
    }

    PointF size = sizeAnimation.getValue();
    float halfWidth = size.x / 2f;
    float halfHeight = size.y / 2f;
    BaseAnimation<?, Float> radiusAnimation = cornerRadiusAnimation;
    // The radius comes from the float animation. When it is 0 and a clamp exists, the clamp value,
    // capped at half the shorter side, is used instead.
    float radius = radiusAnimation == null ? 0f : ((FloatAnimation) radiusAnimation).getFloatValue();
    if (radius == 0f && cornerRadiusClamp != null) {
      radius = Math.min(cornerRadiusClamp.getValue(), Math.min(halfWidth, halfHeight));
    }

    // The radius is capped at half the shorter side so arcs on the same edge cannot overlap. A
    // 40×100 rectangle with radius 30 gets radius 20, which makes its short ends fully round.
    float maxRadius = Math.min(halfWidth, halfHeight);
    if (radius > maxRadius) {
      radius = maxRadius;
    }
    PointF position = positionAnimation.getValue();
    // Draw the rectangle top right corner down to bottom right corner.
    path.moveTo(position.x + halfWidth, position.y - halfHeight + radius);
    path.lineTo(position.x + halfWidth, position.y + halfHeight - radius);
    // Each corner arc lies in a 2r square box at that corner, with sweeps starting at 0, 90, 180
    // and 270 degrees in turn. For centre (50,50), size 40×100 and radius 20, the path starts at
    // (70,20), runs to (70,80) and arcs inside the box (30,60)-(70,100).
    if (radius > 0) {
      rect.set(
          position.x + halfWidth - 2 * radius,
          position.y + halfHeight - 2 * radius,
          position.x + halfWidth,
          position.y + halfHeight);
      path.arcTo(rect, 0, 90, false);
    }

    // Draw the rectangle bottom right corner to bottom left corner.
    path.lineTo(position.x - halfWidth + radius, position.y + halfHeight);
    if (radius > 0) {
      rect.set(
          position.x - halfWidth,
          position.y + halfHeight - 2 * radius,
          position.x - halfWidth + 2 * radius,
          position.y + halfHeight);
      path.arcTo(rect, 90, 90, false);
    }

    // Draw the rectangle bottom left corner up to top left corner.
    path.lineTo(position.x - halfWidth, position.y - halfHeight + radius);
    if (radius > 0) {
      rect.set(
          position.x - halfWidth,
          position.y - halfHeight,
          position.x - halfWidth + 2 * radius,
          position.y - halfHeight + 2 * radius);
      path.arcTo(rect, 180, 90, false);
    }

    // Draw the rectangle top left corner to the top right corner.
    path.lineTo(position.x + halfWidth - radius, position.y - halfHeight);
    if (radius > 0) {
      rect.set(
          position.x + halfWidth - 2 * radius,
          position.y - halfHeight,
          position.x + halfWidth,
          position.y - halfHeight + 2 * radius);
      path.arcTo(rect, 270, 90, false);
    }

    path.close();

    // The finished path is handed to the path builder, which holds the modifiers collected in
    // setContents.
    pathBuilder.addPath(path);
    pathValid = true;
    return path;
  }
}
