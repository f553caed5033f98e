/*
 * A Command that accepts a visitor by passing itself to visit; the string constructor ignores its
 * argument.
 */
package unnamed;

public class VisitableNode extends Command {
   public VisitableNode() {
   }

   @Override
   public void accept(Visitor v)
   {
      v.visit(this);
   }

   public VisitableNode(String s) {
   }
}
