/*
 * A paragraph-like block rule that gathers raw lines in a LineCollector and ties them to a
 * MarkerBlock node. Lines added through appendLine are read by finishBlock, which detaches the
 * block if nothing was collected. They are also read by processInlines, which hands non-empty text
 * to the inline parser with the block as target. It accepts lazy continuation lines and continues
 * at the current index until input ends.
 */
package unnamed;

import java.util.List;

public class TextBlockNode extends BaseRule {
    public final MarkerBlock block;
    public LineCollector content;

    public TextBlockNode() {
        block = new MarkerBlock();
        content = new LineCollector();
    }

    @Override
    public ResultCode continueWith(Lexer parseState) {
        // At end of input the rule stops; otherwise it continues at the lexer's current index
        // without consuming anything.
        if (parseState.isEof()) {
            // 不再继续当前节点
            return ResultCode.stop();
        } else {
            // 从当前位置继续当前节点
            return ResultCode.continueAt(parseState.getIndex());
        }
    }


    @Override
    public void finishBlock() {
        // 若段落内容为空，则移除该块
        CharSequence c = content.getContent();
        // With no collected text, the block is detached so no empty node is left behind.
        if (c.length() == 0) {
            block.detach();
        }
    }

    /**
     * 将非空的段落内容交给解析器处理。
     */
    @Override
    public void processInlines(Response2 parser) {
        CharSequence c = content.getContent();
        // Empty content skips the parser call.
        if (c.length() > 0) {
            parser.parse(c.toString(), block);
        }
    }

    @Override
    public void appendLine(CharSequence line) {
        content.add(line);
    }

    public CharSequence getText() {
        return content.getContent();
    }

    @Override
    public BlockNode getBlock() {
        return block;
    }

    public List<TextSpan> getSpans() {
        return content.getSpanList();
    }

    @Override
    public boolean allowsLazyLines() {
        return true;
    }
}
