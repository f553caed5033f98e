/*
 * A layout element that is a single horizontal or vertical line, placed at a fixed margin from the
 * parent's start edge, at a fixed margin from its end edge, or at a fraction of its size. Only one
 * anchor is active; it is stored in both anchorList and every slot of anchorArray, so any anchor
 * lookup resolves to it. The three position fields use -1 to mean unset, and each setter clears
 * the other two, so a setter call leaves one mode active. addToSolver turns the mode into solver
 * constraints, and applyToSolver reads the solved value back into the element's bounds.
 */
package unnamed;

import java.util.ArrayList;

/**
 * This helper class allows a designer to have a Guideline in their ConstraintLayout.
 *
 * <p>Orientations of the guideline are {@link #getOrientation()}
 *
 * <p>The position of the guideline defines where we want to {@link #setGuideBegin}, {@link
 * #setGuideEnd}, or {@link #setGuidePercent}
 */
public class Guideline extends LayoutElement {
    // ratio of the parent size
    public float guidePercent = -1;
    // positive value from left periphery or top periphery
    public int guideBegin = -1;
    // positive value from bottom or right
    public int guideEnd = -1;

    /**
     * Starts as the top anchor to match orientation 0. setOrientation switches it to left when the
     * orientation becomes 1.
     */
    public Anchor anchor = top;

    // 1 places the guideline on the left anchor, any other value on the top anchor
    public int orientation = 0;
    public boolean flipped = false;

    /**
     * Points every anchor slot at the single active anchor, so constraints attached by side all
     * land on that one line.
     */
    public Guideline()
    {
        new Placeholder();
        anchorList.clear();
        anchorList.add(anchor);
        int len = anchorArray.length;
        for (int i = 0; i < len; i++) {
            anchorArray[i] = anchor;
        }
    }

