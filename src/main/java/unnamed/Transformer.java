package unnamed;

/**
 * Transforms one command into another.
 */
public interface Transformer {
    /**
     * Returns the command to use in place of the given one.
     */
    Command transform(Command command);
}
