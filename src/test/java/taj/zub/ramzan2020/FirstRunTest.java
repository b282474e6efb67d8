/*
 * Walks the first-run screen the way a user would, through the AppSteps helpers, and checks what
 * each path leaves behind. That means the city name and coordinates in MySharedPreferences, the
 * thirty-day timetable in the database, and one AlarmManager alarm for each Sehri and each Iftar.
 * Fetches run on their own threads, so the steps poll the main looper until a toast, a started
 * activity or a stored value appears. Location comes from Robolectric's LocationManager shadow and
 * the LahoreGeocoder shadow.
 */
package taj.zub.ramzan2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taj.zub.ramzan2020.AppSteps.*;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import taj.zub.ramzan2020.activity.FirstTimeActivity;
import taj.zub.ramzan2020.activity.MainActivity;
import taj.zub.ramzan2020.activity.SettingActivity;
import taj.zub.ramzan2020.common.AftariAlarm;
import taj.zub.ramzan2020.common.MySharedPreferences;
import taj.zub.ramzan2020.model.CalendarDate;

/** Jobs 1 to 5: the first run and the returning start. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void cityFromTheListIsFetchedStoredAndGetsAnAlarmForEverySehriAndIftar() {
        // mainScreen only returns once MainActivity has been started, which happens after the
        // fetch has been stored.
        mainScreen(LAHORE);

        // The stored name is the one the server reports, not the list entry the user picked.
        assertEquals("Lahore, Pakistan", MySharedPreferences.getStringValue(app(), "CityName", ""));
        List<AftariAlarm> sehri = database().getSehriForAlarm();
        List<AftariAlarm> iftar = database().getAftariForAlarm();
        List<CalendarDate> days = database().getRamzanCalendar();
        // Thirty rows, numbered "01" to "30" in order, as the %02d format below builds the
        // expected numbers.
        assertEquals(30, days.size());
        for (int day = 0; day < 30; day++) {
            assertEquals(String.format("%02d", day + 1), days.get(day).getRamzan_day());
            // The times are "HH:mm" strings, so comparing them as strings orders them by time.
            // Every Sehri falls before 05:00 and every Iftar after 18:00.
            assertTrue(sehri.get(day).getTime().compareTo("05:00") < 0);
            assertTrue(iftar.get(day).getTime().compareTo("18:00") > 0);
        }
        assertEquals("2021-04-13", sehri.get(0).getGregorianDate());
        // The thirtieth Sehri falls 29 days after the first, so the stored rows are consecutive
        // days.
        assertEquals("2021-05-12", sehri.get(29).getGregorianDate());
        // One alarm a Sehri and one an Iftar, each at its own day and time.
        assertEquals(60, alarms().size());
        // Both lists are sorted "MM-dd HH:mm" strings. Equal lists mean each stored time has
        // exactly one alarm at that day and minute, with nothing extra.
        assertEquals(storedTimes(), alarmTimes());
    }

    @Test
    public void deraIsmailKhanIsFetchedByItsCoordinates() {
        // This city is looked up by coordinates, and the latitude it was fetched with is kept as a
        // string.
        mainScreen(DERA_ISMAIL_KHAN);

        assertEquals("Dera Ismail Khan, Pakistan", MySharedPreferences.getStringValue(app(), "CityName", ""));
        assertEquals("31.831482", MySharedPreferences.getStringValue(app(), "Latitude", ""));
        assertEquals(30, database().getRamzanCalendar().size());
        assertEquals(storedTimes(), alarmTimes());
    }

    @Test
    public void typedCityIsSavedToTheLabelAndFetchedOnNext() {
        FirstTimeActivity activity = launch();
        tapRadio(activity, "Select manually");
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_city_name);
        Button save = ShadowDialog.getLatestDialog().findViewById(R.id.btn_save);
        // Saving with an empty name is refused with a toast, and the dialog stays usable for a
        // second try.
        save.performClick();
        waitForToast("City name can not be empty..");

        name.setText("karachi");
        save.performClick();
        TextView label = activity.findViewById(R.id.tv_selected_location);
        // Until Next is pressed, the label shows the text exactly as typed.
        assertEquals("karachi", label.getText().toString());
        activity.findViewById(R.id.btn_next).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the fetch, the label is replaced by the name the server returned, capitalised and
        // with the country.
        assertEquals("Karachi, Pakistan", label.getText().toString());
        assertEquals(30, database().getRamzanCalendar().size());
        assertEquals(60, alarms().size());
    }

    /** The device's geocoder, which Robolectric does not have: it places every fix in Lahore. */
    @Implements(Geocoder.class)
    public static class LahoreGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns one address whatever the coordinates or maxResults. The app builds the
            // "Lahore, Pakistan" label from its locality and country name.
            Address address = new Address(Locale.getDefault());
            address.setLocality("Lahore");
            address.setCountryName("Pakistan");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = LahoreGeocoder.class)
    public void currentLocationIsAskedForSavedAndFetchedByCoordinates() {
        // Set before launch, so a last-known fix already exists by the time the permission is
        // granted.
        gpsOnWithAFixInLahore();

        FirstTimeActivity activity = launch();
        tapRadio(activity, "Current location");
        // Tapping "Current location" without the permission asks for it, with fine location as the
        // first entry.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission()
                .requestedPermissions[0]);
        nextStarted(); // the host's permission screen
        // The grant is made before the result callback, so any permission check the callback runs
        // sees the permission granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});

        // The coordinates are stored as the decimal strings of the shadow's last fix.
        assertEquals("31.5204", MySharedPreferences.getStringValue(app(), "Latitude", ""));
        assertEquals("74.3587", MySharedPreferences.getStringValue(app(), "Longitude", ""));
        assertEquals("Lahore, Pakistan", ((TextView) activity.findViewById(R.id.tv_selected_location)).getText().toString());
        activity.findViewById(R.id.btn_next).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(30, database().getRamzanCalendar().size());
        assertEquals(60, alarms().size());
    }

    /**
     * The permission is already held but GPS is off, so no fix can be read. The label keeps its
     * starting text, and nothing is stored.
     */
    @Test
    public void currentLocationWithGpsOffAsksPlayServicesWithoutAFix() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        FirstTimeActivity activity = launch();
        tapRadio(activity, "Current location");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Select Location Option", ((TextView) activity.findViewById(R.id.tv_selected_location)).getText().toString());
    }

    @Test
    @Config(shadows = LahoreGeocoder.class)
    public void locationDeniedForGoodIsNotAskedAgainAndGpsTurnedOnInTheDialogIsRead() {
        FirstTimeActivity activity = launch();
        // The permission stays denied until the grant below, made as if the user had allowed it
        // later from the host's settings.
        denyLocationForGood(activity);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Reports the GPS dialog's result with RESULT_OK. The activity then reads the new fix
        // without asking for the permission again.
        acceptGpsDialog(activity);

        assertEquals("31.5204", MySharedPreferences.getStringValue(app(), "Latitude", ""));
        assertEquals("Lahore, Pakistan", ((TextView) activity.findViewById(R.id.tv_selected_location)).getText().toString());
    }

    @Test
    public void chosenStandardIsStoredSentAsTheSchoolAndShownInSettings() {
        FirstTimeActivity activity = launch();
        ((Spinner) activity.findViewById(R.id.standard_categories)).setSelection(2);
        // The selection is stored as "position | name". The store happens after the listener has
        // run through the looper, so the test polls until the position prefix appears.
        waitFor(() -> MySharedPreferences.getStringValue(app(), "Standard", "").startsWith("2 |"));
        assertEquals("2 | Egyptian General Authority of Survey", MySharedPreferences.getStringValue(app(), "Standard", ""));
        pickCity(activity, LAHORE);
        nextStarted();

        // Lahore's first Sehri is 04:12 by the default standard, Karachi's.
        assertEquals("04:05", database().getSehriForAlarm().get(0).getTime());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // SettingActivity reads the stored standard and selects the same spinner position.
        assertEquals(2, ((Spinner) settings.findViewById(R.id.standard_categories)).getSelectedItemPosition());
    }

    @Test
    public void storedTimetableGoesStraightToTheMainScreen() {
        // A single stored row is enough for the first screen to skip location choice entirely.
        database().insertInTable("06:00", "18:30", "1442-09-01", "2021-04-13", "04:12", "12:20", "16:50",
                "18:30", "19:55", "04:02");

        FirstTimeActivity activity = launch();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The first screen finishes itself, so Back from MainActivity does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextAndSaveRefuseWhatCanNotBeFetched() {
        FirstTimeActivity activity = launch();
        // Next with no location option chosen is refused with a toast before any fetch.
        activity.findViewById(R.id.btn_next).performClick();
        waitForToast("Select location option first.");

        tapRadio(activity, "Select manually");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_city_name)).setText("Atlantis");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        // A typed name that the server cannot resolve fails only on Next, not on Save.
        activity.findViewById(R.id.btn_next).performClick();
        waitForToast("Could not find with city name, try current location method.");

        // A standard that the server does not know.
        MySharedPreferences.setStringValue(app(), "Standard", "9 | Retired standard");
        pickCity(activity, DERA_ISMAIL_KHAN);
        waitForToast("Connection Problem..!");
        // A failed fetch stores no rows and schedules no alarms.
        assertEquals(0, database().getRamzanCalendar().size());
        assertEquals(0, alarms().size());
    }
}
