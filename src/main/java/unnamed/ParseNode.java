/*
 * Parse-tree node carrying a kind, a symbol, open and close flags, and sibling and parent links.
 * The ParseCursor methods map these fields onto the cursor API: hasNext reports canOpen and
 * isAtEnd reports canClose.
 */
package unnamed;

public class ParseNode implements ParseCursor {

    public int length;

    public int depth;

    public final boolean canOpen;

    public final boolean canClose;

    public final NodeKind kind;

    public final char symbol;

    public ParseNode sibling;

    public ParseNode parent;

    /**
     * length and depth both start at 1. The constructor never sets parent, so it stays null until
     * a caller assigns it.
     */
    public ParseNode(final NodeKind kind, final char symbol, final boolean canOpen,
                     final boolean canClose, final ParseNode sibling) {
        this.length = 1;
        this.depth = 1;
        this.kind = kind;
        this.symbol = symbol;
        this.canOpen = canOpen;
        this.canClose = canClose;
        this.sibling = sibling;
    }

    @Override
    public int getPosition() {
        // ParseCursor callers see the depth field as the position.
        return depth;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public boolean hasNext() {
        return canOpen;
    }

    @Override
    public boolean isAtEnd() {
        return canClose;
    }
}
