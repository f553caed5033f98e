package unnamed;

/**
 * IndentedBlockMatcher 是一个块级节点匹配规则，用于匹配具有特定缩进的文本行。
 */
public class IndentedBlockMatcher extends BaseRule {

    // 存放缩进块的内容
    public final ContainerBlock container = new ContainerBlock();

    // 结束时是否需要修改最后一个子块的标志
    public boolean inContainer;

    // 缩进级别，由外部传入，用于匹配具有相应缩进的行
    public int indent;

    /**
     * 构造函数，初始化缩进级别。
     *
     * @param indent 缩进级别
     */
    public IndentedBlockMatcher(final int indent) {
        this.indent = indent;
    }

    /**
     * 解析匹配，判断当前行是否满足将被匹配的条件。
     *
     * @param state 当前行的状态信息
     * @return 匹配结果，是否匹配及需要跳过的距离
     */
    @Override
    public ResultCode resolveMatch(final Lexer state) {
        // At end of input, there is a match only if the container has content. Otherwise, a line
        // with at least indent columns matches; for example, column 2 with indent 4 continues at
        // column 6.
        if (state.isEof()) {
            if (container.getFirstChild() == null) {
                // 如果容器中没有内容，则不匹配
                return ResultCode.none();
            } else {
                BlockNode n = state.getToken().getBlock();
                // 如果当前块是 MarkerBlock 或 ContainerBlock，则记录下来
                inContainer = n instanceof MarkerBlock || n instanceof ContainerBlock;

                // Consumes the rest of the input.
                return ResultCode.atIndex(state.getLength());
            }
        } else if (state.getLineNumber() >= indent) {
            // 如果当前行的缩进大于等于设定的缩进级别，则匹配
            return ResultCode.atColumn(state.getColumn() + indent);
        }
        // 默认不匹配
        return ResultCode.none();
    }

    /**
     * 退出块时的回调方法。
     *
     * @param block 退出的块
     * @return 总是返回 true
     */
    @Override
    public boolean onBlockExit(final BlockNode block) {
        // inContainer is set only in the end-of-input branch of resolveMatch.
        if (inContainer) {
            BlockNode n = container.getLastChild();
            if (n instanceof Token) {
                // 将最后一个子块的标志设为 false
                ((Token) n).setTight(false);
            }
        }
        return true;
    }

    /**
     * 获取当前的块级节点容器。
     *
     * @return 容器块节点
     */
    @Override
    public BlockNode getBlock() {
        // The same container instance is returned on every call.
        return container;
    }

    /**
     * 指示当前匹配规则是否作为容器。
     *
     * @return 总是返回 true，表示是容器
     */
    @Override
    public boolean isContainer() {
        return true;
    }
}
