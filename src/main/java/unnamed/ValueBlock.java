/*
 * Block node that holds an int value; accept calls the visitor's visit method with this node.
 */
package unnamed;

public class ValueBlock extends BlockNode {


    public int value;

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
