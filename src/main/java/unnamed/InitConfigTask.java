/*
 * Defines a disabled, synchronous task named initConfig at version 1 whose handle method returns
 * the parameter map it is given, unchanged.
 */
package unnamed;

import java.util.HashMap;

public class InitConfigTask extends BaseTask {
    public InitConfigTask() {
        name = "initConfig";
        version = 1;
        enabled = false;
        mode = TaskMode.DEFAULT;

    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public HashMap<String, Object> handle(String pageUrl, String type, HashMap<String, Object> paramsMap) {
        return paramsMap;
    }
}
