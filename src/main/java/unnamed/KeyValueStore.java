/*
 * Typed property store contract keyed by Prop objects, with get, set and replace.
 */
package unnamed;

public interface KeyValueStore {
    <T> T get(Prop<T> property);

    <T> void set(Prop<T> property, T value);

    <T> T replace(Prop<T> property, T value);
}
