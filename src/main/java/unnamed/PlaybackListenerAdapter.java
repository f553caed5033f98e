/*
 * Extend it and override only what is needed; every other StateListener event, errors included, is
 * received and ignored.
 */
package unnamed;

/**
 * StateListener with every callback empty, for listeners that need only some of them.
 */
public class PlaybackListenerAdapter implements StateListener {
    @Override
    public void onError(int code) {
    }

    @Override
    public void onData(int code, byte[] bytes) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onState(int state) {
    }
}
