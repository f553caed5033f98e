/*
 * Node with a name and a collectTo method that fills two lists.
 */
package unnamed;

import java.util.List;

public interface NamedNode {
    String getName();

    void collectTo(List<NamedNode> q, List<NamedNode> postponed);
}
