/*
 * Drives the alarm path end to end under Robolectric. A first run schedules the alarms, goOff
 * fires chosen ones as AlarmManager would, and the tests read the notifications that the receivers
 * post. They build the alarm screen from a notification's full-screen intent, start AlarmService
 * by hand and stop it through the notification's action. Shadows hold the notifications, alarms
 * and player state, and a broadcast reaches its receiver only when the main looper is idled.
 */
package taj.zub.ramzan2020;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static taj.zub.ramzan2020.AppSteps.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import taj.zub.ramzan2020.activity.AlarmActivity;
import taj.zub.ramzan2020.broadcast_receiver.SehriReceiver;
import taj.zub.ramzan2020.services.AlarmService;

/** Jobs 12 and 13: an alarm goes off, its screen plays the adhaan, "Turn off Alarm" stops it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Fetches the shadow afresh from the application's NotificationManager on each call, so it
     * sees every notification posted so far.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    /**
     * Returns the intent a PendingIntent was made with, as Robolectric saves it, so the tests can
     * read its component and extras without firing it.
     */
    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /** Fires the alarm that AlarmManager holds under this id, as the host does when it is due. */
    private static void goOff(String id) throws PendingIntent.CanceledException {
        // Matches alarms on the "id" extra of each saved intent. An id that no alarm carries fires
        // nothing, and the test's later lookups then find no notification.
        for (ScheduledAlarm alarm : alarms()) {
            if (id.equals(savedIntent(alarm.operation).getStringExtra("id"))) {
                alarm.operation.send();
            }
        }
        // send() only queues the broadcast. Idling the main looper delivers it to the receiver,
        // which posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmGoingOffPostsANotificationThatOpensTheAlarmScreen() throws Exception {
        mainScreen(LAHORE);
        // The notification ids asserted below equal the alarm ids passed here: 31 for the Sehri
        // alarm and 0 for the Iftar one.
        goOff("31");
        goOff("0");

        Notification sehri = notifications().getNotification(31);
        assertEquals("ID_SEHRI", sehri.getChannelId());
        assertEquals("Sehri Time", sehri.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2021-04-13 : 04:12", sehri.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The host launches the full-screen intent over the lock screen. Its extras must carry the
        // alarm's id so that AlarmActivity can hand the id on to AlarmService.
        Intent screen = savedIntent(sehri.fullScreenIntent);
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("31", screen.getStringExtra("id"));

        Notification iftar = notifications().getNotification(0);
        assertEquals("ID_AFTARI", iftar.getChannelId());
        assertEquals("Aftari Time", iftar.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AlarmAftariActivity.class.getName(),
                savedIntent(iftar.fullScreenIntent).getComponent().getClassName());
    }

    @Test
    public void alarmScreenPlaysTheAdhaanUntilItIsTurnedOff() throws Exception {
        // Tells the shadow player that every data source is a 60,000 ms clip with no preparation
        // delay, so the service can prepare and start the adhaan.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Broadcasts straight to SehriReceiver, so this test needs no first run and no scheduled
        // alarm.
        app().sendBroadcast(new Intent(app(), SehriReceiver.class).putExtra("title", "Sehri Time")
                .putExtra("extra_text", "2021-04-13 : 04:12").putExtra("id", "31"));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class,
                savedIntent(notifications().getNotification(31).fullScreenIntent)).setup().get();
        assertEquals("Sehri Time", MainScreenTest.text(screen.getWindow().getDecorView(), R.id.tv_alarm_title));
        assertEquals("2021-04-13 : 04:12", MainScreenTest.text(screen.getWindow().getDecorView(), R.id.tv_alarm_text));

        // Robolectric records startService without running the service. The test therefore builds
        // AlarmService itself from the recorded intent, which carries the alarm's extras.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started)
                .create().startCommand(0, 1);
        // Reads the service's private field "player" by reflection, to check the sound's state.
        MediaPlayer adhaan = ReflectionHelpers.getField(service.get(), "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(adhaan).getState());
        // The service has posted under the alarm's id 31, taking the receiver's notification's
        // place, and its first action is the stop button.
        Notification.Action turnOff = notifications().getNotification(31).actions[0];
        assertEquals("Turn off Alarm", turnOff.title.toString());

        // Firing the action broadcasts to StopAlarmReceiver. Only after the looper is idled has
        // the receiver called stopService.
        turnOff.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The host destroys a stopped service.
        service.destroy();
        // END is the shadow player's state after release(), which the service's destruction
        // brought about.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adhaan).getState());
    }
}
