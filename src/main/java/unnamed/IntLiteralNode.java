/*
 * Immutable wrapper of one int, read through getValue or the public field.
 */
package unnamed;

/**
 * One int value, such as the drawable of a banner page.
 */
public class IntLiteralNode {

    public final int value;

    public IntLiteralNode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
