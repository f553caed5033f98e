/*
 * Tests whether an endpoint object is the one a caller wants.
 */
package unnamed;

/**
 * A single-method predicate, so it can be given as a lambda.
 */
public interface EndpointMatcher {

    boolean matches(Object endpoint);
}
