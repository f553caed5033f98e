package unnamed;

import java.util.List;

public class Defaults {

    public static final List<Integer> defaultValues = CollectionUtils.listOf(1, 2);


}
