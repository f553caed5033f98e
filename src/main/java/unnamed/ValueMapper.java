package unnamed;

public interface ValueMapper<T, Y> {
    /**
     * Builds a loader from T to Y using the given factory.
     */
    ModelLoader<T, Y> create(MultiFactory factory);
}
