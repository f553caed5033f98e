/*
 * Routes Kotlin reflection requests to one ReflectionFactory. That factory is the full
 * implementation, loaded by name when the class initialises, or the base ReflectionFactory when
 * the class is absent or can't be created. Each static method delegates a single call to it.
 */
package unnamed;

public class KotlinReflection {

    public static final ReflectionFactory factory;

    public static final KClass<?>[] emptyKClasses = new KClass<?>[0];

    static {
        ReflectionFactory impl = null;
        try {
            impl = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
        }
        // Any of the four caught failures leaves impl null and selects the base factory.
        factory = impl == null ? new ReflectionFactory() : impl;
    }

    public static KClass<?> getKClass(Class<?> cls) {
        return factory.getOrCreateKotlinClass(cls);
    }

    public static KDeclarationContainer getKotlinPackage(Class<?> cls) {
        return factory.getOrCreateKotlinPackage(cls, "");
    }

    public static KFunction getFunction(FunctionReference function) {
        return factory.function(function);
    }

    public static ReflectedProperty getPropertyReference(PropertyRef property) {
        return factory.propertyOf(property);
    }

    public static String renderType(LambdaBase lambda) {
        return factory.renderLambdaToString(lambda);
    }
}
