/*
 * Stand-in for the support library's notification manager helper, handing on to the framework's
 * NotificationManager.
 */
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;

public class aa {

    private final NotificationManager manager;

    private aa(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static aa a(Context context) {
        return new aa(context);
    }

    /** Whether the user lets the app post notifications. */
    public boolean a() {
        return manager.areNotificationsEnabled();
    }
}
