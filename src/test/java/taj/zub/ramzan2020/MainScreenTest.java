/*
 * Checks MainActivity and its two fragments against a timetable stored by a first run or inserted
 * directly with insertInTable. The tests read views through small helpers. Because fragment
 * transactions and click handlers finish on the main looper, tap idles the looper after each
 * click. The countdown assertions use windows rather than exact values, because the clock moves
 * while the test runs.
 */
package taj.zub.ramzan2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taj.zub.ramzan2020.AppSteps.*;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import taj.zub.ramzan2020.activity.MainActivity;
import taj.zub.ramzan2020.activity.SettingActivity;
import taj.zub.ramzan2020.common.MySharedPreferences;
import taj.zub.ramzan2020.fragment.DailyFragment;
import taj.zub.ramzan2020.fragment.Monthly;

/**
 * Jobs 6 to 10: the main, daily and monthly screens, the alarm switch and the autostart prompt.
 * The clock stands at 2021-04-20 10:00 in Asia/Karachi, the eighth day of Ramzan.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * One minute in milliseconds, the unit of CountdownView's remaining time.
     */
    private static final long MINUTE = 60_000;

    /**
     * Package-private so that BeforeRamzanTest and AlarmTest can use the same view readers.
     */
    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id that the view's background was created from. Tests compare
     * it with R.drawable ids to see which block is highlighted.
     */
    static int background(View screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static long remaining(View screen) {
        return ((CountdownView) screen.findViewById(R.id.countdownView_daily)).getRemainTime();
    }

    /**
     * commit() only schedules the fragment replacement, so the looper is idled before the
     * container is inspected.
     */
    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenSwitchesBetweenDailyAndMonthlyOpensSettingsAndMakesTheAlarmChannels() {
        MainActivity main = mainScreen(LAHORE);

        // The channels exist once MainActivity has created them; on Android 8 and later, alarm
        // notifications posted without them would be dropped.
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("ID_SEHRI"));
        assertNotNull(notifications.getNotificationChannel("ID_AFTARI"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DailyFragment);
        tap(main, R.id.btn_monthly);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Monthly);
        tap(main, R.id.btn_daily);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DailyFragment);
        tap(main, R.id.btn_settings);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void dailyScreenShowsTodayAndCountsDownToIftar() {
        View daily = mainScreen(LAHORE).findViewById(R.id.container);

        assertEquals("Lahore, Pakistan", text(daily, R.id.tv_current_location));
        assertEquals("Standard : University of Islamic Sciences, Karachi", text(daily, R.id.tv_school));
        assertEquals("Hanfi", text(daily, R.id.tv_current_sect));
        assertEquals("Today : 20-04-2021", text(daily, R.id.tv_english_date));
        assertEquals("08 Ramzan", text(daily, R.id.tv_ramzan_day_count));
        assertEquals("04:03 AM", text(daily, R.id.tv_sehri_time));
        assertEquals("06:35 PM", text(daily, R.id.tv_aftari_time));
        assertEquals("Time remaining for Iftari", text(daily, R.id.tv));
        assertEquals(R.drawable.background_round_active, background(daily, R.id.ll_aftari));
        assertEquals(R.drawable.background_round_inactive, background(daily, R.id.ll_sehri));
        // From 10:00 to an Iftar at 18:35 is 8 h 35 min. The 20 minutes below that bound allow for
        // the test's run time.
        long toIftar = remaining(daily);
        assertTrue(toIftar > (8 * 60 + 15) * MINUTE && toIftar <= (8 * 60 + 35) * MINUTE);
    }

    /** Today's row with these times, beside the first day's. */
    private static View dailyWith(String sehri, String iftar) {
        // Stores a standard first, so that the screen does not fall back to its default.
        MySharedPreferences.setStringValue(app(), "Standard", "1 | University of Islamic Sciences, Karachi");
        // Clears the table, so that each call leaves exactly two rows: the first day and today.
        database().deleteDataFromTable();
        database().insertInTable("06:00", "18:30", "1442-09-01", "2021-04-13", "04:12", "12:20", "16:50",
                "18:30", "19:55", "04:02");
        database().insertInTable("06:00", iftar, "1442-09-08", "2021-04-20", sehri, "12:20", "16:50",
                iftar, "19:55", "03:53");
        // Builds a fresh MainActivity that reads the rows just inserted, with no first run.
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.container);
    }

    @Test
    public void dailyScreenWithNoStoredStandardShowsTheDefaultOne() {
        // A single row for today and no stored standard: the label still names the default
        // standard.
        database().insertInTable("06:00", "18:35", "1442-09-08", "2021-04-20", "04:03", "12:20", "16:50",
                "18:35", "19:55", "03:53");
        View daily = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.container);

        assertEquals("Standard : University of Islamic Sciences, Karachi", text(daily, R.id.tv_school));
    }

    @Test
    public void countdownRunsToSehriBeforeItAndToTomorrowsSehriAfterIftar() {
        // A Sehri at 11:00 is still ahead of the 10:00 clock, so the countdown targets it: 60
        // minutes, with a 40-minute lower bound.
        View beforeSehri = dailyWith("11:00", "18:35");
        assertEquals("Time remaining for Sehri", text(beforeSehri, R.id.tv));
        assertEquals(R.drawable.background_round_active, background(beforeSehri, R.id.ll_sehri));
        assertTrue(remaining(beforeSehri) > 40 * MINUTE && remaining(beforeSehri) <= 60 * MINUTE);

        // An Iftar at 09:00 has already passed at 10:00. The countdown then runs to 04:03 the next
        // morning, 18 h 03 min away, and the Sehri block is highlighted.
        View afterIftar = dailyWith("04:03", "09:00");
        assertEquals("Time remaining for Next Sehri", text(afterIftar, R.id.tv));
        assertEquals(R.drawable.background_round_active, background(afterIftar, R.id.ll_sehri));
        assertEquals(R.drawable.background_round_inactive, background(afterIftar, R.id.ll_aftari));
        long toNextSehri = remaining(afterIftar);
        assertTrue(toNextSehri > (17 * 60 + 40) * MINUTE && toNextSehri <= (18 * 60 + 3) * MINUTE);
    }

    @Test
    public void alarmSwitchCancelsAndSetsEveryAlarmAndKeepsItsState() {
        SwitchCompat alarm = mainScreen(LAHORE).findViewById(R.id.switch_alarm);
        // The switch starts on after a first run, matching the 60 alarms it scheduled.
        assertTrue(alarm.isChecked());

        // Off cancels the alarms that the first run set.
        alarm.performClick();
        assertEquals(0, alarms().size());
        // A new MainActivity reads the stored switch state, which proves the off position was
        // saved.
        alarm = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.switch_alarm);
        assertFalse(alarm.isChecked());

        alarm.performClick();
        // Turning the switch back on schedules all 60 alarms again, at the same stored times.
        assertEquals(60, alarms().size());
        assertEquals(storedTimes(), alarmTimes());
    }

    @Test
    public void autostartPromptShowsOnceOnADeviceThatHasTheScreen() {
        // The prompt appears only when the manufacturer matches and the package manager can
        // resolve the autostart screen, so both are set up before the first run.
        ShadowBuild.setManufacturer("xiaomi");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        mainScreen(LAHORE);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive button opens the host's details screen for this package.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:taj.zub.ramzan2020", details.getDataString());

        Robolectric.buildActivity(MainActivity.class).setup();
        // A second MainActivity shows no new dialog: the latest dialog is still the first prompt,
        // so the prompt shows once.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void monthlyScreenListsEveryStoredDay() {
        MainActivity main = mainScreen(LAHORE);
        tap(main, R.id.btn_monthly);

        RecyclerView month = main.findViewById(R.id.recyclerview);
        // The adapter holds every stored row, and the first child is the first day's row.
        assertEquals(30, month.getAdapter().getItemCount());
        View first = month.getChildAt(0);
        assertEquals("01", text(first, R.id.english_date));
        assertEquals("Tuesday", text(first, R.id.islamic_date));
        assertEquals("13-04-2021", text(first, R.id.month));
        assertEquals("04:12 AM", text(first, R.id.seher_time));
        assertEquals("06:30 PM", text(first, R.id.aftari_time));
    }

    @Test
    public void iftarThatIsNoTimeShowsAsDashes() {
        MySharedPreferences.setStringValue(app(), "Standard", "1 | University of Islamic Sciences, Karachi");
        // The empty string is passed in the position whose value the monthly row shows as its
        // Iftar time.
        database().insertInTable("06:00", "18:30", "1442-09-01", "2021-04-13", "04:12", "12:20", "16:50",
                "", "19:55", "04:02");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.btn_monthly);

        View first = ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0);
        // A stored value that is no time is shown as "--" rather than being formatted.
        assertEquals("--", text(first, R.id.aftari_time));
    }
}
