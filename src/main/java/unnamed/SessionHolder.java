/*
 * Builds one default encoder, header parser and session store in the constructor and returns the
 * same instances on every call. getParams and getSessionStore return the same object.
 */
package unnamed;

public class SessionHolder implements ItemSource {
    public final RootEncoder encoder;
    public final QueueLoggerFactory session;
    public final HeaderParser parser;

    @Override
    public HeaderParser getHeader() {
        return parser;
    }

    public SessionHolder() {
        session = new QueueLoggerFactory();
        parser = new DefaultHeaderParser();
        encoder = new DefaultRootEncoder();
    }

    @Override
    public RootEncoder getRoot() {
        return encoder;
    }
    @Override
    public LoggerFactory getParams() {
        return session;
    }

    /**
     * Does nothing; the held objects stay in place.
     */
    @Override
    public void clear() {

    }
    /**
     * Always throws UnsupportedOperationException, so callers must not ask this source for a URL.
     */
    @Override
    public String getUrl() {
        throw new UnsupportedOperationException();
    }
    public QueueLoggerFactory getSessionStore() {
        return session;
    }
}
