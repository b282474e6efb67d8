/*
 * Robolectric tests of the settings screen, driven through the helpers imported from AppSteps.
 * Each test builds SettingActivity, acts on it as a user would, then checks what the app left
 * behind: shared preferences, the shown location, the stored timetable, the scheduled alarms and
 * the activity's finishing state. The city test depends on the main screen's click starting the
 * settings screen, so it builds that screen from the intent the click started.
 */
package taj.zub.ramzan2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taj.zub.ramzan2020.AppSteps.*;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;

import taj.zub.ramzan2020.activity.MainActivity;
import taj.zub.ramzan2020.activity.SettingActivity;
import taj.zub.ramzan2020.common.MySharedPreferences;

/** Job 11: Settings fetches the timetable again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void newPlaceReplacesTheDaysAndTheAlarms() {
        mainScreen(LAHORE).findViewById(R.id.btn_settings).performClick();
        // Building from the intent the click started gives the activity whatever extras the main
        // screen put on it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
        assertEquals("Lahore, Pakistan",
                ((TextView) settings.findViewById(R.id.tv_selected_location)).getText().toString());

        pickCity(settings, KARACHI);

        // Picking a city must hand control back to MainActivity, not just store the choice.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Karachi, Pakistan", MySharedPreferences.getStringValue(app(), "CityName", ""));
        assertEquals(30, database().getRamzanCalendar().size());
        // Lahore's first Sehri is 04:12; Karachi's comes later.
        assertTrue(database().getSehriForAlarm().get(0).getTime().compareTo("04:40") > 0);
        // Sixty alarms for thirty stored days is two per day, so every Lahore alarm must have been
        // cancelled rather than added to.
        assertEquals(60, alarms().size());
        assertEquals(storedTimes(), alarmTimes());
        // Each alarm's text names its own new date and time, not the Lahore one it replaced.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd : HH:mm");
        for (ScheduledAlarm alarm : alarms()) {
            String text = shadowOf(alarm.operation).getSavedIntent().getStringExtra("extra_text");
            // The first five characters of the text are dropped; the rest must read as the alarm's
            // own trigger time in "MM-dd : HH:mm" form.
            assertEquals(format.format(alarm.getTriggerAtMs()), text.substring(5));
        }
    }

    @Test
    @Config(shadows = FirstRunTest.LahoreGeocoder.class)
    public void locationDeniedForGoodIsNotAskedAgainAndGpsTurnedOnInTheDialogIsRead() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        denyLocationForGood(settings);
        // Permission is granted only after the permanent denial, so the location must come from
        // the GPS dialog path, not from a new request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        acceptGpsDialog(settings);

        assertEquals("31.5204", MySharedPreferences.getStringValue(app(), "Latitude", ""));
        assertEquals("Lahore, Pakistan",
                ((TextView) settings.findViewById(R.id.tv_selected_location)).getText().toString());
    }

    @Test
    public void backArrowReturns() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.img_back).performClick();
        // Finishing is the only effect checked, so no result or intent is expected from the back
        // arrow.
        assertTrue(settings.isFinishing());
    }
}
