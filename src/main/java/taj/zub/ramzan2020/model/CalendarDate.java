/*
 * Plain mutable holder for one calendar row: the constructor sets five strings together, and each
 * can be read and replaced through its own getter and setter. Nothing is parsed or checked, so any
 * format or null passes through as given.
 */
package taj.zub.ramzan2020.model;

public class CalendarDate
{
    private String ramzan_day;
    private String week_day;
    private String gregorian_date;
    private String seher_time;
    private String aftari_time;

    /**
     * Arguments follow field order. All five are Strings, so two swapped at a call site still
     * compile and simply land in the wrong fields.
     */
    public CalendarDate(String ramzan_day,String week_day,String gregorian_date, String seher_time, String aftari_time)
    {
        this.ramzan_day=ramzan_day;
        this.week_day=week_day;
        this.gregorian_date=gregorian_date;
        this.seher_time=seher_time;
        this.aftari_time=aftari_time;
    }

    public String getRamzan_day() {
        return ramzan_day;
    }

    public void setRamzan_day(String ramzan_day) {
        this.ramzan_day = ramzan_day;
    }

    public String getWeek_day() {
        return week_day;
    }

    public void setWeek_day(String week_day) {
        this.week_day = week_day;
    }

    public String getGregorian_date() {
        return gregorian_date;
    }

    public void setGregorian_date(String gregorian_date) {
        this.gregorian_date = gregorian_date;
    }

    public String getSeher_time() {
        return seher_time;
    }

    public void setSeher_time(String seher_time) {
        this.seher_time = seher_time;
    }

    public String getAftari_time() {
        return aftari_time;
    }

    public void setAftari_time(String aftari_time) {
        this.aftari_time = aftari_time;
    }
}
