/*
 * Parses fenced code blocks for a block-based Markdown parser. The nested factory requires an
 * indent below CharUtils.codeBlockIndent and a fence of three or more backticks or tildes at the
 * first non-space index. It then creates a parser whose TextElement stores the fence character as
 * symbol, its length as width and the indent as height. For each later line, tryContinue either
 * ends the block at a closing fence or strips up to the opening indent in spaces. addLine keeps
 * the first line as info text and appends the rest, and closeBlock writes the unescaped, trimmed
 * info as label and the collected text as description.
 */
package unnamed;

public class FencedCodeBlockParser extends BaseRule {
    public final TextElement block;
    public StringBuilder contents;
    public String content;

    /**
     * fenceIndent is kept as the block height and later limits how many leading spaces tryContinue
     * strips from each content line.
     */
    public FencedCodeBlockParser(char fenceChar, int fenceLength, int fenceIndent) {
        this.contents = new StringBuilder();
        this.block = new TextElement();
        this.block.setSymbol(fenceChar);
        this.block.setWidth(fenceLength);
        this.block.setHeight(fenceIndent);
    }

    public static FencedCodeBlockParser tryStart(CharSequence line, int startIndex, int indent) {
        return findFence(line, startIndex, indent);
    }

    /**
     * Counts one run of mixed backticks and tildes from startIndex; a valid fence needs three or
     * more of only one kind. Examples: "```java" gives a backtick fence of 3 and "~~~~" a tilde
     * fence of 4, while "``" and "``~" give null.
     */
    public static FencedCodeBlockParser findFence(CharSequence line, int startIndex, int indent) {
        int index = startIndex;
        char fenceChar = 0;
        int size = line.length();
        int backticks = 0;
        int tildes = 0;

        while (index < size) {
            char ch = line.charAt(index);

            if (ch == '`') {
                backticks++;
            } else if (ch == '~') {
                tildes++;
            } else {
                // not a backtick or tilde, move on
                break;
            }

            index++;
        }

        if (backticks >= 3 && tildes == 0) {
            // spec: If the info string comes after a backtick fence, it may not contain any backticks
            if (CharUtils.indexOf('`', line, startIndex + backticks) != -1) {
                // So "```a`b" is rejected, while a tilde fence allows backticks in its info text.
                return null;
            }

            fenceChar = '`';
        } else if (tildes >= 3 && backticks == 0) {
            fenceChar = '~';
        } else {
            return null;
        }

        int fenceLength = fenceChar == '`' ? backticks : tildes;
        return new FencedCodeBlockParser(fenceChar, fenceLength, indent);
    }

    @Override
    public BlockNode getBlock() {
        return this.block;
    }

    @Override
    public ResultCode tryContinue(Lexer state) {
        // state.getLength() serves as the first non-space index and getLineNumber() as the line's
        // indent; only lines indented less than CharUtils.codeBlockIndent can close the block.
        int nextNonSpace = state.getLength();
        int newIndex = state.getIndex();
        CharSequence line = state.getLine();
        boolean isClosingFence = (state.getLineNumber() < CharUtils.codeBlockIndent) && isClosingFence(line, nextNonSpace);

        if (isClosingFence) {
            // spec: The closing code fence must be at least as long as the opening fence
            // spec: If the leading code fence is preceded by N spaces of indentation, then content lines will be stripped of up to N spaces of indentation
            return ResultCode.finished();
        }

        int offset = block.getHeight();
        int end = line.length();

        // Strips at most the opening indent and stops at the first non-space; for example, with an
        // opening indent of 2, a line with 4 leading spaces keeps 2 of them as content.
        while (offset > 0 && newIndex < end && line.charAt(newIndex) == ' ') {
            newIndex++;
            offset--;
        }

        return ResultCode.atIndex(newIndex);
    }

    @Override
    public void addLine(CharSequence line) {
        // The first call is taken as the info line; only a null content marks it, so a later empty
        // line still goes to contents.
        if (content == null) {
            // first line of text is info line
            this.content = line.toString();
        } else {
            this.contents.append(line);
            this.contents.append('\n');
        }
    }

    @Override
    public void closeBlock() {
        // determine info/language from first line of code
        String info = content.trim();

        // closeBlock needs at least one addLine call first, since content is trimmed without a
        // null check.
        block.setLabel(TextEscaper.unescape(info));

        String literal = contents.toString();

        // add literal
        block.setDescription(literal);
    }

    /**
     * Example with an opening fence of 4: "```" fails as too short, "`````  " passes once trailing
     * spaces are skipped, and "````x" fails because text follows the fence.
     */
    public final boolean isClosingFence(CharSequence line, int index) {
        char fenceChar = block.getSymbol();
        int fenceLength = block.getWidth();
        int length = line.length();
        int newIndex = CharUtils.skip(fenceChar, line, index, length);
        int fenceCount = newIndex - index;

        if (fenceCount < fenceLength) {
            return false;
        }

        // skip trailing spaces
        newIndex = CharUtils.skipSpaceTab(line, newIndex, length);

        // nothing else may follow the fence
        if (newIndex != length) {
            return false;
        }

        return true;
    }

    public static class FencedCodeBlockParserFactory extends BaseOperation {
        @Override
        public ChainBuilder tryStart(Lexer state, MatchedParser matchedBlockParser) {
            // Here getLineNumber() is treated as the indent; a line at or beyond
            // CharUtils.codeBlockIndent cannot open a fence.
            int lineNumber = state.getLineNumber();
            if (lineNumber >= CharUtils.codeBlockIndent) {
                return ChainBuilder.empty();
            }

            int nextNonSpace = state.getLength();
            CharSequence line = state.getLine();
            FencedCodeBlockParser blockStart = FencedCodeBlockParser.tryStart(line, nextNonSpace, lineNumber);
            if (blockStart != null) {
                TextElement block = FencedCodeBlockParser.blockOf(blockStart);
                // The padding is the first non-space index plus the fence length, the index just
                // past the fence; for example, 2 + 3 gives 5.
                return ChainBuilder.create(blockStart).withPadding(nextNonSpace + block.getWidth());
            }
            return ChainBuilder.empty();
        }
    }

    public static TextElement blockOf(FencedCodeBlockParser parser) {
        return parser.block;
    }
}
