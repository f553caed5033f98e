/*
 * Layout node holding an ordered list of children whose positions derive from this group.
 * updateDrawPosition and setOffset push this group's coordinates down, and updateRecursively walks
 * nested groups. addChild and removeChild keep parent links in step with the children list.
 */
package unnamed;

import java.util.ArrayList;

public class LayoutGroup extends LayoutElement {

    public ArrayList<LayoutElement> children = new ArrayList<>();

    @Override
    public void updateDrawPosition() {
        super.updateDrawPosition();
        if (children == null) {
            return;
        }
        for (int i = 0, size = children.size(); i < size; i++) {
            LayoutElement child = children.get(i);
            // Children are offset by this group's draw position, whereas setOffset below passes
            // the root position. RootLayout children get the offset but are not updated here.
            child.setOffset(getDrawX(), getDrawY());
            if (!(child instanceof RootLayout)) {
                child.updateDrawPosition();
            }
        }
    }

    /**
     * Add a child to this layout group
     *
     * @param child the child's layout
     */
    public void addChild(LayoutElement child) {
        children.add(child);

        // A child already in this group ends up moved to the end: it is appended, then removeChild
        // takes out its first, older occurrence. setParent must follow, because removeChild clears
        // the parent.
        if (child.getParent() != null) {
            ((LayoutGroup)child.getParent()).removeChild(child);
        }

        child.setParent(this);
    }

    public RootLayout getRootLayout() {
        LayoutElement element = getParent();
        RootLayout root = null;
        if (this instanceof RootLayout) {
            root = (RootLayout)this;
        }

        // The walk goes all the way up, so the outermost RootLayout ancestor wins. This group
        // itself counts only when no ancestor is a RootLayout, and null means none was found.
        while (element != null) {
            LayoutElement next = element.getParent();

            if (element instanceof RootLayout) {
                root = (RootLayout)element;
            }

            element = next;
        }

        return root;
    }

    /**
     * Update a layout recursively, as well as all of its children
     */
    public void updateRecursively() {
        updateDrawPosition();
        if (children == null) {
            return;
        }
        for (int i = 0, size = children.size(); i < size; i++) {
            LayoutElement child = children.get(i);
            if (child instanceof LayoutGroup) {
                ((LayoutGroup)child).updateRecursively();
            }
        }
    }

    public void removeChild(LayoutElement child) {
        children.remove(child);

        child.setParent(null);
    }

    public void clearChildren() {
        children.clear();
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    @Override
    public void resetVariables(LayoutPass pass) {
        super.resetVariables(pass);
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).resetVariables(pass);
        }
    }

    @Override
    public void setOffset(int px, int py) {
        super.setOffset(px, py);
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).setOffset(getRootX(), getRootY());
        }
    }
}
