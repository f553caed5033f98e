/*
 * Pairs a ResourceEntry with a WeakTargetConfig in two final fields set once by the constructor.
 */
package unnamed;

public class ResourcePair {

    public final ResourceEntry first;
    public final WeakTargetConfig second;

    public ResourcePair(ResourceEntry first,
            WeakTargetConfig second) {
        this.first = first;
        this.second = second;
    }

    public ResourceEntry getFirst() {
        return first;
    }

    public WeakTargetConfig getSecond() {
        return second;
    }
}
