package unnamed;

/**
 * A tree of Command items bound to a Node context, with layout props and a viewport.
 */
@SuppressWarnings({ "unused", "UnusedReturnValue" })
public interface NodeTree extends Visitor {

    /*
    * ************************************************************************************************************
    * BUILDER
    */

    interface Builder {

        /**
         * Creates a tree for the given props and context; listeners are registered per Command
         * class.
         */
        NodeTree create(RenderProps props, Node context);

        <N extends Command> Builder addListener(Class<N> cls, NodeTree.EventHandler<? super N> handler);
    }

    /*
    * ************************************************************************************************************
    * NODE LISTENER
    */

    interface NodeListener {

        /**
         * An item was added to the tree
         *
         * @param tree the tree
         * @param item the item
         */
        void onItemAdded(NodeTree tree, Command item);

        /**
         * An item was removed from the tree
         *
         * @param tree the tree
         * @param item the item
         */
        void onItemRemoved(NodeTree tree, Command item);
    }

    /*
    * ************************************************************************************************************
    * EVENT HANDLER
    */

    interface EventHandler<N extends Command> {

        /**
         * Called with the tree and an item of the registered class or a subclass.
         */
        void onEvent(NodeTree instance, N item);

    }

    /*
    * ************************************************************************************************************
    * NODE TREE
    */

    Node getContext();

    void addItem(Command item);
    void removeItem(Command item);
    void setValue(int i, Object value2);
    boolean containsItem(Command item);

    <N extends Command> void insertItem(N item, int index);
    void moveItem(Command item);

    int length();

    Viewport getViewport();
    RenderProps getLayout();

    void clear();

    void finish();

}
