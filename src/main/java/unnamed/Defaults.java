/*
 * Shared list holding the default values one and two.
 */
package unnamed;

import java.util.List;

public class Defaults {

    public static final List<Integer> defaultValues = TwoElementLists.listOf(1, 2);

}
