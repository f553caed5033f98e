/*
 * Declares the position, length and end checks that a parse cursor answers.
 */
package unnamed;

public interface ParseCursor {
    int getPosition();
    int length();
    boolean hasNext();
    boolean isAtEnd();
}
