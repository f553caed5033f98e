/*
 * Mutable settings for a callback target that is held only through a weak reference, so getTarget
 * returns null before a target is set or after it has been collected. Defaults are a 10000 ms
 * timeout, visible, not paused and enabled. setTarget swaps in a new reference each time.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class WeakTargetConfig {

  public WeakReference<CallbackTarget> target;
  public long timeoutMillis;
  public boolean visible;
  public boolean paused;
  public boolean enabled;

  public WeakTargetConfig() {
    this.target = new WeakReference<>(null);
    timeoutMillis = 10000;
    visible = true;
    paused = false;
    enabled = true;
  }

  public CallbackTarget getTarget() {
    return target.get();
  }

  public long getTimeoutMillis() {
    return timeoutMillis;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isPaused() {
    return paused;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setTarget(CallbackTarget target) {
    this.target = new WeakReference<>(target);
  }

  public void setTimeoutMillis(long millis) {
    this.timeoutMillis = millis;
  }
}
