package taj.zub.ramzan2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.RadioButton;

import com.skydoves.powerspinner.PowerSpinnerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import taj.zub.ramzan2020.activity.FirstTimeActivity;
import taj.zub.ramzan2020.activity.MainActivity;
import taj.zub.ramzan2020.common.AftariAlarm;
import taj.zub.ramzan2020.database.DatabaseHelper;

/** What a user and the host do, step by step, in the tests. */
final class AppSteps {

    /** Places in R.array.cities. */
    static final int LAHORE = 0, KARACHI = 1, DERA_ISMAIL_KHAN = 6;

    private AppSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds: Volley and AsyncTask work on threads of their own. */
    static void waitFor(BooleanSupplier done) {
        for (int tries = 0; tries < 1500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out");
    }

    /** Waits for the next activity that the app starts. */
    static Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a toast with this text. */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void tapRadio(Activity activity, String label) {
        for (int id : new int[]{R.id.rb_current_location, R.id.rb_select_manually}) {
            RadioButton button = activity.findViewById(id);
            if (button.getText().toString().equals(label)) {
                button.performClick();
            }
        }
    }

    /** "Select manually", then a city of the dialog's list. */
    static void pickCity(Activity activity, int city) {
        tapRadio(activity, "Select manually");
        PowerSpinnerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.PSV_countries);
        cities.selectItemByIndex(city);
    }

    /** "Current location", and the host's permission screen denied with "Don't ask again". */
    static void denyLocationForGood(Activity activity) {
        tapRadio(activity, "Current location");
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(100, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForToast("Please allow the permission");
        // Not asked again: the host would refuse at once, over and over.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /** GPS is on, and the host's last fix is in Lahore. */
    static void gpsOnWithAFixInLahore() {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5204);
        fix.setLongitude(74.3587);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The user turns GPS on in Play services' dialog; the host then has a fix in Lahore. */
    static void acceptGpsDialog(Activity activity) {
        gpsOnWithAFixInLahore();
        shadowOf(activity).callOnActivityResult(1000, Activity.RESULT_OK, null);
    }

    static FirstTimeActivity launch() {
        return Robolectric.buildActivity(FirstTimeActivity.class).setup().get();
    }

    /** A first run for a city of the list, up to MainActivity, which it returns. */
    static MainActivity mainScreen(int city) {
        pickCity(launch(), city);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** "MM-dd HH:mm" of every alarm that AlarmManager holds, sorted. */
    static List<String> alarmTimes() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        List<String> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            times.add(format.format(alarm.getTriggerAtMs()));
        }
        Collections.sort(times);
        return times;
    }

    /** "MM-dd HH:mm" of every stored Sehri and Iftar, sorted. */
    static List<String> storedTimes() {
        List<AftariAlarm> stored = new ArrayList<>(database().getSehriForAlarm());
        stored.addAll(database().getAftariForAlarm());
        List<String> times = new ArrayList<>();
        for (AftariAlarm day : stored) {
            times.add(day.getGregorianDate().substring(5) + " " + day.getTime());
        }
        Collections.sort(times);
        return times;
    }

    static DatabaseHelper database() {
        return new DatabaseHelper(app());
    }
}
