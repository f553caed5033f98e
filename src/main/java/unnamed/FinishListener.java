/*
 * Callback reporting that an operation finished, with true on success and false otherwise.
 */
package unnamed;

public interface FinishListener {
  void onFinish(boolean success);
}
