/*
 * Abstract base that carries a single size fixed at construction.
 */
package unnamed;

public abstract class FixedSize {
    public final int size;

    public FixedSize(int size) {
        this.size = size;
    }

    public final int getSize() {
        return size;
    }
}
