/*
 * Wraps Toast.makeText with LENGTH_SHORT and shows the result at once.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 短时提示
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
