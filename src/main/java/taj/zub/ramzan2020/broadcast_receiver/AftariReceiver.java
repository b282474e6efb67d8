/*
 * Turns an alarm broadcast into a high-priority notification that opens AlarmAftariActivity. The
 * broadcast must carry the string extras "title", "extra_text" and "id". The id, parsed as an int,
 * is both the PendingIntent request code and the notification id. A later alarm with the same id
 * therefore replaces the earlier notification and its pending intent instead of adding a second
 * one.
 */
package taj.zub.ramzan2020.broadcast_receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import taj.zub.ramzan2020.AlarmAftariActivity;
import taj.zub.ramzan2020.R;

public class AftariReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("extra_text");
        // Integer.parseInt throws NumberFormatException if "id" is missing or is not a plain
        // integer, and then nothing is posted.
        int id = Integer.parseInt(intent.getStringExtra("id"));

        Intent notificationIntent = new Intent(context, AlarmAftariActivity.class);
        // Copies every extra of the incoming broadcast, so the activity sees the same title, text
        // and id.
        notificationIntent.putExtras(intent);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);

        // One PendingIntent serves as both the tap action and the full-screen intent, so with
        // CATEGORY_ALARM and high priority the system may launch the activity straight over the
        // lock screen. On Android 8 and later the channel "ID_AFTARI" must already exist for the
        // notification to appear.
        Notification notification =
                new NotificationCompat.Builder(context, "ID_AFTARI")
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setOngoing(false)
                        .setColor(Color.parseColor("#1D6600"))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setFullScreenIntent(pendingIntent, true)
                        .build();
        // Clearing defaults before adding DEFAULT_VIBRATE makes the notification vibrate without
        // any default sound or lights.
        notification.defaults = 0;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(id, notification);
    }
}
