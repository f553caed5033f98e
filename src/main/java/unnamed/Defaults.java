package unnamed;

import java.util.List;

public class Defaults {

    public static final List<Integer> defaultValues = ListUtils2.listOf(1, 2);

}
