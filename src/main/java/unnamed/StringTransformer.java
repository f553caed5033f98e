package unnamed;

/**
 * Simple abstraction of a String "transform" method, which can be used to convert a String into an
 * alternative String representation.
 */
public abstract class StringTransformer {

    /**
     * Transform a String and yield a new String.
     *
     * @param input any String.
     * @return a new String instance or {@code input}.
     */
    public abstract String transform(String input);

    /**
     * A special {@link StringTransformer} which simply returns the input {@code String} as is.
     *
     * @return A {@link String} identity.
     */
    public static StringTransformer identity() {
        // Returns a new transformer on each call. It returns input unchanged, including null.
        return new IdentityTransformer();
    }

    public static class IdentityTransformer extends StringTransformer {
        @Override
        public String transform(String input) {
            return input;
        }
    }
}
