/*
 * Provides a static sink that accepts any object and does nothing.
 */
package unnamed;

public class Blackhole{

    public static void consume(Object obj){

    }
}
