/*
 * Gives empty bodies to the start, end, pause and resume callbacks, so a subclass overrides only
 * the events it cares about.
 */
package unnamed;

/**
 * Transition listener whose callbacks do nothing.
 */
public class TransitionListenerAdapter implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {

    }

    @Override
    public void onTransitionEnd(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
