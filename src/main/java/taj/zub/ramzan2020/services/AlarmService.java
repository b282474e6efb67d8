/*
 * Plays the adhaan sound and shows a high-priority notification with a stop action. onCreate
 * starts the sound once per service instance, so further start requests while it runs add
 * notifications without restarting it. onStartCommand builds each notification from the intent's
 * title, extra_text and id extras, and onDestroy stops and releases the player.
 */
package taj.zub.ramzan2020.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import taj.zub.ramzan2020.R;
import taj.zub.ramzan2020.broadcast_receiver.StopAlarmReceiver;

public class AlarmService extends Service {
    private MediaPlayer player;

    public AlarmService() {

    }
    @Override
    public void onCreate() {
        player= MediaPlayer.create(getApplicationContext(),R.raw.adhaan);
        player.start();
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        NotificationManagerCompat notificationManager=NotificationManagerCompat.from(getApplicationContext());
        String title=i.getStringExtra("title");
        String extra_text=i.getStringExtra("extra_text");
        // The id extra must be a decimal string, so "7" gives 7. A missing or non-numeric value
        // makes parseInt throw.
        int ID= Integer.parseInt(i.getStringExtra("id"));
        Intent stopAlarmIntent=new Intent(this, StopAlarmReceiver.class);
        stopAlarmIntent.putExtra("action", "Turn off Alarm");
        // Using ID as the request code keeps each alarm's stop broadcast distinct. A later alarm
        // with the same ID reuses it, and FLAG_UPDATE_CURRENT replaces its extras.
        PendingIntent stopAlarmPi=PendingIntent.getBroadcast(this,ID,stopAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        /*  NOTIFICATION     */
        Notification notification=new NotificationCompat.Builder(getApplicationContext(),"ID_AFTARI")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(extra_text)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setColor(Color.parseColor("#1D6600"))
                .addAction(R.drawable.ic_baseline_stop_24,"Turn off Alarm",stopAlarmPi)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // Posting with an ID that is already shown replaces that notification rather than adding
        // another.
        notificationManager.notify(ID,notification);
        // A restart after the process is killed gets this intent again, not a null one.
        return START_REDELIVER_INTENT;

    }



    @Override
    public void onDestroy() {
        // Stopping the service, as StopAlarmReceiver does, stops the sound.
        player.stop();
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
