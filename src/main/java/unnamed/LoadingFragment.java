/*
 * Fragment base that turns messages with what 201, sent to a main-looper handler, into
 * onLoadingChanged calls that pass the Boolean in msg.obj. Subclasses override onLoadingChanged
 * and onRetry, which do nothing here.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LoadingFragment extends BleFragment {

    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 201 is handled, and its obj must be a Boolean or the cast fails.
            if (msg.what == 201) {
                onLoadingChanged((Boolean) msg.obj);
            }
        }
    };

    public void onRetry() {
    }

    /**
     * The listener's onStart and onStop each use Scheduler to send, after a delay of 100, a 201
     * message carrying true or false respectively.
     */
    public LoadingFragment() {
        new EmptyEarbudListener() {
            @Override
            public void onStop() {
                Scheduler.scheduleDelayed(100, this::sendFalse);
            }

            private void sendTrue() {
                Message.obtain(mainHandler, 201, true).sendToTarget();
            }

            @Override
            public void onStart() {
                Scheduler.scheduleDelayed(100, this::sendTrue);
            }

            private void sendFalse() {
                Message.obtain(mainHandler, 201, false).sendToTarget();
            }
        };
    }

    public static Handler getMainHandler(LoadingFragment fragment) {
        return fragment.mainHandler;
    }

    public void onLoadingChanged(boolean isLoading) {
    }
}
