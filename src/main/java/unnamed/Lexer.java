/*
 * Exposes a tokenizer's current token, its position and line text, and whether input has ended.
 */
package unnamed;

public interface Lexer {

    boolean isEof();

    int getLineNumber();

    int getLength();

    ChainItem getToken();

    int getColumn();

    int getIndex();

    CharSequence getLine();
}
