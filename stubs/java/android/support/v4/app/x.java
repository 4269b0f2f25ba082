/*
 * Stand-in for the support library's notification helper; its builder c hands on to the
 * framework's Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class x {

    public static class c {
        private final Notification.Builder builder;

        public c(Context context, String channelId) {
            // The framework builder is always created with a channel id, a constructor that exists
            // only from API 26, while the support library's builder also works on older versions.
            builder = new Notification.Builder(context, channelId);
        }

        /** title */
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** text */
        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** small icon */
        public c a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** auto cancel */
        public c a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** sound */
        public c a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** content intent */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** priority */
        public c d(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** build */
        public Notification b() {
            return builder.build();
        }
    }
}