    @Override
    public void applyToSolver(LinearSolver system) {
        if (getParent() == null) {
            return;
        }
        // The solved position of the single anchor becomes the line's x when vertical or its y
        // when horizontal. The other axis spans the whole parent, and the line has zero thickness.
        int relativePosition = system.getValue(anchor);
        if (orientation == 1) {
            setX(relativePosition);
            setY(0);
            setHeight(getParent().getHeight());
            setWidth(0);
        } else {
            setX(0);
            setY(relativePosition);
            setWidth(getParent().getWidth());
            setHeight(0);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /*
     * Set the position of this guideline in relation to the start border (left/top)
     *
     * @param margin number of pixels away from the start border
     */
    public void setGuideBegin(int margin) {
        // Only non-negative margins are accepted. Any negative value is ignored and leaves the
        // current mode unchanged.
        if (margin > -1) {
            this.guidePercent = -1;
            this.guideBegin = margin;
            this.guideEnd = -1;
        }
    }

    /*
     * Set the position of this guideline in relation to the end border (right/bottom)
     *
     * @param margin number of pixels away from the end border
     */
    public void setGuideEnd(int margin) {
        if (margin > -1) {
            this.guidePercent = -1;
            this.guideBegin = -1;
            this.guideEnd = margin;
        }
    }

    /*
     * Set the position of this guideline as a percentage of the parent maxWidth
     *
     * @param ratio percentage value 0f-1f
     */
    public void setGuidePercent(float ratio) {
        // Any ratio above -1 is accepted, including negatives between -1 and 0. A ratio of -1 or
        // less is ignored.
        if (ratio > -1.0f) {
            this.guidePercent = ratio;
            this.guideBegin = -1;
            this.guideEnd = -1;
        }
    }

    public void setOrientation(int orientation) {
        // Returning early keeps the existing anchor, and the constraints on it, when the
        // orientation does not change.
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        // invalidate constraints
        anchorList.clear();
        if (this.orientation == 1) {
            this.anchor = left;
        } else {
            this.anchor = top;
        }
        anchorList.add(anchor);
        final int len = anchorArray.length;
        for (int i = 0; i < len; i++) {
            anchorArray[i] = anchor;
        }
    }

    @Override
    public void addToSolver(LinearSolver system){
        // The parent must be a RootLayout, because the cast throws for any other parent type.
        RootLayout constraintWidgetContainer = (RootLayout) getParent();
        if (constraintWidgetContainer == null) {
            return;
        }


        Anchor begin = constraintWidgetContainer.getAnchor(Anchor.Type.LEFT);
        Anchor end = constraintWidgetContainer.getAnchor(Anchor.Type.RIGHT);
        LayoutElement parent = parentWidget;
        // When the parent wraps its content along this axis, the extra inequalities below keep the
        // line within the parent's edges.
        boolean guidelineUseRtl =
                (parent != null && parent.dimensionBehaviours[0] == LayoutElement.DimensionBehaviour.WRAP_CONTENT);
        if (this.orientation == 0) {
            begin = constraintWidgetContainer.getAnchor(Anchor.Type.TOP);
            end = constraintWidgetContainer.getAnchor(Anchor.Type.BOTTOM);
            parent = parentWidget;
            guidelineUseRtl =
                    (parent != null && parent.dimensionBehaviours[1] == LayoutElement.DimensionBehaviour.WRAP_CONTENT);
        }
        // Begin takes precedence over end, and end over percent. Each constraint ties the anchor
        // to the parent edge at strength 6, and the containment inequalities use the weaker
        // strength 5.
        if (guideBegin != -1) {
            final Variable variable = system.createVariable(this.anchor);
            system.addEquality(variable,
                    system.createVariable(begin), guideBegin, 6);
            if (guidelineUseRtl) {
                system.addGreaterThan(system.createVariable(end), variable, 0,
                        5);
            }
        } else if (guideEnd != -1) {
            final Variable variable = system.createVariable(this.anchor);
            final Variable variableEnd = system.createVariable(end);
            // The offset is negated, so guideEnd 20 places the anchor 20 px before the parent's
            // right or bottom edge.
            system.addEquality(variable,
                    variableEnd, -guideEnd, 6);
            if (guidelineUseRtl) {
                system.addGreaterThan(variable, system.createVariable(begin), 0,
                        5);
                system.addGreaterThan(variableEnd, variable, 0,
                        5);
            }
        } else if (guidePercent != -1) {
            // The percent row ties the anchor between the two parent edges by guidePercent. The
            // flipped flag is passed through unchanged.
            system.addConstraint(
                    LinearSolver.createPercentRow(system,
                            system.createVariable(anchor),
                            system.createVariable(begin),
                            system.createVariable(end), guidePercent, this.flipped));
        }
    }

    @Override
    public void analyze(int widgetsCount) {
        LayoutElement parent = getParent();
        if (parent == null) {
            return;
        }

        if (getOrientation() == 1) {
            // A vertical line sits at offset 0 from the parent's top. Its horizontal nodes follow
            // the chosen margin, or a fraction of the parent's width.
            this.top.getNode().dependsOn(1, parent.top.getNode(), 0);
            this.bottom.getNode().dependsOn(1, parent.top.getNode(), 0);
            if (guideBegin != -1) {
                this.left.getNode().dependsOn(1, parent.left.getNode(), guideBegin);
                this.right.getNode().dependsOn(1, parent.left.getNode(), guideBegin);
            } else if (guideEnd != -1) {
                this.left.getNode().dependsOn(1, parent.right.getNode(), -guideEnd);
                this.right.getNode().dependsOn(1, parent.right.getNode(), -guideEnd);
            } else if (guidePercent != -1 && parent.getHorizontalBehaviour() == LayoutElement.DimensionBehaviour.FIXED) {
                // Only a fixed-width parent has a known width here. For example, width 400 with
                // percent 0.25 gives 100, and the cast truncates any fraction.
                int maxWidth = (int) (parent.width * guidePercent);
                this.left.getNode().dependsOn(1, parent.left.getNode(), maxWidth);
                this.right.getNode().dependsOn(1, parent.left.getNode(), maxWidth);
            }
        } else {
            this.left.getNode().dependsOn(1, parent.left.getNode(), 0);
            this.right.getNode().dependsOn(1, parent.left.getNode(), 0);
            if (guideBegin != -1) {
                this.top.getNode().dependsOn(1, parent.top.getNode(), guideBegin);
                this.bottom.getNode().dependsOn(1, parent.top.getNode(), guideBegin);
            } else if (guideEnd != -1) {
                this.top.getNode().dependsOn(1, parent.bottom.getNode(), -guideEnd);
                this.bottom.getNode().dependsOn(1, parent.bottom.getNode(), -guideEnd);
            } else if (guidePercent != -1 && parent.getVerticalBehaviour() == LayoutElement.DimensionBehaviour.FIXED) {
                int maxWidth = (int) (parent.height * guidePercent);
                this.top.getNode().dependsOn(1, parent.top.getNode(), maxWidth);
                this.bottom.getNode().dependsOn(1, parent.top.getNode(), maxWidth);
            }
        }
    }

    @Override
    public Anchor getAnchor(Anchor.Type type) {
        switch (type) {
            case LEFT:
            case RIGHT: {
                if (this.orientation == 1) {
                    return anchor;
                }
                break;
            }
            case TOP:
            case BOTTOM: {
                if (this.orientation == 0) {
                    return anchor;
                }
                break;
            }
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE: {
                return null;
            }
        }
        // Reached when LEFT or RIGHT is asked for while orientation is not 1, or TOP or BOTTOM
        // while orientation is not 0.
        throw new AssertionError(type.name());
    }

    @Override
    public ArrayList<Anchor> getAnchors() {
        return anchorList;
    }

    @Override
    public boolean hasFixedPosition() {
        // Always true, because the position comes from the margin or the ratio and never from the
        // element's own size.
        return true;
    }
}
