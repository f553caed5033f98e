package unnamed;

public interface Cursor2 {
    int getPosition();
    int length();
    boolean hasNext();
    boolean isAtEnd();
}
