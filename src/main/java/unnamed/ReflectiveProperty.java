/*
 * Abstract property reference whose getter, setter and delegate are all forwarded to the reflected
 * object, which computeReflected obtains from KotlinReflection.getPropertyReference(this); invoke
 * reads the value through get().
 */
package unnamed;

public abstract class ReflectiveProperty extends AbstractReflectionHolder implements MutableProperty {
    public ReflectiveProperty() {
    }

    public ReflectiveProperty(Object receiver) {
        super(receiver);
    }

    public ReflectiveProperty(Object owner, Class ownerClass, String name, String signature, int flags) {
        super(owner, ownerClass, name, signature, flags);
    }

    @Override
    public Property0.Getter getGetter() {
        // The cast throws ClassCastException if the reflected object is not a MutableProperty;
        // getSetter and getDelegate make the same cast.
        return ((MutableProperty) (getReflected())).getGetter();
    }

    @Override
    public ReflectedCallable computeReflected() {
        return KotlinReflection.getPropertyReference(this);
    }

    public Property.Getter getGetter_2() {
        return this.getGetter();
    }

    @Override
    public MutableProperty.Setter getSetter() {
        return ((MutableProperty) (getReflected())).getSetter();
    }

    public PropertySetter getSetter_2() {
        return this.getSetter();
    }

    @Override
    public Object getDelegate() {
        return ((MutableProperty) (getReflected())).getDelegate();
    }


    @Override
    public Object invoke() {
        // get() is not defined in this class.
        return this.get();
    }
}
