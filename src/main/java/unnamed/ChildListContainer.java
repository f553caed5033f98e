/*
 * Holds layout children in an array that doubles when full, so the fifth add grows the array from
 * 4 slots to 8.
 */
package unnamed;

import java.util.Arrays;

public class ChildListContainer extends LayoutElement {

    public LayoutElement[] children = new LayoutElement[4];
    public int childCount = 0;

    public void addChild(LayoutElement child) {
        if (childCount + 1 > children.length)
            children = Arrays.copyOf(children, children.length * 2);
        children[childCount] = child;
        childCount++;
    }

    public void clearChildren(){
        // Only the count resets, and later adds overwrite slots starting from index zero.
        childCount = 0;
    }

}
