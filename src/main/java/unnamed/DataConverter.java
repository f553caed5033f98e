/*
 * Builds a StyledLeadingMarginSpan from the render theme and the node's required LEVEL value.
 */
package unnamed;

public class DataConverter implements ObjectFactory {
    @Override
    public Object create(RenderProps props, Node node) {
        return new StyledLeadingMarginSpan(props.getTheme(), MarkwonConfig.LEVEL.require(node).intValue());
    }
}
