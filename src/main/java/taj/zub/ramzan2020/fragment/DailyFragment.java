/*
 * Shows the current Ramzan day's Sehri and Aftari times with a live countdown, and turns exact
 * Sehri and Aftari alarms on or off for every calendar row. onCreateView may first offer a vendor
 * autostart screen. setLayouts then reads preferences and the day's pipe-separated row from
 * DatabaseHelper, fills the views and picks the countdown target through showDailyCountDown. The
 * alarm switch drives setAlarmForEveryAftariAndSehri and cancelAllAlarm, which share the
 * AftariTime<i> and SehriTime<i> preference slots: the first writes each slot's request code, and
 * the second reads those codes back to cancel the alarms and then zeroes them.
 */
package taj.zub.ramzan2020.fragment;

import static android.content.Context.ALARM_SERVICE;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import taj.zub.ramzan2020.R;
import taj.zub.ramzan2020.broadcast_receiver.AftariReceiver;
import taj.zub.ramzan2020.broadcast_receiver.SehriReceiver;
import taj.zub.ramzan2020.common.AftariAlarm;
import taj.zub.ramzan2020.common.MySharedPreferences;
import taj.zub.ramzan2020.common.TimePatterns;
import taj.zub.ramzan2020.database.DatabaseHelper;

public class DailyFragment extends Fragment {

