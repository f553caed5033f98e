/*
 * Three no-argument callbacks, all of which an implementer must provide, since none has a default.
 */
package unnamed;

/**
 * Lifecycle callbacks.
 */
public interface StartStopDestroyListener {

    void onStart();

    void onStop();

    /**
     * LifecycleDispatcher forwards start only; stop and destroy are never dispatched there.
     */
    void onDestroy();

}
