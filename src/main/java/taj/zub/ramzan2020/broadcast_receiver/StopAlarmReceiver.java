package taj.zub.ramzan2020.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import taj.zub.ramzan2020.services.AlarmService;

/**
 * The "Turn off Alarm" action of AlarmService's notification: stops the service and its sound.
 */
public class StopAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, AlarmService.class));
    }
}
