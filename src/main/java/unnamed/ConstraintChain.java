/*
 * Collects the chain of layout elements that starts at a given widget along one orientation,
 * linking neighbours and match-constrained elements and summing their weights. update runs
 * computeChain once, guarded by isBuilt; afterwards the public fields describe the chain:
 * endpoints, visible and match elements, and weight totals.
 */
package unnamed;

import java.util.ArrayList;

public class ConstraintChain {
    public LayoutElement first;
    public LayoutElement head;
    public ArrayList<LayoutElement> matchList;
    public int matchCount;
    public int orientation;
    public LayoutElement widget;

    /**
     * isRtl is stored as spread, which with orientation 0 makes the computed head the chain's
     * first element.
     */
    public ConstraintChain(LayoutElement widget, int orientation, boolean isRtl) {
        totalWeight = 0;
        this.widget = widget;
        this.orientation = orientation;
        this.spread = isRtl;
    }

    /**
     * True for elements whose visibility is not 8, whose mode on this axis is MATCH_CONSTRAINT and
     * whose default is 0 or 3; computeChain also counts default 2 but leaves such elements out of
     * matchList.
     */
    public static boolean isMatchConstrained(LayoutElement widget, int orientation) {
        return (widget.getVisibility() != 8) && (widget.dimensionModes[orientation] == LayoutElement.DimensionMode.MATCH_CONSTRAINT) && ((widget.matchDefaults[orientation] == 0) || (widget.matchDefaults[orientation] == 3));
    }

    public void update() {
        if (!this.isBuilt) {
            computeChain();
        }
        this.isBuilt = true;
    }

    public final void computeChain() {
        // Anchors come in pairs per orientation: start at orientation*2 and end at the next index,
        // so orientation 1 uses 2 and 3.
        int startIndex = this.orientation * 2;
        LayoutElement first = this.widget;
        LayoutElement middle = first;
        boolean found = false;
        while (!found) {
            // Counts every element walked, including those with visibility 8.
            this.visibleCount += 1;
            // Links are cleared before being rebuilt, so links from an earlier computation do not
            // survive on the element that ends the chain.
            first.nextChainWidgets[this.orientation] = null;
            first.nextMatchWidgets[this.orientation] = null;
            if (first.getVisibility() != 8) {
                if (this.firstVisible == null) {
                    this.firstVisible = first;
                }
                this.lastVisible = first;
                if ((first.dimensionModes[this.orientation] == LayoutElement.DimensionMode.MATCH_CONSTRAINT) && ((first.matchDefaults[this.orientation] == 0) || (first.matchDefaults[this.orientation] == 3) || (first.matchDefaults[this.orientation] == 2))) {
                    this.matchCount += 1;
                    float weight = first.weights[this.orientation];
                    // Only positive weights add to totalWeight; a zero weight still sets
                    // hasPositiveWeight below.
                    if (weight > 0) {
                        this.totalWeight += first.weights[this.orientation];
                    }
                    if (isMatchConstrained(first, this.orientation)) {
                        if (weight < 0) {
                            this.hasNegativeWeight = true;
                        } else {
                            this.hasPositiveWeight = true;
                        }
                        if (this.matchList == null) {
                            this.matchList = new ArrayList<>();
                        }
                        this.matchList.add(first);
                    }
                    if (this.firstMatch == null) {
                        this.firstMatch = first;
                    }
                    if (this.lastMatch != null) {
                        this.lastMatch.nextMatchWidgets[this.orientation] = first;
                    }
                    this.lastMatch = first;
                }
            }
            if (middle != first) {
                middle.nextChainWidgets[this.orientation] = first;
            }
            LayoutElement next = null;
            // The walk moves on only when the end anchor's target owner points its start anchor
            // back at this element; e.g. A targets B and B's start targets A, so the walk
            // continues to B; otherwise A is last.
            LayoutAnchor target = first.anchors[(startIndex + 1)].target;
            if (target != null) {
                LayoutElement nextWidget = target.owner;
                if (nextWidget.anchors[startIndex].target != null && nextWidget.anchors[startIndex].target.owner == first) {
                    next = nextWidget;
                }
            }
            // At the end, next is set to the current element, so after the loop first holds the
            // last element.
            if (next == null) {
                next = first;
                found = true;
            }
            middle = first;
            first = next;
        }
        this.head = first;
        if ((this.orientation == 0) && (this.spread)) {
            this.first = first;
        } else {
            this.first = this.widget;
        }
        // True only when the match list mixes negative and non-negative weights.
        this.isWeighted = ((this.hasPositiveWeight) && (this.hasNegativeWeight));
    }

    public float totalWeight;
    public boolean spread;
    public boolean hasPositiveWeight;
    public boolean hasNegativeWeight;
    public boolean isWeighted;
    public LayoutElement firstMatch;
    public LayoutElement lastMatch;
    public LayoutElement firstVisible;
    public LayoutElement lastVisible;
    public int visibleCount;
    public boolean isBuilt;
}
