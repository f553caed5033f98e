/*
 * Stops a service, taking it out of the foreground, and then cancels its notification by id.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.Service;

public class ServiceStopper {

    public static void stopServiceAndCancel(Service service, int notificationId) {
        try {
            service.stopForeground(true);
            service.stopSelf();
        } catch (Exception e) {
            LogHelper.logError("stopSelf");
            LogHelper.logError(e);
        }

        // Kept in its own try so the notification is cancelled even when stopping the service
        // throws; failures are logged, not rethrown.
        try {
            service.getSystemService(NotificationManager.class).cancel(notificationId);
        } catch (Exception e) {
            LogHelper.logError("cancelNotification");
            LogHelper.logError(e);
        }
    }
}
