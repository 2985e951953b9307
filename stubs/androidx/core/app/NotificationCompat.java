// Stand-in for androidx's NotificationCompat: its Builder under the short names the code calls, building a real android.app.Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder q(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder h(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        public Builder p(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
