/*
 * Abstract lifecycle handle with destroy and deprecated dump hooks; wrap builds a
 * ComponentHandleImpl from an object that is both LifecycleHost and StoreOwner, passing its store.
 */
package unnamed;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class ComponentHandle {
    public abstract void onDestroy();

    @Deprecated
    public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    public static <T extends LifecycleHost & StoreOwner> ComponentHandle wrap(T view) {
        return new ComponentHandleImpl(view, view.getStore());
    }
}
