/*
 * Immutable record of one day: a readable date, hijri and gregorian date and day, five prayer
 * times and a seher time. All are kept as the strings passed in and returned by getters with no
 * parsing or formatting, and only id is left non-final.
 */
package taj.zub.ramzan2020.model;

public class Data {

    /**
     * No member assigns id, so a Data built by its constructor returns null from getId.
     */
    private String  id;
    private final String readable;
    private final String hijri_date;
    private final String hijri_day;
    private final String gregorian_date;
    private final String gregorian_day;
    private final String fajr;
    private final String dhuhur;
    private final String asr;
    private final String maghrib;
    private final String isha;
    private final String seher;

    public String getId() {
        return id;
    }
    public String getReadable() {
        return readable;
    }

    public String getHijri_date() {
        return hijri_date;
    }

    public String getHijri_day() {
        return hijri_day;
    }

    public String getGregorian_date() {
        return gregorian_date;
    }

    public String getGregorian_day() {
        return gregorian_day;
    }

    public String getFajr() {
        return fajr;
    }

    public String getDhuhur() {
        return dhuhur;
    }

    public String getAsr() {
        return asr;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public String getIsha() {
        return isha;
    }

    public String getSeher() {
        return seher;
    }

    /**
     * Takes eleven strings in field order, skipping id. All share one type, so a misordered call
     * still compiles and fills the wrong fields.
     */
    public Data(
                String readable,
                String hijri_date,
                String hijri_day,
                String gregorian_date,
                String gregorian_day,
                String fajr,
                String dhuhur,
                String asr,
                String maghrib,
                String isha,
                String seher
                ){

        this.readable = readable;
        this.hijri_date = hijri_date;
        this.hijri_day = hijri_day;
        this.gregorian_date = gregorian_date;
        this.gregorian_day = gregorian_day;
        this.fajr = fajr;
        this.dhuhur = dhuhur;
        this.asr = asr;
        this.maghrib =  maghrib;
        this.isha = isha;
        this.seher = seher;
    }
}
