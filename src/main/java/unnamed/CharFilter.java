/*
 * Tests a span of a CharSequence given by offset and size.
 */
package unnamed;

public interface CharFilter {


    boolean accept(CharSequence buffer, int offset, int size);



}
