/*
 * Double dispatch: accept calls the visitor method for this exact type.
 */
package unnamed;

public class ElementAcceptor extends VisitableElement {
    @Override
    public void accept(Visitor visitor) {
        visitor.visitElementAcceptor(this);
    }
}
