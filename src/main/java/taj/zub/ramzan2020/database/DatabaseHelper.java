/*
 * Stores one row per day of prayer and sun times in a single SQLite table and reads it back. Rows
 * enter only through insertInTable, and deleteDataFromTable removes them all at once. The query
 * methods select either the first row matched by date text or every row. Each public method opens
 * the helper's database and closes it before returning, so callers need no cleanup. Building the
 * helper opens the database at once, which creates or upgrades the table.
 */
package taj.zub.ramzan2020.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import taj.zub.ramzan2020.common.AftariAlarm;
import taj.zub.ramzan2020.model.CalendarDate;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ramzan_app.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which discards every stored
     * row.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String TABLE_NAME = "RAMZAN_TABLE";
    private static final String TAG = "DatabaseError";
    /**
     * gregorian is declared as date, which gives it NUMERIC affinity in SQLite. A hyphenated
     * yyyy-MM-dd value does not look like a number, so it is kept as text and LIKE still compares
     * it as text.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "Sunrise " +
            "text " +
            ",Sunset " +
            "text " +
            ",hijri " +
            "text " +
            ",gregorian " +
            "date " +
            ",Fajr " +
            "text " +
            ",Dhuhr " +
            "text " +
            ",Asr " +
            "text " +
            ",Maghrib " +
            "text " +
            ",Isha " +
            "text " +
            ",Imsak " +
            "text " +
            ");";

    ArrayList<String> dateList;
    Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // setUpCalendar runs first. getReadableDatabase then runs onCreate or onUpgrade right away
        // rather than on the first query.
        setUpCalendar();
        getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure is only logged, so the helper carries on without a table. Later queries then
        // log an SQLException and return empty results.
        try {
            Log.d(TAG, "Creating Database..");
            db.execSQL(CREATE_TABLE);
            Log.d(TAG, "Successfully Created");
        } catch (SQLException e) {
            Log.d(TAG, "Problem in creating Database..");
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Returns the first row whose gregorian matches date, joined as
     * "gregorian|hijri|Maghrib|Fajr", or "" when nothing matches or the query fails. LIKE with no
     * wildcard must match the whole value, ignoring ASCII case, while a % or _ passed by the
     * caller acts as a wildcard.
     */
    public String getLayoutData(String date) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE gregorian like ?";
        Cursor c = null;

        try {
            c = db.rawQuery(selectQuery, new String[]{date});
            if (c.moveToFirst()) {
                result =
                        c.getString(c.getColumnIndex("gregorian")) + "|" +
                                c.getString(c.getColumnIndex("hijri")) + "|" +
                                c.getString(c.getColumnIndex("Maghrib")) + "|" +
                                c.getString(c.getColumnIndex("Fajr"));
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            // After this close, the next call reopens the database through getReadableDatabase.
            db.close();
        }
        return result;
    }

    /**
     * Reverse lookup: returns the gregorian value of the first row whose hijri matches date, or ""
     * if none does.
     */
    public String getRamzanDate(String date) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE hijri like ?";
        Cursor c = null;

        try {
            c = db.rawQuery(selectQuery, new String[]{date});
            if (c.moveToFirst()) {
                result = c.getString(c.getColumnIndex("gregorian"));
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Builds one CalendarDate per row, in the order SQLite returns them because no ORDER BY is
     * given; an empty table gives an empty list.
     */
    public ArrayList<CalendarDate> getRamzanCalendar() {
        ArrayList<CalendarDate> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor c = null;

        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    String ramzanDay, englishDate;

                    String gregorian = c.getString(c.getColumnIndex("gregorian"));
                    String hijri = c.getString(c.getColumnIndex("hijri"));
                    String sehri = c.getString(c.getColumnIndex("Fajr"));
                    String aftari = c.getString(c.getColumnIndex("Maghrib"));

                    // Characters 8 and 9 hold the day of a yyyy-MM-dd value, so "1442-09-05" gives
                    // "05". A hijri value shorter than 10 characters throws
                    // StringIndexOutOfBoundsException, which the SQLException handler does not
                    // catch.
                    ramzanDay = hijri.substring(8, 10);

                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String[] dateSplit = gregorian.split("-");
                        Date gregorianDate = null;
                        int year = Integer.parseInt(dateSplit[0]);
                        int month = Integer.parseInt(dateSplit[1]);
                        int day = Integer.parseInt(dateSplit[2]);

                        // Calendar.getInstance keeps the current time of day and is lenient, so a
                        // day past the end of its month rolls into the next month instead of
                        // failing.
                        Calendar calendarGregorian = Calendar.getInstance();
                        calendarGregorian.set(Calendar.YEAR, year);
                        calendarGregorian.set(Calendar.MONTH, month - 1);
                        calendarGregorian.set(Calendar.DATE, day);

                        //Get gregorian date in dd-MM-yyyy format
                        SimpleDateFormat gregorianDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        englishDate = gregorianDateFormat.format(calendarGregorian.getTime());

                        //Get Day of Week by date
                        gregorianDate = format.parse(gregorian);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
                        String dayOfTheWeek = null;

                        if (gregorianDate != null) {
                            dayOfTheWeek = dateFormat.format(gregorianDate);
                        }

                        // Fajr is shown as its raw text with " AM" appended, while Maghrib is
                        // converted by change24HoursTo12Hours.
                        result.add(new CalendarDate(ramzanDay, dayOfTheWeek, englishDate, sehri + " AM", change24HoursTo12Hours(aftari)));
                    } catch (Exception e) {
                        // Any failure in the block still adds the row, for example a gregorian
                        // value with fewer than two hyphens, which makes dateSplit too short. The
                        // raw gregorian text is then used for both the weekday and the date.
                        result.add(new CalendarDate(ramzanDay, gregorian, gregorian,sehri + " AM", change24HoursTo12Hours(aftari)));
                    }
                }
                while (c.moveToNext());
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Adds one row from the ten column values. The database is closed after each call, so
     * inserting many days opens and closes it once per row.
     */
    public void insertInTable(String Sunrise, String Sunset, String hijri, String gregorian, String Fajr, String Dhuhr, String Asr, String Maghrib, String Isha, String Imsak) {
        try {
            SQLiteDatabase myDataBase = getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("Sunrise", Sunrise);
                cv.put("Sunset", Sunset);
                cv.put("hijri", hijri);
                cv.put("gregorian", gregorian);
                cv.put("Fajr", Fajr);
                cv.put("Dhuhr", Dhuhr);
                cv.put("Asr", Asr);
                cv.put("Maghrib", Maghrib);
                cv.put("Isha", Isha);
                cv.put("Imsak", Imsak);

                myDataBase.insert(TABLE_NAME, null, cv);

            } finally {
                if (myDataBase != null) {
                    myDataBase.close();
                }
            }
        } catch (SQLException e) {
            Log.d(TAG, "insert: SQLException : " + e.getMessage());
        }
    }

    /**
     * Converts "HH:mm" text to "hh:mm a" in the default locale, so "18:45" becomes "06:45 PM" in
     * an English locale. parse reads only a leading match and ignores any text after the minutes.
     * Text that does not begin with a valid time gives "--".
     */
    private String change24HoursTo12Hours(String time) {
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

        try {
            Date _24HourDt = _24HourSDF.parse(time);
            if (_24HourDt != null) {
                return _12HourSDF.format(_24HourDt);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "--";
    }

    /**
     * Fills dateList with 60 strings shaped dd-MM-yyyy: the 30 days of month 09 of hijri year
     * 1442, then 30 consecutive Gregorian days.
     */
    private void setUpCalendar() {

        dateList = new ArrayList<>();
        //Start -> Ramazan 1442
        dateList.add("01-09-1442");
        dateList.add("02-09-1442");
        dateList.add("03-09-1442");
        dateList.add("04-09-1442");
        dateList.add("05-09-1442");
        dateList.add("06-09-1442");
        dateList.add("07-09-1442");
        dateList.add("08-09-1442");
        dateList.add("09-09-1442");
        dateList.add("10-09-1442");
        dateList.add("11-09-1442");
        dateList.add("12-09-1442");
        dateList.add("13-09-1442");
        dateList.add("14-09-1442");
        dateList.add("15-09-1442");
        dateList.add("16-09-1442");
        dateList.add("17-09-1442");
        dateList.add("18-09-1442");
        dateList.add("19-09-1442");
        dateList.add("20-09-1442");
        dateList.add("21-09-1442");
        dateList.add("22-09-1442");
        dateList.add("23-09-1442");
        dateList.add("24-09-1442");
        dateList.add("25-09-1442");
        dateList.add("26-09-1442");
        dateList.add("27-09-1442");
        dateList.add("28-09-1442");
        dateList.add("29-09-1442");
        dateList.add("30-09-1442");

        dateList.add("13-04-2021");
        dateList.add("14-04-2021");
        dateList.add("15-04-2021");
        dateList.add("16-04-2021");
        dateList.add("17-04-2021");
        dateList.add("18-04-2021");
        dateList.add("19-04-2021");
        dateList.add("20-04-2021");
        dateList.add("21-04-2021");
        dateList.add("22-04-2021");
        dateList.add("23-04-2021");
        dateList.add("24-04-2021");
        dateList.add("25-04-2021");
        dateList.add("26-04-2021");
        dateList.add("27-04-2021");
        dateList.add("28-04-2021");
        dateList.add("29-04-2021");
        dateList.add("30-04-2021");
        dateList.add("01-05-2021");
        dateList.add("02-05-2021");
        dateList.add("03-05-2021");
        dateList.add("04-05-2021");
        dateList.add("05-05-2021");
        dateList.add("06-05-2021");
        dateList.add("07-05-2021");
        dateList.add("08-05-2021");
        dateList.add("09-05-2021");
        dateList.add("10-05-2021");
        dateList.add("11-05-2021");
        dateList.add("12-05-2021");
    }

    /**
     * Deletes every row but keeps the table. Because of AUTOINCREMENT, new _id values carry on
     * past the highest id used before.
     */
    public void deleteDataFromTable() {
        try {
            SQLiteDatabase myDataBase = getWritableDatabase();
            try {
                myDataBase.delete(TABLE_NAME, null, null);
            } finally {
                if (myDataBase != null) {
                    myDataBase.close();
                }
            }
        } catch (SQLException e) {
            Log.d(TAG, "delete: SQLException : " + e.getMessage());
        }
    }

    /**
     * Pairs each row's gregorian value with its raw 24-hour Maghrib text, which is not converted
     * here.
     */
    public ArrayList<AftariAlarm> getAftariForAlarm() {
        ArrayList<AftariAlarm> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor c = null;

        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    String GregorianDate = c.getString(c.getColumnIndex("gregorian"));
                    String AftariTime = c.getString(c.getColumnIndex("Maghrib"));
                    result.add(new AftariAlarm(GregorianDate, AftariTime));
                }
                while (c.moveToNext());
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Works like getAftariForAlarm but reads the Fajr column, reusing the AftariAlarm type for
     * those times.
     */
    public ArrayList<AftariAlarm> getSehriForAlarm() {
        ArrayList<AftariAlarm> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor c = null;

        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    String GregorianDate = c.getString(c.getColumnIndex("gregorian"));
                    String SehriTime = c.getString(c.getColumnIndex("Fajr"));
                    result.add(new AftariAlarm(GregorianDate, SehriTime));
                }
                while (c.moveToNext());
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }
}
