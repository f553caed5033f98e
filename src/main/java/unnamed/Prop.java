/*
 * Typed key into a KeyValueStore. Each accessor passes this Prop to the store. Identity rests on
 * the name alone, so Props with equal names address the same entry whatever their type parameter.
 */
package unnamed;

import java.util.Objects;

public class Prop<T> {

  public final String name;

  public Prop(String name) {
    this.name = name;
  }

  public static <T> Prop<T> of(String name) {
    return new Prop<>(name);
  }

  public T get(KeyValueStore store) {
    return store.get(this);
  }

  public T getOrDefault(KeyValueStore store, T defaultValue) {
    return store.replace(this, defaultValue);
  }

  public T getRequired(KeyValueStore store) {
    T value = get(store);
    // A missing value throws NullPointerException, with the name as its message.
    Objects.requireNonNull(value, name);
    return value;
  }

  public void set(KeyValueStore store, T value) {
    store.set(this, value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The class must match exactly, so a subclass instance never equals a plain Prop.
    if (o == null || Prop.class != o.getClass()) return false;

    Prop<?> prop = (Prop<?>) o;
    return name.equals(prop.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return "Prop{" + "name='" + name + '\'' + '}';
  }
}
