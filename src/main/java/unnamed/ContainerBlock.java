/*
 * A rule that accepts every block node, ignores appended text, resolves an item to a result built
 * from the lexer's current index, and reports itself as a container whose block is one fixed
 * acceptor.
 */
package unnamed;

public class ContainerBlock extends BaseRule {
    public final ElementAcceptor block = new ElementAcceptor();

    @Override
    public boolean accepts(BlockNode path) {
        return true;
    }

    @Override
    public void appendText(CharSequence text) {
    }

    @Override
    public ResultCode resolveItem(Lexer tokenizer) {
        return ResultCode.of(tokenizer.getIndex());
    }

    @Override
    public ElementAcceptor getBlock() {
        return block;
    }

    @Override
    public boolean isContainer() {
        return true;
    }
}
