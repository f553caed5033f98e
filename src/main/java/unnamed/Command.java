/*
 * Keeps a tree of nodes in which each node links to its parent, its first and last child, and its
 * previous and next sibling, so children form a doubly linked list. appendChild, insertAfter and
 * insertBefore all call unlink on the incoming node first, so a node already in the tree is moved
 * instead of being linked twice. unlink repairs the neighbouring siblings, or the parent's
 * first_child and last_child when the node sat at an end. Subclasses supply accept for a Visitor
 * and may override getDebugInfo, which toString places inside braces.
 */
package unnamed;

public abstract class Command {

    public Command parent = null;
    public Command first_child = null;
    public Command last_child = null;
    public Command previous = null;
    public Command next = null;

    public String getDebugInfo()
    {
        return "";
    }

    public void appendChild(Command child)
    {
        // Detaching first clears any old parent and sibling links, so moving a child between
        // parents leaves no stale pointers behind.
        child.unlink();
        child.setParent(this);

        if (last_child != null) {
            last_child.next = child;
            child.previous = last_child;
            last_child = child;
        } else {
            first_child = child;
            last_child = child;
        }
    }

    public abstract void accept(Visitor visitor);

    public Command getFirstChild()
    {
        return first_child;
    }

    public Command getLastChild()
    {
        return last_child;
    }

    public Command getNext()
    {
        return next;
    }

    public Command getParent()
    {
        return parent;
    }

    public Command getPrevious()
    {
        return previous;
    }

    /**
     * The sibling takes this node's parent. If the sibling ends up last, the parent's last_child
     * is updated, so this node must have a parent in that case because the parent is dereferenced.
     */
    public void insertAfter(Command sibling)
    {
        sibling.unlink();
        sibling.next = this.next;

        if (sibling.next != null) {
            sibling.next.previous = sibling;
        }

        sibling.previous = this;
        this.next = sibling;
        sibling.parent = this.parent;

        if (sibling.next == null) {
            sibling.parent.last_child = sibling;
        }
    }

    /**
     * Mirror of insertAfter: when the sibling ends up first, the parent's first_child is set to
     * it, which also requires a parent.
     */
    public void insertBefore(Command sibling)
    {
        sibling.unlink();
        sibling.previous = this.previous;

        if (sibling.previous != null) {
            sibling.previous.next = sibling;
        }

        sibling.next = this;
        this.previous = sibling;
        sibling.parent = this.parent;

        if (sibling.previous == null) {
            sibling.parent.first_child = sibling;
        }
    }

    public void setParent(Command parent)
    {
        this.parent = parent;
    }

    /**
     * Example: unlinking the only child sets both parent.first_child and parent.last_child to
     * null. Unlinking a middle child joins its two neighbours directly.
     */
    public void unlink()
    {
        if (this.previous != null) {
            this.previous.next = this.next;
        } else if (this.parent != null) {
            this.parent.first_child = this.next;
        }

        if (this.next != null) {
            this.next.previous = this.previous;
        } else if (this.parent != null) {
            this.parent.last_child = this.previous;
        }

        this.parent = null;
        this.next = null;
        this.previous = null;
    }

    @Override
    public String toString()
    {
        // A subclass named Foo that keeps the empty default debug info prints as Foo{}.
        return getClass().getSimpleName() + '{' + getDebugInfo() + '}';
    }
}
