package unnamed;

/**
 * A single-method predicate, so it can be given as a lambda.
 */
public interface Matcher2 {

    boolean matches(Object endpoint);
}
