/*
 * A static helper that hands one context to ResourceWarmer for a fixed set of types, so callers
 * need no instance.
 */
package unnamed;

import android.content.Context;

public class NotificationSetup {

    /**
     * 依次以类型 1、2、0、4、5、6 调用预热
     * @param context 上下文
     */
    public static void warmUpResources(Context context) {
        ResourceWarmer.warmUp(context, 1);
        ResourceWarmer.warmUp(context, 2);
        ResourceWarmer.warmUp(context, 0);
        ResourceWarmer.warmUp(context, 4);
        ResourceWarmer.warmUp(context, 5);
        ResourceWarmer.warmUp(context, 6);
    }
}
