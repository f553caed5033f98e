package unnamed;

/**
 * Deprecated; its only member returns androidx.lifecycle.e.
 */
@Deprecated
public interface LifecycleHolder extends LifecycleProvider {
  androidx.lifecycle.e getLifecycle();
}
