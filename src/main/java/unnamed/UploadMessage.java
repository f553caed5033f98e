/*
 * Command subtype whose accept passes itself to the visitor's visit.
 */
package unnamed;

public class UploadMessage extends Command {
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
    public void setName(String name) {
    }
}
