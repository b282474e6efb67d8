/*
 * Lets the user choose a location, either from the device's last known fix or from a city picked
 * in a dialog, and a calculation standard from a spinner, and keeps both in MySharedPreferences.
 * The next button, or a city picked in the dialog, sends a Volley GET for the timetable by
 * coordinates or by city name, and locationOption, set by the radio group, decides which one. A
 * reply whose status is OK clears the database table and starts myNamazTimeDataParser, which
 * inserts one row per day off the main thread. Back on the main thread it cancels the earlier
 * alarms, sets an exact alarm for each aftari and sehri time, and opens MainActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SettingActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Result of the last GPS-provider check in turnGPSOn; it decides between reading a fix and
     * asking for location settings.
     */
    boolean GpsStatus;
    LocationManager locationManager;
    DatabaseHelper databaseHelper;
    private ProgressBar progressBar;
    /**
     * Holds "latitude,longitude" of the last fix read; the starting "0,0" means no fix yet, and
     * setLocationTextFromLatLng then skips geocoding.
     */
    String locationText = "0,0";
    /**
     * Set to "locality, country" after a successful geocode, or to "Offline" when there is no fix,
     * no address or a lookup error.
     */
    String locationAdressText = "0";
    /**
     * Stays empty until a radio button is chosen; btn_next refuses to fetch while it is empty, and
     * "Current location" selects the coordinate request.
     */
    String locationOption = "";
    /**
     * Last city picked from the dialog's spinner, used both as the label and as the city sent to
     * the server.
     */
    String country = "";
    private TextView tv_selected_location;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors, such as the Calligraphy font, act
        // on every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font interceptor must be registered before setContentView, or the layout is inflated
        // without the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Seravek.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_settings);
        changeStatusBarColor();

        databaseHelper = new DatabaseHelper(SettingActivity.this);

        progressBar = findViewById(R.id.spin_kit);
        // Hidden until a request is sent; every response and error path hides it again.
        progressBar.setVisibility(View.GONE);

        LinearLayout linearLayout = findViewById(R.id.ll);
        // Tapping the location box only shows a hint, because the location is changed through the
        // radio buttons.
        linearLayout.setOnClickListener(v ->
                Toast.makeText(SettingActivity.this, "To change your location, select any above option.", Toast.LENGTH_LONG).show());

        RadioGroup radioGroup = findViewById(R.id.radio);
        tv_selected_location = findViewById(R.id.tv_selected_location);
        // Shows the city saved by an earlier run, or a prompt when nothing is saved yet.
        tv_selected_location.setText(MySharedPreferences.getStringValue(SettingActivity.this, "CityName", "Select Location Option"));
        // The checked button is matched by its label text, so the labels in the layout must stay
        // exactly "Current location" or be the manual option. The listener fires only when the
        // checked button changes, so tapping the already checked option does not rerun it.
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkId) -> {
            RadioButton radioButton = findViewById(checkId);
            if (radioButton.getText().equals("Current location")) {
                locationOption = "Current location";
                getLocationBtn();
            } else {
                locationOption = "Select manually";
                makeDialog();
            }
        });
        // spinner and its adapter for standard selection
        Spinner spinner = findViewById(R.id.standard_categories);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.standards, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        // The stored standard has the form "N | name", and the number before the bar doubles as
        // the spinner position. For example, the default "1 | University of Karachi" splits into
        // "1 " and " University of Karachi", trims to "1", and selects position 1.
        String spinnerData = MySharedPreferences.getStringValue(SettingActivity.this, "Standard", "1 | University of Karachi");
        String[] standardSplit = spinnerData.split("\\|");
        spinner.setSelection(Integer.parseInt(standardSplit[0].trim()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String spCategory = (String) parent.getItemAtPosition(position);
                // The whole item text is stored, so each entry of the standards array must keep
                // the "N | name" form. onCreate parses the part before the bar with parseInt, and
                // both fetch methods send it as the school parameter.
                MySharedPreferences.setStringValue(SettingActivity.this, "Standard", spCategory);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        AppCompatButton btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(v -> {
            // Nothing is fetched until the user has chosen one of the two location options.
            if (locationOption.equals("") || locationOption.isEmpty()) {
                Toast.makeText(SettingActivity.this, "Select location option first.", Toast.LENGTH_SHORT).show();
            } else {
                // The coordinate request reads Latitude and Longitude from preferences, which
                // getLocationHome or the dialog's fixed-coordinate city must have stored first.
                if (locationOption.equalsIgnoreCase("Current location")) {
                    progressBar.setVisibility(View.VISIBLE);
                    FetchNamazTimeDataFromLonLat();
                } else {
                    // Only the text before the first comma is sent, so "Lahore, Pakistan" becomes
                    // "Lahore". An empty label gives the single part "" and no request is made.
                    String location = tv_selected_location.getText().toString();
                    String[] cityName = location.split(",");
                    if (!cityName[0].isEmpty()) {
                        progressBar.setVisibility(View.VISIBLE);
                        FetchNamazTimeDataFromCity(cityName[0]);
                    }
                }
            }
        });

        ImageView img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> onBackPressed());
    }

    private void makeDialog() {
        // The dialog offers two routes: picking from the spinner fetches at once, while typing a
        // name and saving only changes the label, and the fetch then waits for btn_next.
        Dialog dialog = new Dialog(SettingActivity.this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_add_country);
        dialog.setCancelable(true);
        dialog.setTitle("Select your city");
        PowerSpinnerView powerSpinnerView = dialog.findViewById(R.id.PSV_countries);
        powerSpinnerView.setHint("Lahore");
        // The cast types the lambda so that newItem arrives as a String.
        powerSpinnerView.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<String>) (oldIndex, oldItem, newIndex, newItem) -> {
            country = newItem;
            // This one city is fetched by stored coordinates instead of by name. Its CityName is
            // saved here because the coordinate request never sets it, whereas the city request
            // saves the name that the server returns.
            if (newItem.equalsIgnoreCase("Dera Ismail Khan")) {
                dialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                tv_selected_location.setText(country);
                MySharedPreferences.setStringValue(SettingActivity.this, "CityName", country + ", Pakistan");
                MySharedPreferences.setStringValue(SettingActivity.this, "Longitude", "70.911598");
                MySharedPreferences.setStringValue(SettingActivity.this, "Latitude", "31.831482");

                FetchNamazTimeDataFromLonLat();
            } else {
                dialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                tv_selected_location.setText(country);
                FetchNamazTimeDataFromCity(country);
            }
        });
        Button btn_save = dialog.findViewById(R.id.btn_save);
        EditText et_city_name = dialog.findViewById(R.id.et_city_name);
        btn_save.setOnClickListener(v -> {
            // An empty name is refused; any other name becomes the label that btn_next later
            // splits at its first comma.
            String cityName = et_city_name.getText().toString();
            if (cityName.isEmpty()) {
                Toast.makeText(SettingActivity.this, "City name can not be empty..", Toast.LENGTH_SHORT).show();
            } else {
                tv_selected_location.setText(cityName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void turnGPSOn() {
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, the settings check in EnableGPSAutoMatically runs instead, and it comes
        // back to getLocationHome on success or after the user accepts (request code 1000).
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Use the location if GPS is on, otherwise ask the user to enable it
        if (GpsStatus) {
            getLocationHome();
        } else {
            EnableGPSAutoMatically();
        }
    }

    public void getLocationHome() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager location_manager = (LocationManager) SettingActivity.this.getSystemService(Context.LOCATION_SERVICE);
                    // The GPS fix is preferred and the network fix is the fallback; when both are
                    // null nothing is stored and the label keeps its old text.
                    Location location = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        Log.d("Response", "" + location);
                    }
                    if (location != null) {
                        // saving in shared preference
                        MySharedPreferences.setStringValue(SettingActivity.this, "Latitude", location.getLatitude() + "");
                        MySharedPreferences.setStringValue(SettingActivity.this, "Longitude", location.getLongitude() + "");

                        locationText = location.getLatitude() + "," + location.getLongitude();
                        setLocationTextFromLatLng();
                    }
                } else {
                    // Request code 100 is handled in onRequestPermissionsResult, which calls
                    // turnGPSOn once the permission is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                }
            }
        } catch (Exception ex) {
            // Any failure while reading the fix, including a SecurityException from the provider
            // calls, ends here as a toast.
            ex.printStackTrace();
            Toast.makeText(SettingActivity.this, " error " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setLocationTextFromLatLng() {
        // "0,0" is the starting value, which means no fix has been read, so no geocoder lookup is
        // made.
        if (locationText.equals("0,0")) {
            locationAdressText = "Offline";
        } else {
            try {
                Geocoder geocoder;
                geocoder = new Geocoder(SettingActivity.this, Locale.getDefault());
                String[] strings = locationText.split(",");
                // The coordinates are parsed back from the "lat,lng" text, and at most one address
                // is requested.
                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(strings[0]), Double.parseDouble(strings[1]), 1);
                if (addresses.size() != 0) {
                    // The first address becomes "locality, country", for example "Lahore,
                    // Pakistan". It is saved as CityName and shown as the label, while the stored
                    // coordinates stay as they are.
                    locationAdressText = addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName();
                    MySharedPreferences.setStringValue(SettingActivity.this, "CityName", locationAdressText);
                    tv_selected_location.setText(locationAdressText);
                } else {
                    locationAdressText = "Offline";
                }
            } catch (IOException e) {
                // A lookup IOException only changes the address text to "Offline"; the coordinates
                // stored just before are kept.
                Toast.makeText(SettingActivity.this, "address exc : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                locationAdressText = "Offline";
                e.printStackTrace();
            }
        }
    }

    private void EnableGPSAutoMatically() {
        // The client is built only to run this settings check, and the result callback disconnects
        // it.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(SettingActivity.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        // The request describes the accuracy that the settings must allow: high accuracy with 30 s
        // and 5 s intervals. It is passed only to the check, and no location updates are started.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(settingsResult -> {
            googleApiClient.disconnect();
            final Status status = settingsResult.getStatus();
            // SUCCESS reads the fix straight away. RESOLUTION_REQUIRED shows the system dialog,
            // whose answer arrives in onActivityResult. SETTINGS_CHANGE_UNAVAILABLE only shows a
            // toast, and other status codes do nothing.
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    getLocationHome();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // Request code 1000 must match the check in onActivityResult, which reads
                        // the fix when the result is RESULT_OK.
                        status.startResolutionForResult(SettingActivity.this, 1000);
                    } catch (IntentSender.SendIntentException e) {
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    toast();
                    break;
            }
        });
    }

    private void toast() {
        try {
            // Any exception thrown while showing the toast is swallowed.
            Toast.makeText(getApplicationContext(), "Setting change not allowed", Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Permission is already held, so the flow goes straight to the GPS check.
                turnGPSOn();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            }
        }
    }

    public void getLocationBtn() {
        // Entry point for the "Current location" option: first the permission, then GPS, then the
        // fix.
        checkPermissions();
    }

    private void FetchNamazTimeDataFromLonLat() {
        // The empty defaults are sent as empty parameters when no coordinates were ever stored.
        String latitude = MySharedPreferences.getStringValue(SettingActivity.this, "Latitude", "");
        String longitude = MySharedPreferences.getStringValue(SettingActivity.this, "Longitude", "");
        Log.d("Response", "Location Text : " + locationText);
        Log.d("Response", "Latitude : " + latitude);
        Log.d("Response", "Longitude : " + longitude);

        // The school parameter is the number before the bar in Standard; for example, "2 | some
        // name" gives school=2. Coordinates come from preferences, and the date range and
        // elevation are fixed in the URL.
        String url = "https://www.prayer-times.example/api/web_api.php?get_ramzan_timetable=1&start=2021-04" +
                "-13&end=2021-05-13&school="
                + MySharedPreferences.getStringValue(SettingActivity.this, "Standard", "1 | University of Islamic Sciences, Karachi").split("\\|")[0].trim()
                + "&longitude=" + longitude + "&latitude=" + latitude + "&elevation=333";

        // Volley delivers this listener on the main thread, so views can be changed here directly.
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(response);
                Log.d("Response", "Obj : " + object);
                // A missing "status", "results" or "datetime" key throws a JSONException, which is
                // only logged and shows the user no message.
                if (object.getString("status").equals("OK")) {
                    JSONObject results = object.getJSONObject("results");
                    JSONArray datetime = results.getJSONArray("datetime");
                     // Old rows are removed only once the reply holds a new timetable. Parsing
                     // and inserts run off the main thread; alarms are set only after every row
                     // is written.
                     databaseHelper.deleteDataFromTable();
                     new myNamazTimeDataParser(datetime).execute();
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SettingActivity.this, "Could not get your current location.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(SettingActivity.this, "Connection Problem..!", Toast.LENGTH_SHORT).show();
        });
        // A new queue is created for every request.
        RequestQueue mRequestQueue = Volley.newRequestQueue(SettingActivity.this);
        mRequestQueue.add(mStringRequest);
    }

    private void FetchNamazTimeDataFromCity(String cityName) {
        // Uri.encode escapes the typed city, so "Dera Ismail Khan" is sent as
        // "Dera%20Ismail%20Khan".
        String url = "https://www.prayer-times.example/api/web_api.php?get_ramzan_timetable=1&start=2021-04-13&end=2021-05-13"
                + "&city=" + Uri.encode(cityName) + "&school="
                + MySharedPreferences.getStringValue(SettingActivity.this, "Standard", "1 | University of Islamic Sciences, Karachi").split("\\|")[0].trim();

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(response);
                Log.d("Response", "Obj : " + object);
                if (object.getString("status").equals("OK")) {
                    JSONObject results = object.getJSONObject("results");
                    JSONArray datetime = results.getJSONArray("datetime");

                    // The city and country returned by the server replace the typed name in both
                    // the label and CityName.
                    JSONObject location = results.getJSONObject("location");
                    String cityCountryStr = location.getString("city") + ", " + location.getString("country");
                    MySharedPreferences.setStringValue(SettingActivity.this, "CityName", cityCountryStr);
                    tv_selected_location.setText(cityCountryStr);

                    databaseHelper.deleteDataFromTable();
                    new myNamazTimeDataParser(datetime).execute();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing key in this reply, including the location object, is shown as a city
                // that was not found.
                Toast.makeText(SettingActivity.this, "City not found, please try another..", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Connection problem..!", Toast.LENGTH_SHORT).show();
        });
        RequestQueue mRequestQueue = Volley.newRequestQueue(SettingActivity.this);
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Required by the callback interfaces; the settings check uses its own result callback, so
     * these three methods have nothing to do.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Takes the array through its constructor, so the arguments to execute() are unused.
     * doInBackground does the inserts on a worker thread, and onPostExecute sets the alarms on the
     * main thread.
     */
    private class myNamazTimeDataParser extends AsyncTask<JSONArray, String, String> {
        private final JSONArray array;

        public myNamazTimeDataParser(JSONArray datetime) {
            array = datetime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String record) {
            super.onPostExecute(record);
            // Runs after doInBackground returns, including when parsing stopped early, because
            // getNamazTimeDataParsing catches its own JSONException; the alarms then cover only
            // the rows inserted so far.
            setAlarmForEveryAftariAndSehri();
        }

        @Override
        protected String doInBackground(JSONArray... jsonArrays) {
            getNamazTimeDataParsing(array);
            return null;
        }
    }

    private void getNamazTimeDataParsing(JSONArray datetime) {
        Log.d("Response", "About to patch the data");
        try {
            // Each element must hold "times" and "date" objects. Rows are inserted one at a time,
            // so a missing key stops the loop and keeps the rows already written.
            for (int i = 0; i < datetime.length(); i++) {
                JSONObject tempData = datetime.getJSONObject(i);
                JSONObject timesJSON = tempData.getJSONObject("times");
                JSONObject dateJSON = tempData.getJSONObject("date");
                String Fajr = timesJSON.getString("Fajr");
                String Sunrise = timesJSON.getString("Sunrise");
                String Dhuhr = timesJSON.getString("Dhuhr");
                String Asr = timesJSON.getString("Asr");
                String Sunset = timesJSON.getString("Sunset");
                String Maghrib = timesJSON.getString("Maghrib");
                String Isha = timesJSON.getString("Isha");
                String Imsak = timesJSON.getString("Imsak");

                String Gregorian = dateJSON.getString("gregorian");
                String Hijri = dateJSON.getString("hijri");
                // The arguments are passed in a different order from the one they are read in, and
                // that order must match the parameter order of DatabaseHelper.insertInTable.
                databaseHelper.insertInTable(Sunrise, Sunset, Hijri, Gregorian, Fajr, Dhuhr, Asr, Maghrib, Isha, Imsak);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // runs on the background thread, so the toast is posted to the UI thread
            runOnUiThread(() -> Toast.makeText(SettingActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both requestPermissions calls use 100. Only the first result, fine location, is checked.
        if (requestCode == 100) { // location permission request code
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                turnGPSOn();
                Toast.makeText(SettingActivity.this, "Allowed..", Toast.LENGTH_SHORT).show();
            } else {
                // If permission is not granted then ask for the permission again, unless the user
                // chose not to be asked again: that request would be refused at once, over and over.
                Toast.makeText(getApplicationContext(), "Please allow the permission", Toast.LENGTH_LONG).show();
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkPermissions();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The enable-location dialog of EnableGPSAutoMatically: once accepted, the fix is read.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            getLocationHome();
        }
    }

    private void setAlarmForEveryAftariAndSehri() {
        int myYear, myMonth, myDay, myHour, myMinute;
        // The earlier alarms are cancelled before new ones are set, so no alarm from a replaced
        // timetable keeps firing.
        cancelAllAlarm();
        Log.d("Response", "" + databaseHelper.getAftariForAlarm());
        ArrayList<AftariAlarm> aftariForAlarms = databaseHelper.getAftariForAlarm();
        ArrayList<AftariAlarm> sehriForAlarms = databaseHelper.getSehriForAlarm();

        for (int i = 0; i < aftariForAlarms.size(); i++) {
            String extra_text = aftariForAlarms.get(i).getGregorianDate();
            // The date is read by position as yyyy-MM-dd: characters 0–3 give the year, 5–6 the
            // month and 8–9 the day.
            myYear = Integer.parseInt(aftariForAlarms.get(i).getGregorianDate().substring(0, 4));
            myMonth = Integer.parseInt(aftariForAlarms.get(i).getGregorianDate().substring(5, 7));
            myDay = Integer.parseInt(aftariForAlarms.get(i).getGregorianDate().substring(8, 10));
            // Only the first five characters, "HH:mm", are used; for example, "18:45" gives hour
            // 18 and minute 45.
            String aftariTimeStr = aftariForAlarms.get(i).getTime().substring(0, 5);
            myHour = Integer.parseInt(aftariTimeStr.substring(0, 2));
            myMinute = Integer.parseInt(aftariTimeStr.substring(3, 5));
            extra_text += " : " + aftariTimeStr;
            // Aftari alarms use request codes 0, 1, 2 and so on, while sehri alarms start at 31,
            // so the two series keep separate codes.
            int requestCode = i;
            // Calendar months are zero-based, so a month of "05" becomes 4.
            addAftariAlarm(myYear, myMonth - 1, myDay, myHour, myMinute, extra_text, requestCode);
            // The request code is saved under its index so that cancelAllAlarm can rebuild a
            // matching PendingIntent later.
            MySharedPreferences.setIntegerValue(SettingActivity.this, "AftariTime" + i, i);
        }
        for (int i = 0; i < sehriForAlarms.size(); i++) {
            String extra_text = sehriForAlarms.get(i).getGregorianDate();
            myYear = Integer.parseInt(sehriForAlarms.get(i).getGregorianDate().substring(0, 4));
            myMonth = Integer.parseInt(sehriForAlarms.get(i).getGregorianDate().substring(5, 7));
            myDay = Integer.parseInt(sehriForAlarms.get(i).getGregorianDate().substring(8, 10));
            String sehriTimeStr = sehriForAlarms.get(i).getTime().substring(0, 5);
            myHour = Integer.parseInt(sehriTimeStr.substring(0, 2));
            myMinute = Integer.parseInt(sehriTimeStr.substring(3, 5));
            extra_text += " : " + sehriTimeStr;
            int requestCode = 31 + i;
            addSehriAlarm(myYear, myMonth - 1, myDay, myHour, myMinute, extra_text, requestCode);
            MySharedPreferences.setIntegerValue(SettingActivity.this, "SehriTime" + i, 31 + i);
        }
        // CLEAR_TOP removes any activities above an existing MainActivity, and finish() takes this
        // screen off the stack.
        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void addSehriAlarm(int myYear, int myMonth, int myDay, int myHour, int myMinute, String extra_text, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(SettingActivity.this, SehriReceiver.class);
        intent.putExtra("title", "Sehri Time");
        intent.putExtra("extra_text", extra_text);
        intent.putExtra("id", String.valueOf(requestCode));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, myYear);
        calendar.set(Calendar.MONTH, myMonth);
        calendar.set(Calendar.DAY_OF_MONTH, myDay);
        calendar.set(Calendar.HOUR_OF_DAY, myHour);
        calendar.set(Calendar.MINUTE, myMinute);
        calendar.set(Calendar.SECOND, 0);
        // A PendingIntent that already exists for the same request code and receiver is matched
        // without its extras, so FLAG_UPDATE_CURRENT replaces its old extras with these.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A time that has already passed is moved to the same moment one year later, so it is not
        // delivered at once.
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.YEAR, 1);
        // From KitKat on, set() may be delivered late, so setExact is used to fire at the minute
        // given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Works like addSehriAlarm, but targets AftariReceiver with the aftari title, and it also uses
     * FLAG_UPDATE_CURRENT so a reused code receives the new extras.
     */
    private void addAftariAlarm(int myYear, int myMonth, int myDay, int myHour, int myMinute, String extra_text, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(SettingActivity.this, AftariReceiver.class);
        intent.putExtra("title", "Aftari Time");
        intent.putExtra("extra_text", extra_text);
        intent.putExtra("id", String.valueOf(requestCode));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, myYear);
        calendar.set(Calendar.MONTH, myMonth);
        calendar.set(Calendar.DAY_OF_MONTH, myDay);
        calendar.set(Calendar.HOUR_OF_DAY, myHour);
        calendar.set(Calendar.MINUTE, myMinute);
        calendar.set(Calendar.SECOND, 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.YEAR, 1);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    private void cancelAllAlarm() {
        // Clears 30 slots for each receiver. Each pass reads the saved request code (1 when none
        // was saved), rebuilds the PendingIntent with the same code and receiver class, cancels
        // it, and then resets the slot to 0.
        for (int i = 0; i < 30; i++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    MySharedPreferences.getIntegerValue(SettingActivity.this, "AftariTime" + i, 1)
                    , new Intent(SettingActivity.this, AftariReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            MySharedPreferences.setIntegerValue(SettingActivity.this, "AftariTime" + i, 0);
        }
        for (int i = 0; i < 30; i++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    MySharedPreferences.getIntegerValue(SettingActivity.this, "SehriTime" + i, 1)
                    , new Intent(SettingActivity.this, SehriReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            MySharedPreferences.setIntegerValue(SettingActivity.this, "SehriTime" + i, 0);
        }
    }

    /**
     * The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because
     * setStatusBarColor only takes effect once the window draws the bar background itself.
     */
    void changeStatusBarColor() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.tcl_color));
        }
    }
}
