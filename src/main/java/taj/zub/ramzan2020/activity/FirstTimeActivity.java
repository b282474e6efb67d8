/*
 * Runs the first-launch setup. The user picks a location, either from the device or from a city
 * dialog, and a calculation standard from a spinner, and both are saved in MySharedPreferences.
 * Next then fetches a timetable over HTTP with Volley. On an "OK" response, myNamazTimeDataParser
 * writes each day into DatabaseHelper on a background thread, and its onPostExecute schedules one
 * exact alarm per stored Aftari and Sehri row before opening MainActivity. The device-location
 * path runs checkPermissions, then turnGPSOn, then either getLocationHome or the settings dialog
 * of EnableGPSAutoMatically, whose answer comes back through onActivityResult. If the database
 * already holds calendar rows, the screen goes straight to MainActivity.
 */
package taj.zub.ramzan2020.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taj.zub.ramzan2020.R;
import taj.zub.ramzan2020.broadcast_receiver.AftariReceiver;
import taj.zub.ramzan2020.broadcast_receiver.SehriReceiver;
import taj.zub.ramzan2020.common.AftariAlarm;
import taj.zub.ramzan2020.common.MySharedPreferences;
import taj.zub.ramzan2020.database.DatabaseHelper;

/**
 * Implements the GoogleApiClient callbacks only because EnableGPSAutoMatically registers this
 * activity as its listener. The settings answer itself arrives through the PendingResult callback,
 * so the three overrides below stay empty.
 */
