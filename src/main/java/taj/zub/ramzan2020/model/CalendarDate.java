package taj.zub.ramzan2020.model;

/**
 * Mutable holder for one row of the calendar. Every value is kept as the text given, with no
 * parsing or checks, so nulls and any date or time format pass through unchanged.
 */
public class CalendarDate
{
    private String english_date;
    private String islamic_date;
    private String month;
    private String seher_time;
    private String aftari_time;

    public CalendarDate(String english_date,String islamic_date,String month, String seher_time, String aftari_time)
    {
        this.english_date=english_date;
        this.islamic_date=islamic_date;
        this.month=month;
        this.seher_time=seher_time;
        this.aftari_time=aftari_time;
    }

    public String getEnglish_date() {
        return english_date;
    }

    public void setEnglish_date(String english_date) {
        this.english_date = english_date;
    }

    public String getIslamic_date() {
        return islamic_date;
    }

    public void setIslamic_date(String islamic_date) {
        this.islamic_date = islamic_date;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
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
