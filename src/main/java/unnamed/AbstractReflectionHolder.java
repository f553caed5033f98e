/*
 * Abstract subclass of Kotlin's PropertyReference that only forwards each of its three
 * constructors to the matching super constructor and adds no behaviour of its own.
 */
package unnamed;

public abstract class AbstractReflectionHolder extends kotlin.jvm.internal.PropertyReference {
    public AbstractReflectionHolder() {
        super();
    }

    public AbstractReflectionHolder(Object value) {
        super(value);
    }

    public AbstractReflectionHolder(
            Object value,
            Class<?> classItem,
            String fieldName,
            String fieldTypeName,
            int modifiers) {
        super(value, classItem, fieldName, fieldTypeName, modifiers);
    }
}
