package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores {@link Service} instances together with the {@link Class} type each one handles.
 */
public class ServiceRegistry {
    public final List<ServiceEntry<?>> entries = new ArrayList<>();

    /**
     * Adds the given {@link Service} to this registry for the given {@link Class}.
     *
     * @param clazz   The {@link Class} type that the given {@link Service} handles.
     * @param service The service handling the given {@link Class}.
     * @param <T>     The type of the class.
     */
    public synchronized <T> void register(Class<T> clazz, Service<T> service) {
        entries.add(new ServiceEntry<T>(clazz, service));
    }

    /**
     * Returns the first {@link Service} whose registered {@link Class} is assignable from the given
     * {@link Class}, or {@code null} if there is none.
     *
     * @param clazz The {@link Class} type to look up.
     * @param <T>   The type of the class.
     */

    public synchronized <T> Service<T> find(Class<T> clazz) {
        for (ServiceEntry<?> entry : entries) {
            if (entry.handles(clazz)) {
                @SuppressWarnings("unchecked")
                final Service<T> result = (Service<T>) entry.service;
                return result;
            }
        }
        return null;
    }

    public static final class ServiceEntry<T> {
        public final Class<T> factoryKlazz;
        public final Service<T> service;

        public ServiceEntry(Class<T> clazz, Service<T> service) {
            this.factoryKlazz = clazz;
            this.service = service;
        }

        public boolean handles(Class<?> other) {
            return factoryKlazz.isAssignableFrom(other);
        }
    }
}
