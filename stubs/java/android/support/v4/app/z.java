package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's notification compat (the account SDK's generation): the
 * builder c and the big text style b hand on to the framework's Notification.Builder.
 */
public class z {

    public static class c {
        private final Notification.Builder builder;

        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Small icon. */
        public c a(int icon) { builder.setSmallIcon(icon); return this; }
        /** Large icon. */
        public c a(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        /** Style. */
        public c a(b style) { builder.setStyle(style.style); return this; }
        /** Auto cancel. */
        public c a(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        /** Lights. */
        public c a(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }
        /** Content intent. */
        public c a(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        /** Sound. */
        public c a(Uri sound) { builder.setSound(sound); return this; }
        /** Content title. */
        public c a(CharSequence title) { builder.setContentTitle(title); return this; }
        /** Category. */
        public c a(String category) { builder.setCategory(category); return this; }
        /** Content text. */
        public c b(CharSequence text) { builder.setContentText(text); return this; }
        /** Group key. */
        public c b(String group) { builder.setGroup(group); return this; }
        /** Priority. */
        public c c(int priority) { builder.setPriority(priority); return this; }
        /** Group summary. */
        public c c(boolean summary) { builder.setGroupSummary(summary); return this; }
        /** Colour. */
        public c d(int argb) { builder.setColor(argb); return this; }

        public Notification a() { return builder.build(); }
    }

    /** Big text style. */
    public static class b {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** Summary text. */
        public b a(CharSequence summary) { style.setSummaryText(summary); return this; }
        /** Big text. */
        public b b(CharSequence text) { style.bigText(text); return this; }
    }
}
