/*
 * Recycles Glide resources either right away or by posting them to the main looper, where
 * MainCallback recycles them later. The dispatching flag and the synchronized lock together make a
 * recycle that re-enters dispatch on the same thread get queued instead of recursing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;

public class MainThreadDispatcher {

    public final Handler handler;
    
    /**
     * True only while resource.recycle() runs in the direct branch, so a nested dispatch call made
     * during that recycle takes the posted path.
     */
    public boolean dispatching;

    public MainThreadDispatcher() {
        this.handler = new Handler(Looper.getMainLooper(), new MainCallback());
    }

    public synchronized void dispatch(Resource<?> resource, boolean onMainThread) {
        // Forced or nested calls are posted to the main looper instead of running directly.
        if (onMainThread || dispatching) {
            Message message = this.handler.obtainMessage(1, resource);
            message.sendToTarget();

        } else {
            this.dispatching = true;

            resource.recycle();
            this.dispatching = false;
        }

    }

    public static final class MainCallback implements Handler.Callback {
        public MainCallback() {
        }

        @Override
        public boolean handleMessage(Message message) {
            boolean handled = true;
            // Only what code 1, as sent by dispatch, is handled; any other message returns false
            // so the Handler can process it elsewhere.
            if (message.what == 1) {
                Resource<?> resource = (Resource) message.obj;
                resource.recycle();
            } else {
                handled = false;
            }

            return handled;
        }
    }
}