public class FirstTimeActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set by turnGPSOn to whether the GPS provider was enabled when it last checked.
     */
    boolean GpsStatus;
    LocationManager locationManager;
    private ProgressBar progressBar;
    private TextView tv_selected_location;
    /**
     * Holds "latitude,longitude" as text. The "0,0" start value means no fix, and
     * setLocationTextFromLatLng treats it as offline.
     */
    String locationText = "0,0";
    /**
     * Either "locality, country" from reverse geocoding or "Offline".
     */
    String locationAdressText = "0";
    /**
     * Stays empty until a radio button is chosen. The Next button reads it to pick between
     * fetching by coordinates and fetching by city name.
     */
    String locationOption = "";
    /**
     * Overwritten with the city picked in the dialog's power spinner; the start value is only a
     * default.
     */
    String country = "Pakistan";
    DatabaseHelper databaseHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor change views as they are
        // inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before setContentView so that this layout is already inflated with the
        // default font. Views that set the fontPath attribute can override it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Seravek.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_first_time);
        changeStatusBarColor();
        databaseHelper = new DatabaseHelper(this);

        // Stays hidden until a fetch starts. Every response and error handler hides it again.
        progressBar = findViewById(R.id.spin_kit);
        progressBar.setVisibility(View.GONE);

        LinearLayout linearLayout = findViewById(R.id.ll);
        // Tapping the selected-location box only shows a hint; the location is changed through the
        // radio buttons.
        linearLayout.setOnClickListener(v -> Toast.makeText(FirstTimeActivity.this,
                "To change your location, select any above option.", Toast.LENGTH_LONG).show());

        RadioGroup radioGroup = findViewById(R.id.radio);
        tv_selected_location = findViewById(R.id.tv_selected_location);
        // Shows the city saved by an earlier lookup under "CityName", or a prompt when none is
        // stored.
        tv_selected_location.setText(MySharedPreferences.getStringValue(FirstTimeActivity.this,
                "CityName", "Select Location Option"));
        // Compares the checked button's visible text, so this string must match the layout label
        // exactly. "Current location" starts the permission and GPS chain, and any other button
        // opens the city dialog.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = findViewById(checkedId);

            if (rb.getText().equals("Current location")) {
                locationOption = "Current location";
                getLocationBtn();
            } else {
                locationOption = "Select manually";
                makeDialog();
            }
        });
        // Rows in the database mean the timetable was fetched on an earlier run. finish() does not
        // return early, so the rest of onCreate still runs on the finishing activity.
        if (databaseHelper.getRamzanCalendar().size() > 0) {
            Intent intent = new Intent(FirstTimeActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        Spinner spinner = findViewById(R.id.standard_categories);

        // Spinner Drop down elements
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(FirstTimeActivity.this, R.array.standards, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // The preselected standard is the second entry of R.array.standards.
        spinner.setSelection(1);

        // Spinner click listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the whole label. Both fetch methods split it on "|" and send the trimmed
                // first part as the school id, so every array entry must have the form "id |
                // name".
                String schoolName = (String) parent.getItemAtPosition(position);
                MySharedPreferences.setStringValue(FirstTimeActivity.this, "Standard", schoolName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AppCompatButton btn_next = findViewById(R.id.btn_next);
        // Nothing chosen shows a toast. For current location, the fetch uses the Latitude and
        // Longitude that getLocationHome saved; if no fix was ever saved, empty strings are sent.
        // Otherwise the label text is used as the city name.
        btn_next.setOnClickListener(view -> {
            if (locationOption.equals("") || locationOption.isEmpty()) {
                Toast.makeText(FirstTimeActivity.this,
                        "Select location option first.", Toast.LENGTH_SHORT).show();
            } else if (locationOption.equalsIgnoreCase("Current location")) {
                progressBar.setVisibility(View.VISIBLE);
                FetchNamazTimeDataFromLonLat();
            } else {
                String loc = tv_selected_location.getText().toString();
                if (!loc.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    FetchNamazTimeDataFromCity(loc);
                }
            }
        });
    }

    /**
     * Reads back the rows that getNamazTimeDataParsing inserted. Each Aftari row gets request code
     * i and each Sehri row gets j + 31. The two sets stay apart only while there are at most 31
     * Aftari rows. Each code is saved under "AftariTime"/"SehriTime" plus the index. Dates must
     * start with "yyyy-MM-dd" and times with "HH:mm", because the fields are cut out by position.
     */
    private void setAlarmForEveryAftariAndSehri() {
        Log.d("Response", "" + databaseHelper.getAftariForAlarm());
        ArrayList<AftariAlarm> aftariAlarmArrayList = databaseHelper.getAftariForAlarm();
        ArrayList<AftariAlarm> sehriAlarmArrayList = databaseHelper.getSehriForAlarm();
        int requestCode;
        for (int i = 0; i < aftariAlarmArrayList.size(); i++) {
            String alarmTitle = aftariAlarmArrayList.get(i).getGregorianDate();
            // Takes year from characters 0 to 3, month from 5 and 6, and day from 8 and 9. A date
            // in any other layout throws NumberFormatException here.
            int year = Integer.parseInt(aftariAlarmArrayList.get(i).getGregorianDate().substring(0, 4));
            int month = Integer.parseInt(aftariAlarmArrayList.get(i).getGregorianDate().substring(5, 7));
            int date = Integer.parseInt(aftariAlarmArrayList.get(i).getGregorianDate().substring(8, 10));

            // Keeps only the first five characters, so anything after the minutes is dropped. For
            // example, "18:42 (+05)" becomes "18:42", giving hour 18 and minute 42.
            String newAftariTime = aftariAlarmArrayList.get(i).getTime().substring(0, 5);
            int hour = Integer.parseInt(newAftariTime.substring(0, 2));
            int minute = Integer.parseInt(newAftariTime.substring(3, 5));
            // The request code is the slot stored below, which cancelAllAlarm in SettingActivity
            // and DailyFragment reads back.
            requestCode = i;
            // Subtracts 1 from the month because java.util.Calendar months count from zero.
            addAftariAlarm(year, month - 1, date, hour, minute, alarmTitle + " : " + newAftariTime, requestCode);
            MySharedPreferences.setIntegerValue(FirstTimeActivity.this, "AftariTime" + i, i);
        }
        for (int j = 0; j < sehriAlarmArrayList.size(); j++) {
            String alarmTitle = sehriAlarmArrayList.get(j).getGregorianDate();
            int year = Integer.parseInt(sehriAlarmArrayList.get(j).getGregorianDate().substring(0, 4));
            int month = Integer.parseInt(sehriAlarmArrayList.get(j).getGregorianDate().substring(5, 7));
            int date = Integer.parseInt(sehriAlarmArrayList.get(j).getGregorianDate().substring(8, 10));

            String newSehriTime = sehriAlarmArrayList.get(j).getTime().substring(0, 5);
            int hour = Integer.parseInt(newSehriTime.substring(0, 2));
            int minute = Integer.parseInt(newSehriTime.substring(3, 5));
            requestCode = j + 31;
            addSehriAlarm(year, month - 1, date, hour, minute, alarmTitle + " : " + newSehriTime, requestCode);
            // Sehri slots are scheduled and stored offset by 31 from the Aftari ones.
            MySharedPreferences.setIntegerValue(FirstTimeActivity.this, "SehriTime" + j, j + 31);
        }
        // Opened only after every alarm has been set. finish() keeps the back button from
        // returning to setup.
        Intent intent = new Intent(FirstTimeActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The broadcast to SehriReceiver carries the title, text and id extras. Because the
     * PendingIntent is keyed by receiver and request code, setExact replaces any alarm already
     * pending for that code.
     */
    private void addSehriAlarm(int myYear, int myMonth, int myDay, int myHour, int myMinute, String sehriTitle, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(FirstTimeActivity.this, SehriReceiver.class);
        intent.putExtra("title", "Sehri Time");
        intent.putExtra("extra_text", sehriTitle);
        intent.putExtra("id", String.valueOf(requestCode));
        // Starts from the current time and overwrites the fields below. Milliseconds are not set,
        // so they keep their value from now.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, myYear);
        calendar.set(Calendar.MONTH, myMonth);
        calendar.set(Calendar.DAY_OF_MONTH, myDay);
        calendar.set(Calendar.HOUR_OF_DAY, myHour);
        calendar.set(Calendar.MINUTE, myMinute);
        calendar.set(Calendar.SECOND, 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FirstTimeActivity.this, requestCode, intent,
                0);

        // A moment already past is moved one year ahead, so it does not fire immediately. For
        // example, a time earlier today is scheduled for the same date next year.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.YEAR, 1);
        }

        // From KitKat on, set() may be batched by the system, so setExact is used there. On older
        // versions set() already fires at the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Same scheduling as addSehriAlarm, but it targets AftariReceiver with the "Aftari Time"
     * title.
     */
    private void addAftariAlarm(int myYear, int myMonth, int myDay, int myHour, int myMinute, String aftariTitle, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(FirstTimeActivity.this, AftariReceiver.class);
        intent.putExtra("title", "Aftari Time");
        intent.putExtra("extra_text", aftariTitle);
        intent.putExtra("id", String.valueOf(requestCode));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, myYear);
        calendar.set(Calendar.MONTH, myMonth);
        calendar.set(Calendar.DAY_OF_MONTH, myDay);
        calendar.set(Calendar.HOUR_OF_DAY, myHour);
        calendar.set(Calendar.MINUTE, myMinute);
        calendar.set(Calendar.SECOND, 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FirstTimeActivity.this, requestCode, intent,
                0);

        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.YEAR, 1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Rebuilds a PendingIntent for each of 30 stored slots per kind, using 1 when a slot was never
     * saved. It cancels that alarm and resets the slot to 0. The cancel matches on receiver and
     * request code; the extras on the original intents play no part in the match.
     */
    private void cancelAllAlarm() {
        int totalAftari = 30;
        for (int i = 0; i < totalAftari; i++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(FirstTimeActivity.this, MySharedPreferences.getIntegerValue(FirstTimeActivity.this, "AftariTime" + i, 1),
                    new Intent(FirstTimeActivity.this, AftariReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            MySharedPreferences.setIntegerValue(FirstTimeActivity.this, "AftariTime" + i, 0);
        }
        int totalSehri = 30;
        for (int i = 0; i < totalSehri; i++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(FirstTimeActivity.this, MySharedPreferences.getIntegerValue(FirstTimeActivity.this, "SehriTime" + i, 1),
                    new Intent(FirstTimeActivity.this, SehriReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            MySharedPreferences.setIntegerValue(FirstTimeActivity.this, "SehriTime" + i, 0);
        }
    }

    /**
     * Offers two ways to pick a city. Choosing from the power spinner closes the dialog and
     * fetches at once. Saving typed text only sets the label, and the fetch waits for Next.
     */
    private void makeDialog() {
        final Dialog dialog = new Dialog(FirstTimeActivity.this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_add_country);
        dialog.setCancelable(true);
        dialog.setTitle("Select your city");

        PowerSpinnerView psv_countries = dialog.findViewById(R.id.PSV_countries);
        psv_countries.setHint("Lahore");
        psv_countries.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<String>) (oldIndex, oldItem, newIndex, newItem) -> {

            country = newItem;
            // This one city is handled by fixed coordinates saved as Latitude and Longitude, then
            // a fetch by coordinates. Here CityName is written directly; for other cities it comes
            // from the server's response.
            if (country.equalsIgnoreCase("Dera Ismail Khan")) {
                dialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                tv_selected_location.setText(country);
                MySharedPreferences.setStringValue(FirstTimeActivity.this, "CityName", country + ", Pakistan");
                MySharedPreferences.setStringValue(FirstTimeActivity.this, "Longitude", "70.911598");
                MySharedPreferences.setStringValue(FirstTimeActivity.this, "Latitude", "31.831482");
                FetchNamazTimeDataFromLonLat();
            } else {
                dialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                tv_selected_location.setText(country);
                FetchNamazTimeDataFromCity(country);
            }
        });

        final EditText et_city_name = dialog.findViewById(R.id.et_city_name);
        Button btn_save = dialog.findViewById(R.id.btn_save);
        // Rejects empty text. Otherwise it only updates the label that the Next button later reads
        // as the city name.
        btn_save.setOnClickListener(view -> {
            String city = et_city_name.getText().toString();
            if (city.isEmpty()) {
                Toast.makeText(this, "City name can not be empty..", Toast.LENGTH_SHORT).show();
            } else {
                tv_selected_location.setText(city);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the location at once if GPS is on; otherwise asks Play services to turn location on
     * first.
     */
    private void turnGPSOn() {
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (GpsStatus) {
            getLocationHome();
        } else {
            EnableGPSAutoMatically();
        }
    }

    /**
     * Does nothing below Android M. Otherwise it needs both location permissions and asks for them
     * under code 100 if either is missing. When a fix is found, it stores the coordinates in
     * preferences and locationText, then geocodes them. If no fix exists, nothing is stored and
     * the label keeps its old text.
     */
    public void getLocationHome() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {

                    LocationManager locationManager = (LocationManager) FirstTimeActivity.this.getSystemService(Context.LOCATION_SERVICE);

                    // Uses only cached fixes: the GPS provider first, then the network provider.
                    // No new location update is requested, so both can be null.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        Log.d("Response", "" + location);
                    }

                    if (location != null) {
                        MySharedPreferences.setStringValue(FirstTimeActivity.this, "Latitude", location.getLatitude() + "");
                        MySharedPreferences.setStringValue(FirstTimeActivity.this, "Longitude", location.getLongitude() + "");

                        locationText = location.getLatitude() + "," + location.getLongitude();
                        setLocationTextFromLatLng();
                    }
                } else {
                    ActivityCompat.requestPermissions(FirstTimeActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FirstTimeActivity.this, " error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverse-geocodes locationText into one address and shows "locality, country", saving it as
     * CityName. For example, "31.83,70.91" splits into two doubles before the lookup. An empty
     * result or an IOException leaves the label unchanged and sets the text to "Offline".
     */
    private void setLocationTextFromLatLng() {
        if (locationText.equals("0,0")) {
            locationAdressText = "Offline";
        } else {
            try {
                Geocoder geocoder = new Geocoder(FirstTimeActivity.this, Locale.getDefault());
                String[] split = locationText.split(",");

                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(split[0]), Double.parseDouble(split[1]), 1);
                if (addresses.size() != 0) {
                    locationAdressText = addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName();
                    MySharedPreferences.setStringValue(FirstTimeActivity.this, "CityName", locationAdressText);
                    tv_selected_location.setText(locationAdressText);
                } else locationAdressText = "Offline";
            } catch (IOException e) {
                Toast.makeText(this, "address exc : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                locationAdressText = "Offline";
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks Play services whether the settings meet a high-accuracy request, with a 30-second
     * interval and 5-second fastest interval. SUCCESS reads the location directly.
     * RESOLUTION_REQUIRED shows the system dialog under request code 1000, which onActivityResult
     * handles. SETTINGS_CHANGE_UNAVAILABLE shows a toast. The client is disconnected as soon as
     * the answer arrives.
     */
    private void EnableGPSAutoMatically() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(FirstTimeActivity.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(FirstTimeActivity.this)
                .addOnConnectionFailedListener(FirstTimeActivity.this).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Requires the location dialog to be shown for this request.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(settingsResult -> {
            googleApiClient.disconnect();
            Status status = settingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    getLocationHome();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(FirstTimeActivity.this, 1000);
                    } catch (IntentSender.SendIntentException ignored) {
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    toast();
                    break;
            }
        });
    }

    /**
     * Uses the application context, and any exception from showing the toast is swallowed.
     */
    private void toast() {
        try {
            Toast.makeText(getApplicationContext(), "Setting change not allowed", Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Both fine and coarse permission must be granted before turnGPSOn runs. Below Android M
     * nothing happens, so the current-location path then never stores a fix.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                turnGPSOn();
            } else {
                ActivityCompat.requestPermissions(FirstTimeActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            }
        }
    }

    public void getLocationBtn() {
        checkPermissions();
    }

    /**
     * Sends the saved coordinates, the school id, a fixed date range and elevation in one GET
     * request. On status "OK", it passes results.datetime to myNamazTimeDataParser. Any other
     * status, or a network error, shows a toast and hides the progress bar.
     */
    private void FetchNamazTimeDataFromLonLat() {
        String latitude = MySharedPreferences.getStringValue(FirstTimeActivity.this,
                "Latitude", "");
        String longitude = MySharedPreferences.getStringValue(FirstTimeActivity.this,
                "Longitude", "");
        String standards = MySharedPreferences.getStringValue(FirstTimeActivity.this,
                "Standard", "1 | University of Islamic Sciences, Karachi");
        // The pipe is escaped because split takes a regular expression. The default "1 |
        // University of Islamic Sciences, Karachi" splits into "1 " and the name, and trim gives
        // "1".
        String[] ids = standards.split("\\|");
        String api = "https://www.timetable-service.example/crm_api/web_api" +
                ".php?get_ramzan_timetable=1&start=2021-04-13&end=2021-05-13&school=" + ids[0].trim() + "&longitude=" + longitude +
                "&latitude=" + latitude + "&elevation=333";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, api, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject Obj = new JSONObject(response);
                Log.d("Response", "Obj : " + Obj);
                if (Obj.getString("status").equals("OK")) {
                    JSONObject results = Obj.getJSONObject("results");
                    JSONArray datetime = results.getJSONArray("datetime");
                    new myNamazTimeDataParser(datetime).execute();
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(FirstTimeActivity.this, "Connection problem..!", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.d("Response : ", e.getMessage());
                Toast.makeText(FirstTimeActivity.this, "Could not get your current location..",
                        Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(FirstTimeActivity.this, "Connection Problem..!", Toast.LENGTH_SHORT).show();
        });
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(FirstTimeActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * The city is sent through Uri.encode so spaces and other characters survive in the query. On
     * "OK", the server's city and country replace the label and CityName before parsing starts. A
     * non-OK status only hides the progress bar.
     */
    private void FetchNamazTimeDataFromCity(String cityName) {
        String standards = MySharedPreferences.getStringValue(FirstTimeActivity.this,
                "Standard", "1 | University of Islamic Sciences, Karachi");
        String[] ids = standards.split("\\|");
        String api = "https://www.timetable-service.example/crm_api/web_api.php?get_ramzan_timetable=" +
                "1&start=2021-04-13&end=2021-05-13&city=" + Uri.encode(cityName) + "&school=" + ids[0].trim();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, api, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject Obj = new JSONObject(response);
                Log.d("Response", "Obj : " + Obj);
                if (Obj.getString("status").equals("OK")) {
                    JSONObject results = Obj.getJSONObject("results");
                    JSONArray datetime = results.getJSONArray("datetime");
                    JSONObject location = results.getJSONObject("location");
                    String city = location.getString("city");
                    String country = location.getString("country");
                    String cityCountry = city + ", " + country;
                    MySharedPreferences.setStringValue(FirstTimeActivity.this, "CityName", cityCountry);
                    tv_selected_location.setText(cityCountry);
                    new myNamazTimeDataParser(datetime).execute();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(FirstTimeActivity.this, "Hello", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(FirstTimeActivity.this, "Could not find with city name, " +
                    "try current location method.", Toast.LENGTH_SHORT).show();
        });
        RequestQueue requestQueue = Volley.newRequestQueue(FirstTimeActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Uses the array given to its constructor and ignores the execute arguments. onPostExecute
     * runs on the main thread after doInBackground returns, so alarms are scheduled only once
     * every insert has finished. This happens even if parsing stopped early.
     */
    private class myNamazTimeDataParser extends AsyncTask<JSONArray, String, String> {

        private final JSONArray modals;

        public myNamazTimeDataParser(JSONArray modals) {
            this.modals = modals;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setAlarmForEveryAftariAndSehri();
        }

        @Override
        protected String doInBackground(JSONArray... jsonArrays) {
            // Stores the timetable in the database off the main thread
            getNamazTimeDataParsing(modals);
            return null;
        }
    }

    /**
     * Each element must hold a "times" object with the eight named times and a "date" object with
     * "gregorian" and "hijri" strings. One row is inserted per element, in array order. A
     * JSONException ends the loop, and rows already inserted stay.
     */
    private void getNamazTimeDataParsing(JSONArray modals) {
        Log.d("Response", "About to patch the data");
        JSONObject times;
        JSONObject date;
        try {
            for (int i = 0; i < modals.length(); i++) {
                times = modals.getJSONObject(i).getJSONObject("times");
                date = modals.getJSONObject(i).getJSONObject("date");
                String fajr = times.getString("Fajr");
                String sunrise = times.getString("Sunrise");
                String zohor = times.getString("Dhuhr");
                String asr = times.getString("Asr");
                String sunset = times.getString("Sunset");
                String maghrib = times.getString("Maghrib");
                String isha = times.getString("Isha");
                String imsak = times.getString("Imsak");
                String gregorian = date.getString("gregorian");
                String hijri = date.getString("hijri");
                // The argument order differs from the read order, with sunrise, sunset and both
                // dates first. It must match insertInTable's parameter order.
                databaseHelper.insertInTable(sunrise, sunset, hijri, gregorian,
                        fajr, zohor, asr, maghrib, isha, imsak);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Called from a background thread, so the toast goes through the UI thread
            runOnUiThread(() -> Toast.makeText(FirstTimeActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 is used by both checkPermissions and getLocationHome. grantResults[0]
        // is fine location because that permission is listed first in both requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // turnGPSOn continues the chain to reading the location, or to the enable-location
                // dialog.
                turnGPSOn();
                Toast.makeText(this, "Allowed..", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(),
                        "Please allow the permission", Toast.LENGTH_LONG).show();
                // Asked again only while the host may still show the request; after "Don't ask
                // again" it would be refused at once, over and over.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkPermissions();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the enable-location dialog of EnableGPSAutoMatically: once accepted, the
        // location is read as when GPS was already on.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            getLocationHome();
        }
    }

    /**
     * On Lollipop and later, it clears the translucent status flag and lets the window draw the
     * bar background, so the colour set below is shown. On KitKat only the flag is cleared.
     */
    void changeStatusBarColor() {
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.tcl_color));
        }
    }
}
