/*
 * Forwards start events to the target's onStart and ignores stop events.
 */
package unnamed;

public class LifecycleDispatcher implements LifecycleHandler {
    @Override
    public void dispatchStart(StartStopDestroyListener target) {
        target.onStart();
    }

    @Override
    public void dispatchStop(StartStopDestroyListener target) {

    }
}
