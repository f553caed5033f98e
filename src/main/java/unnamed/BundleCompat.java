/*
 * Reads and writes IBinder values in a Bundle, calling Bundle's own binder methods from API 18 on
 * and using reflection on the getIBinder and putIBinder methods before that. The reflective helper
 * looks each method up once, caches it in static fields, and drops it after the first failed call,
 * so later reads return null and later writes do nothing.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper for accessing features in Bundle.
 */
public final class BundleCompat {

    public static IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= 18) {
            return bundle.getBinder(key);
        }
        return ReflectiveBundleCompat.getBinder(bundle, key);
    }

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        if (Build.VERSION.SDK_INT >= 18) {
            bundle.putBinder(key, binder);
        } else {
            ReflectiveBundleCompat.putBinder(bundle, key, binder);
        }
    }

    public static class ReflectiveBundleCompat {
        public static boolean getBinderChecked;
        public static Method getBinderMethod;

        public static boolean putBinderChecked;
        public static Method putBinderMethod;

        public static IBinder getBinder(Bundle bundle, String key) {
            // A failed lookup leaves the method null but still marks it checked, so the lookup is
            // never tried again.
            if (!getBinderChecked) {
                try {
                    getBinderMethod = Bundle.class.getMethod("getIBinder", String.class);
                    getBinderMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
                getBinderChecked = true;
            }
            if (getBinderMethod != null) {
                try {
                    return (IBinder) getBinderMethod.invoke(bundle, key);
                } catch (InvocationTargetException | IllegalAccessException |
                         IllegalArgumentException e) {
                    // One failed invoke discards the method for good; this call and all later ones
                    // return null.
                    getBinderMethod = null;
                }
            }
            return null;
        }

        public static void putBinder(Bundle bundle, String key, IBinder binder) {
            if (!putBinderChecked) {
                try {
                    putBinderMethod = Bundle.class
                            .getMethod("putIBinder", String.class, IBinder.class);
                    putBinderMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
                putBinderChecked = true;
            }
            if (putBinderMethod != null) {
                try {
                    putBinderMethod.invoke(bundle, key, binder);
                } catch (InvocationTargetException | IllegalAccessException |
                         IllegalArgumentException e) {
                    // After one failed invoke, this value and every later one are not stored.
                    putBinderMethod = null;
                }
            }
        }
    }
}
