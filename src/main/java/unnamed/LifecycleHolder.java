package unnamed;

/**
 * Deprecated; its only member returns the LifecycleRegistry.
 */
@Deprecated
public interface LifecycleHolder extends androidx.lifecycle.LifecycleOwner {
  androidx.lifecycle.LifecycleRegistry getLifecycle();
}
