/*
 * Holds one character with an int index as a token; accept hands it to the visitor's
 * visitCharToken2.
 */
package unnamed;

/**
 * Wrapper for a plain character.
 */
public class LetterToken extends Token {

    public char letter;

    public int index;

    /**
     * Double dispatch picks the visitor's handler for character tokens.
     */
    @Override
    public void accept(Visitor visitor) {
        visitor.visitCharToken2(this);
    }

    public char getLetter() {
        return letter;
    }

    public int getIndex() {
        return index;
    }

    public void setLetter(char letter) {
        this.letter = letter;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
