/*
 * Wraps a provider so its value is created once, lazily, using double-checked locking on a
 * volatile field.
 */
package unnamed;

import com.bumptech.glide.util.Preconditions;

public final class DoubleCheck {

  public static <T> Provider<T> memoize(Provider<T> provider) {
      final Provider<T> delegate = provider;
      return new Provider<T>() {
          public volatile T value;
          @Override
          public T get() {
              if (value == null) {
                  synchronized (this) {
                      // A null from the delegate makes checkNotNull throw, so nothing is cached
                      // and the next get calls the delegate again.
                      if (value == null) value = Preconditions.checkNotNull(delegate.get());
                  }
              }
              return value;
          }
      };
  }

  public interface Provider<T> {
      T get();
  }
}
