/*
 * Implements Controller by forwarding each call to a ControllerImpl built from the given context;
 * dispatch goes through the delegate's dispatcher rather than the delegate itself.
 */
package unnamed;

public final class DelegatingController implements Controller {
    public final ControllerImpl delegate;

    public DelegatingController(ControllerContext context) {
        delegate = new ControllerImpl(context);
    }

    @Override
    public Session getSession() {
        return delegate.getSession();
    }

    @Override
    public void dispatch(Action action) {
        delegate.getDispatcher().dispatch(action);
    }

    @Override
    public Repository getRepository() {
        return delegate.getRepository();
    }
}