    View view;
    LinearLayout ll_sehri, ll_aftari;
    SwitchCompat switch_alarm;
    CountdownView myCountdownView;
    TextView tv_ramzan_day_count, tv_current_location, tv_english_date,
            tv_sehri_time, tv_aftari_time, tv_sehri_text, tv_aftari_text, tv_current_sect;
    TextView tv;
    /**
     * Built in onCreateView before setLayouts runs, because setLayouts and the alarm methods query
     * it for the daily row and the alarm lists.
     */
    DatabaseHelper databaseHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily, container, false);

        databaseHelper = new DatabaseHelper(requireContext());
        // IsFirstTime defaults to true, so the autostart prompt is tried on each onCreateView
        // until one of the dialog's two buttons writes false; if no vendor screen resolves, no
        // dialog appears and the flag stays true.
        boolean firstTime = MySharedPreferences.getBooleanValue(requireContext(), "IsFirstTime", true);
        if (firstTime) {
            AutoStartPermission();
        }
        setLayouts(view);
        return view;
    }

    /**
     * Targets a vendor autostart screen for the five matched manufacturers, compared
     * case-insensitively, and shows the dialog only when the package manager resolves at least one
     * activity for that intent; for any other maker the intent carries no component.
     */
    private void AutoStartPermission() {
        String manufacturer = android.os.Build.MANUFACTURER;
        try {
            Intent intent = new Intent();
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            List<ResolveInfo> list = requireActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle("Permission");
                builder.setMessage(Html.fromHtml("<font color='#000000'>If you want to get Alarm on time, then ENABLE Autostart Permission <br>" +
                        "and Set Battery Saver to No Restrictions.</font>"));
                builder.setPositiveButton(Html.fromHtml("<font color='#006537'>Enable Auto Start</font>"), (dialog, which) -> {
                    // Only the two buttons clear the flag, so closing the dialog any other way
                    // leaves the prompt to appear again on the next onCreateView.
                    MySharedPreferences.setBooleanValue(requireContext(), "IsFirstTime", false);
                    try {
                        // Opens this app's own details page; if the system has no activity for
                        // that action, the catch falls back to the general list of installed
                        // applications.
                        Intent appDetailsIntent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                        appDetailsIntent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                        requireActivity().startActivity(appDetailsIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent applicationsIntent = new Intent(ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        requireActivity().startActivity(applicationsIntent);
                    }
                });
                builder.setNegativeButton(Html.fromHtml("<font color='#000000'>cancel</font>"), (dialog, which) -> {
                    MySharedPreferences.setBooleanValue(requireContext(), "IsFirstTime", false);
                    Toast.makeText(requireContext(), "If you do not enable autostart permission then It can cause the delay of notification.!", Toast.LENGTH_SHORT).show();
                });
                builder.create();
                builder.show();
            }
        } catch (Exception e) {
            // A failure while resolving or showing the dialog is only printed, so onCreateView
            // still goes on to build the views.
            e.printStackTrace();
        }
    }

    private void setLayouts(View view) {
        ll_sehri = view.findViewById(R.id.ll_sehri);
        ll_aftari = view.findViewById(R.id.ll_aftari);
        tv_english_date = view.findViewById(R.id.tv_english_date);
        tv_sehri_time = view.findViewById(R.id.tv_sehri_time);
        tv_aftari_time = view.findViewById(R.id.tv_aftari_time);
        tv_aftari_text = view.findViewById(R.id.tv_aftari_text);
        tv_sehri_text = view.findViewById(R.id.tv_sehri_text);
        tv_current_location = view.findViewById(R.id.tv_current_location);
        tv_current_location.setText(MySharedPreferences.getStringValue(requireContext(), "CityName", "Lahore, Pakistan"));

        tv = view.findViewById(R.id.tv);
        switch_alarm = view.findViewById(R.id.switch_alarm);
        myCountdownView = view.findViewById(R.id.countdownView_daily);
        tv_ramzan_day_count = view.findViewById(R.id.tv_ramzan_day_count);
        tv_current_sect = view.findViewById(R.id.tv_current_sect);
        TextView tv_school = view.findViewById(R.id.tv_school);
        // The default carries the same "x|y" shape as stored values, so the split below always has
        // a second element when the preference is unset.
        String standard = MySharedPreferences.getStringValue(requireContext(), "Standard", "1 | University of Islamic Sciences, Karachi");
        // The stored Standard value, and the default, are in "x|y" form, and only the text after
        // the first bar is shown.
        String[] standardSplit = standard.split("\\|");
        tv_school.setText("Standard : " + standardSplit[1].trim());

        // Alarms are on when the last Aftari slot (29) and the first Sehri slot (0 -> 31) are stored
        int aftariCheck = MySharedPreferences.getIntegerValue(requireContext(), "AftariTime" + 29, 0);
        int sehriCheck = MySharedPreferences.getIntegerValue(requireContext(), "SehriTime" + 0, 0);
        // Aftari slot 0 stores 0, which equals the default, so slot 29 is checked instead; it
        // holds 29 only after at least 30 Aftari alarms were set, and cancelAllAlarm writes 0 to
        // both slots.
        boolean check = aftariCheck == 29 && sehriCheck == 31;
        switch_alarm.setChecked(check);
        // The listener is attached after setChecked, so restoring the saved state schedules or
        // cancels nothing; only a user toggle does.
        switch_alarm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AutoStartPermission();
                setAlarmForEveryAftariAndSehri();
            } else {
                cancelAllAlarm();
            }
        });

        tv_current_sect.setText(MySharedPreferences.getStringValue(requireContext(), "Sect", "Hanfi"));

        try {
            String currentLayoutData = "";
            String gregorianDate;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // If currentDate is null, both branches below are skipped, isBeforeRamzan stays false
            // and currentLayoutData stays empty, so the date and time views keep their layout
            // defaults.
            Date currentDate = TimePatterns.getCurrentDate();
            if (currentDate != null) {
                Log.d("Response", "currentDate : " + simpleDateFormat.format(currentDate));
            }
            // Ramzan Start Date
            Date ramzanDate = simpleDateFormat.parse(databaseHelper.getRamzanDate("1442-09-01"));
            if (ramzanDate != null) {
                Log.d("Response", "Ramzan : " + simpleDateFormat.format(ramzanDate));
            }

            boolean isBeforeRamzan = false;
            if (currentDate != null) {
                if (currentDate.before(ramzanDate)) { // Before Ramzan....
                    isBeforeRamzan = true;
                    Log.d("Response", "Before Ramzan");

                    // Before the first fast, the countdown is reconfigured to show days, hours,
                    // minutes and seconds without milliseconds, because the target can be many
                    // days away.
                    DynamicConfig dynamicConfig = new DynamicConfig.Builder()
                            .setShowDay(true)
                            .setShowHour(true)
                            .setShowMinute(true)
                            .setShowSecond(true)
                            .setShowMillisecond(false)
                            .build();
                    myCountdownView.dynamicShow(dynamicConfig);
                } else {
                    gregorianDate = simpleDateFormat.format(currentDate);
                    // The row is pipe-separated: field 0 is a display date, 1 the Hijri date, 2
                    // the Aftari time and 3 the Sehri time, with the times as HH:mm; a row with
                    // fewer fields throws and lands in the outer catch.
                    currentLayoutData = databaseHelper.getLayoutData(gregorianDate);
                    String[] split = gregorianDate.split("-");
                    int currentYear = Integer.parseInt(split[0]);
                    // Calendar months are zero-based, so "2021-04-20" gives year 2021, month 3 and
                    // day 20.
                    int currentMonth = Integer.parseInt(split[1]) - 1;
                    int currentDay = Integer.parseInt(split[2]);

                    // Only the date fields are overwritten, so this calendar keeps the current
                    // time of day; it is used just to print the date as dd-MM-yyyy.
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.set(Calendar.YEAR, currentYear);
                    currentCalendar.set(Calendar.MONTH, currentMonth);
                    currentCalendar.set(Calendar.DAY_OF_MONTH, currentDay);

                    SimpleDateFormat gregorianDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    String[] layoutSplit = currentLayoutData.split("\\|");
                    String hijriDate = layoutSplit[1];
                    Log.d("Response", "Hijri Date : " + hijriDate);
                    tv_english_date.setText("Today : " + gregorianDateFormat.format(currentCalendar.getTime()));

                    String str_sehri = layoutSplit[3];
                    Log.d("Response", "Sehri Check : " + str_sehri);
                    String str_aftari = layoutSplit[2];
                    Log.d("Response", "Aftari Check : " + str_aftari);

                    // The Hijri date is in yyyy-MM-dd form, so characters 8 to 10 are the day:
                    // "1442-09-01" shows "01 Ramzan".
                    tv_ramzan_day_count.setText(hijriDate.substring(8, 10) + " Ramzan");

                    // Hours come from characters 0-2 and minutes from 3-5 of HH:mm, so "18:45"
                    // gives 18 and 45.
                    int aftariHour = Integer.parseInt(str_aftari.substring(0, 2));
                    Log.d("Response", "Aftari Hour : " + aftariHour);
                    int aftariMinute = Integer.parseInt(str_aftari.substring(3, 5));
                    Log.d("Response", "AftariMinute : " + aftariMinute);
                    int sehriHour = Integer.parseInt(str_sehri.substring(0, 2));
                    Log.d("Response", "SehriHour : " + sehriHour);
                    int sehriMinute = Integer.parseInt(str_sehri.substring(3, 5));
                    Log.d("Response", "SehriMinute : " + sehriMinute);

                    try {
                        Date currentDateTime = Calendar.getInstance().getTime();
                        // Sehri Calendar
                        Calendar sehriCalendar = Calendar.getInstance();
                        sehriCalendar.set(Calendar.YEAR, currentYear);
                        sehriCalendar.set(Calendar.MONTH, currentMonth);
                        sehriCalendar.set(Calendar.DAY_OF_MONTH, currentDay);
                        sehriCalendar.set(Calendar.HOUR_OF_DAY, sehriHour);
                        sehriCalendar.set(Calendar.MINUTE, sehriMinute);

                        Log.d("Response", "SehriCurrent : " + sehriCalendar.getTime());

                        // Aftari Calendar
                        Calendar aftariCalendar = Calendar.getInstance();
                        aftariCalendar.set(Calendar.YEAR, currentYear);
                        aftariCalendar.set(Calendar.MONTH, currentMonth);
                        aftariCalendar.set(Calendar.DAY_OF_MONTH, currentDay);
                        aftariCalendar.set(Calendar.HOUR_OF_DAY, aftariHour);
                        aftariCalendar.set(Calendar.MINUTE, aftariMinute);
                        Log.d("Response", "AftariCurrent : " + aftariCalendar.getTime());

                        // There are three cases: before today's Sehri the countdown runs to Sehri,
                        // between Sehri and Aftari it runs to Aftari, and after Aftari it runs to
                        // the next Sehri.
                        if (currentDateTime.after(sehriCalendar.getTime())) {
                            // After Aftari the target is tomorrow at today's Sehri hour and
                            // minute; day + 1 past the month's end rolls into the next month
                            // because Calendar is lenient by default, so April 30 + 1 becomes May
                            // 1.
                            if (currentDateTime.after(aftariCalendar.getTime())) {
                                // For next Sehri
                                showDailyCountDown(currentYear, currentMonth, (currentDay + 1), sehriHour, sehriMinute);
                                // The active background marks which of the two boxes the countdown
                                // and the label refer to.
                                ll_aftari.setBackgroundResource(R.drawable.background_round_inactive);
                                ll_sehri.setBackgroundResource(R.drawable.background_round_active);
                                tv.setText("Time remaining for Next Sehri");
                            } else {
                                // For Aftari
                                showDailyCountDown(currentYear, currentMonth, currentDay, aftariHour, aftariMinute);
                                ll_aftari.setBackgroundResource(R.drawable.background_round_active);
                                ll_sehri.setBackgroundResource(R.drawable.background_round_inactive);
                                tv.setText("Time remaining for Iftari");
                            }
                        } else {// Before today's Sehri
                            showDailyCountDown(currentYear, currentMonth, currentDay, sehriHour, sehriMinute);
                            ll_aftari.setBackgroundResource(R.drawable.background_round_inactive);
                            ll_sehri.setBackgroundResource(R.drawable.background_round_active);
                            tv.setText("Time remaining for Sehri");
                        }
                    } catch (Exception e) {
                        // A failure here only shows a toast, and the outer block carries on, so
                        // the time fields below are still filled.
                        Toast.makeText(requireContext(), "Error Occurred..!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if (isBeforeRamzan) {
                // Before Ramzan, the row for 2021-04-13 is treated as the first day, and its field
                // 0 is printed as-is as the date.
                currentLayoutData = databaseHelper.getLayoutData("2021-04-13");
                String[] split = currentLayoutData.split("\\|");
                String hijriDate = split[1];
                Log.d("Response", "Hijri Date : " + hijriDate);
                tv_english_date.setText(split[0]);
                String aftariTime = split[2];
                String sehriTime = split[3];
                tv_aftari_time.setText(change24HoursTo12Hours(aftariTime));
                int aftariHour = Integer.parseInt(aftariTime.substring(0, 2));
                int aftariMinute = Integer.parseInt(aftariTime.substring(3, 5));
                int sehriHour = Integer.parseInt(sehriTime.substring(0, 2));
                int sehriMinute = Integer.parseInt(sehriTime.substring(3, 5));

                ll_aftari.setBackgroundResource(R.drawable.background_round_inactive);
                ll_sehri.setBackgroundResource(R.drawable.background_round_active);
                tv_sehri_time.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_sehri_text.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                // The Sehri box is highlighted and recoloured here because the countdown below
                // targets the first Sehri or Aftari of that day.
                tv.setText("Time remaining for 1st Sehri");

                try {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    Date currentDateTime = Calendar.getInstance().getTime();
                    Date aftariTimes = timeFormat.parse(aftariTime + ":00");

                    Date sehriTimes = timeFormat.parse(sehriTime + ":00");

                    if (currentDateTime.after(sehriTimes) && currentDateTime.before(aftariTimes)) {
                        // The target is April 13 2021, with month 3 because months are zero-based,
                        // which is the same date as the row read above.
                        showDailyCountDown(2021, 3, 13, aftariHour, aftariMinute);
                    } else {
                        showDailyCountDown(2021, 3, 13, sehriHour, sehriMinute);
                    }
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "Error Occurred..!", Toast.LENGTH_SHORT).show();
                }
            }

            // Runs in both branches once a row was read; the Sehri time gets a fixed " AM" suffix
            // while Aftari goes through change24HoursTo12Hours, and in the before-Ramzan case this
            // rewrites the Aftari text with the same value.
            if (!currentLayoutData.isEmpty()) {
                String[] split = currentLayoutData.split("\\|");
                String aftariTime = split[2];
                String sehriTime = split[3];
                tv_sehri_time.setText(sehriTime + " AM");
                tv_aftari_time.setText(change24HoursTo12Hours(aftariTime));
            }
        } catch (Exception e) {
            // An exception anywhere in the block, such as a date that fails to parse or a short
            // row, stops the remaining view updates and shows only this toast.
            Toast.makeText(requireContext(), "Main error occurred..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules one exact alarm per row of each database list. It parses dates as yyyy-MM-dd and
     * takes times from the first five characters as HH:mm, then records each request code in
     * preferences so cancelAllAlarm can rebuild the matching PendingIntent.
     */
    private void setAlarmForEveryAftariAndSehri() {
        // This log line runs its own query of the Aftari list, separate from the one used below.
        Log.d("Response", databaseHelper.getAftariForAlarm() + "");
        ArrayList<AftariAlarm> aftariForAlarm = databaseHelper.getAftariForAlarm();
        ArrayList<AftariAlarm> sehriForAlarm = databaseHelper.getSehriForAlarm();
        for (int i = 0; i < aftariForAlarm.size(); i++) { // Aftari
            String gregorianDate = aftariForAlarm.get(i).getGregorianDate();
            int year = Integer.parseInt(aftariForAlarm.get(i).getGregorianDate().substring(0, 4));
            int month = Integer.parseInt(aftariForAlarm.get(i).getGregorianDate().substring(5, 7));
            int day = Integer.parseInt(aftariForAlarm.get(i).getGregorianDate().substring(8, 10));
            String timeData = aftariForAlarm.get(i).getTime().substring(0, 5);
            int hour = Integer.parseInt(timeData.substring(0, 2));
            int minute = Integer.parseInt(timeData.substring(3, 5));
            // Same code that is stored below and used by cancelAllAlarm
            int requestCode = i;
            // The message body pairs date and time, for example "2021-04-14 : 18:45", and month -
            // 1 converts to Calendar's zero-based month.
            addAftariAlarm(year, month - 1, day, hour, minute, gregorianDate + " : " + timeData, requestCode);
            MySharedPreferences.setIntegerValue(requireContext(), "AftariTime" + i, i);
        }
        for (int i = 0; i < sehriForAlarm.size(); i++) {// Sehri
            String gregorianDate = sehriForAlarm.get(i).getGregorianDate();
            int year = Integer.parseInt(sehriForAlarm.get(i).getGregorianDate().substring(0, 4));
            int month = Integer.parseInt(sehriForAlarm.get(i).getGregorianDate().substring(5, 7));
            int day = Integer.parseInt(sehriForAlarm.get(i).getGregorianDate().substring(8, 10));
            String timeData = sehriForAlarm.get(i).getTime().substring(0, 5);
            int hour = Integer.parseInt(timeData.substring(0, 2));
            int minute = Integer.parseInt(timeData.substring(3, 5));
            // Same code that is stored below and used by cancelAllAlarm
            int requestCode = i + 31;
            addSehriAlarm(year, month - 1, day, hour, minute, gregorianDate + " : " + timeData, requestCode);
            MySharedPreferences.setIntegerValue(requireContext(), "SehriTime" + i, i + 31);
        }
    }

    /**
     * Builds a broadcast to SehriReceiver carrying the title, the text and the request code as a
     * string, then arms it at the given date and minute with seconds zeroed.
     */
    private void addSehriAlarm(int year, int month, int day, int hour, int minute, String messageBody, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) requireContext().getSystemService(ALARM_SERVICE);
        Intent broadcastIntent = new Intent(requireContext(), SehriReceiver.class);
        broadcastIntent.putExtra("title", "Sehri Time");
        broadcastIntent.putExtra("extra_text", messageBody);
        broadcastIntent.putExtra("id", String.valueOf(requestCode));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        Log.d("Response", "Time : " + calendar.getTime());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(requireContext(), requestCode, broadcastIntent, 0);
        // A time already past is moved a year forward instead of firing at once: a row for
        // 2021-04-14 03:50 set on April 20 2021 arms for 2022-04-14 03:50.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.YEAR, 1);
        }
        // From KitKat on, set() may be batched by the system, so setExact is used there to fire at
        // the stated minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Cancels slots 0-29 for each receiver by rebuilding a PendingIntent from the stored request
     * code and the same receiver class; extras are not part of PendingIntent matching, so the bare
     * intent matches the scheduled one.
     */
    private void cancelAllAlarm() {
        // 1st Delete all Aftari from alarmManager.
        for (int i = 0; i < 30; i++) {
            // A slot that was never written yields 1, and that value is then used as the request
            // code to cancel.
            int aftariCheck = MySharedPreferences.getIntegerValue(requireContext(), "AftariTime" + i, 1);
            Intent broadcastIntent = new Intent(requireContext(), AftariReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(requireContext(), aftariCheck, broadcastIntent, 0);
            AlarmManager alarmManager = (AlarmManager) requireContext().getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Zeroing the slot makes the switch show off on the next setLayouts, since that check
            // reads AftariTime29 and SehriTime0.
            MySharedPreferences.setIntegerValue(requireContext(), "AftariTime" + i, 0); // Reset Aftari Time
        }
        // Delete all sehri from alarm manager.
        for (int i = 0; i < 30; i++) {
            int sehriCheck = MySharedPreferences.getIntegerValue(requireContext(), "SehriTime" + i, 1);
            Intent broadcastIntent = new Intent(requireContext(), SehriReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(requireContext(), sehriCheck, broadcastIntent, 0);
            AlarmManager alarmManager = (AlarmManager) requireContext().getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            MySharedPreferences.setIntegerValue(requireContext(), "SehriTime" + i, 0); // Reset Sehri Time
        }
    }

    /**
     * Converts HH:mm to hh:mm with an AM/PM marker, so "18:45" becomes "06:45 PM" in an English
     * locale; a parse failure or a null result returns "--".
     */
    private String change24HoursTo12Hours(String time_24Hours) {
        try {
            SimpleDateFormat format24Hours = new SimpleDateFormat("HH:mm");
            SimpleDateFormat format12Hours = new SimpleDateFormat("hh:mm a");
            Date date = format24Hours.parse(time_24Hours);
            if (date != null) {
                return format12Hours.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "--";
    }

    /**
     * Starts the countdown with the milliseconds from now to the given date and minute, with
     * seconds zeroed and a zero-based month. At 17:00:30 with an 18:45 target the difference is
     * 6,270,000 ms, shown as 1:44:30; a past target gives a negative value.
     */
    private void showDailyCountDown(int year, int month, int day, int hour, int minute) {
        Calendar calendar2 = Calendar.getInstance();

        calendar2.set(Calendar.YEAR, year);
        calendar2.set(Calendar.MONTH, month);
        calendar2.set(Calendar.DAY_OF_MONTH, day);
        calendar2.set(Calendar.HOUR_OF_DAY, hour);
        calendar2.set(Calendar.MINUTE, minute);
        calendar2.set(Calendar.SECOND, 0);

        try {
            long diffTime = calendar2.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            myCountdownView.start(diffTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the same way as addSehriAlarm, but sends to AftariReceiver with the Aftari title,
     * and uses the activity rather than the context to get the alarm service and the
     * PendingIntent.
     */
    private void addAftariAlarm(int year, int month, int day, int hour, int minute, String messageBody, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(ALARM_SERVICE);
        Intent broadcastIntent = new Intent(requireContext(), AftariReceiver.class);
        broadcastIntent.putExtra("title", "Aftari Time");
        broadcastIntent.putExtra("extra_text", messageBody);
        broadcastIntent.putExtra("id", String.valueOf(requestCode));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        Log.d("Response", "Aftari Time : " + calendar.getTime());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(requireActivity(), requestCode, broadcastIntent, 0);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.YEAR, 1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

}
