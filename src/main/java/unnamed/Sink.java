/*
 * Callback that receives one value of type S.
 */
package unnamed;

public interface Sink<S> {
    void accept(S data);
}
