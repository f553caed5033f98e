/*
 * Callback that receives either a captured preview frame or the exception from a failed capture.
 */
package unnamed;

public interface DecodeCallback {
  void onError(Exception error);

  void onDecoded(PreviewFrame data);
}
