/*
 * Immutable pair of a Gregorian date string and a time string; DatabaseHelper builds it for both
 * Maghrib and Fajr times.
 */
package taj.zub.ramzan2020.common;

public class AftariAlarm {
    private final String GregorianDate;
    private final String Time;

    public String getGregorianDate() {
        return GregorianDate;
    }

    public String getTime() {
        return Time;
    }

    public AftariAlarm(String gregorianDate, String time) {
        this.GregorianDate = gregorianDate;
        this.Time = time;
    }
}
