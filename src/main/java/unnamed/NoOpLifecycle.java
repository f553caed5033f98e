/*
 * A StartStopDestroyListener whose three callbacks all do nothing.
 */
package unnamed;

public class NoOpLifecycle implements StartStopDestroyListener {
    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {

    }
}
