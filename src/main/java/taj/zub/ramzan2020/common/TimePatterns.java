/*
 * Builds Date values that keep only part of the present moment, by formatting now and parsing the
 * text back. getCurrentDate gives today at local midnight. getCurrentDateAndTime gives the current
 * clock time on the epoch day, so two such values compare by time of day alone. Both return null
 * if parsing fails.
 */
package taj.zub.ramzan2020.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePatterns {

    public static Date getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = dateFormat.format(new Date());

        try {
            return dateFormat.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date getCurrentDateAndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
        String current = sdf.format(Calendar.getInstance().getTime());

        try {
            return sdf.parse(current);
        } catch (Exception ignored) {

        }
        return null;
    }
}
