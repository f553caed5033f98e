/*
 * Command subtype whose accept passes itself to visitor.visit. The String constructor ignores its
 * argument.
 */
package unnamed;

/**
 * 可被 {@link Visitor} 访问的元素。
 *
 */
public class VisitableElement extends Command {
  public VisitableElement() {}

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  public VisitableElement(String value) {}
}
