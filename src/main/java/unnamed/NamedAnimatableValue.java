/*
 * Pairs a name with a float animatable value. When a Lottie drawable builds layer content, it
 * turns into a TrimPathContent that receives this model.
 */
package unnamed;

public class NamedAnimatableValue implements ShapeModel {
    public final AnimatableValue<Float, Float> animatableValue;

    public final String name;

    public NamedAnimatableValue(String name, AnimatableValue<Float, Float> value) {
        this.name = name;
        this.animatableValue = value;
    }

    @Override
    public NamedNode toContent(com.airbnb.lottie.LottieDrawable drawable, BaseLayer baseLayer) {
        return new TrimPathContent(drawable, baseLayer, this);
    }

    public AnimatableValue<Float, Float> getAnimatableValue() {
        return this.animatableValue;
    }

    public String getName() {
        return name;
    }
}
