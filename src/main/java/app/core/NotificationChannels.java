/*
 * Thin factory returning a new NotificationChannel for the given id, name and importance; the
 * channel is only built here, not registered.
 */
package app.core;

import android.app.NotificationChannel;

public abstract class NotificationChannels {

    public static NotificationChannel createNotificationChannel (String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

}
