/*
 * Maps command classes to object factories: the Builder collects registrations, and build wraps
 * them in a read-only view that getFactory reads.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapFactoryRegistry implements FactoryRegistry {

	public static class Builder implements FactoryRegistry.Builder {

		public final Map<Class<? extends Command>, ObjectFactory> factories = new HashMap<>(3);


		/**
		 * {@inheritDoc}
		 */
		@Override
		public FactoryRegistry build() {
			// Collections.unmodifiableMap is a view, so later register calls on this builder still
			// show in registries it already built.
			return new MapFactoryRegistry(Collections.unmodifiableMap(factories));
		}

		@Override
		public <N extends Command> FactoryRegistry.Builder register(Class<N> commandClass, ObjectFactory factory) {
			// Registering null removes the class, and registering a class again replaces its
			// factory.
			if (factory == null) {
				factories.remove(commandClass);
			} else {
				factories.put(commandClass, factory);
			}
			return this;
		}
	}

	final public Map<Class<? extends Command>, ObjectFactory> factories;

	public MapFactoryRegistry(Map<Class<? extends Command>, ObjectFactory> factories) {
		this.factories = factories;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <N extends Command> ObjectFactory getFactory(Class<N> factoryType) {
		return factories.get(factoryType);
	}
}
