package unnamed;

/**
 * Special helper token.
 *  解析出特殊字符的标记
 */

public final class CharToken extends FixedSize {

    public final char symbol;

    /**
     * The constructor.
     *
     * @param startIndex the start index.
     * @param symbol the token symbol.
     */
    public CharToken(int startIndex, char symbol) {
        super(startIndex);
        // The symbol is fixed at construction, and the start position goes to FixedSize.
        this.symbol = symbol;
    }

    /**
     * @return 返回当前标记

     */
    public char getSymbol() {
        return symbol;
    }

    /**
     * @return 返回是否为$字符标签

     */
    public boolean isDollar() {
        // True only for the exact '$' character.
        return symbol == '$';
    }
}
