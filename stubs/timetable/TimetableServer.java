package timetable;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Ramzan timetable server that the app fetches from
 * (https://www.timetable-service.example/crm_api/web_api.php and
 * https://www.prayer-times.example/api/web_api.php), which can't be had here.
 *
 * It answers ?get_ramzan_timetable=1&start=yyyy-MM-dd&end=yyyy-MM-dd&school=N with either
 * &city=NAME or &longitude=X&latitude=Y, one day from start up to end, times computed with the
 * Adhan library (Asr by the Hanafi rule, Imsak 10 minutes before Fajr) in the place's time zone.
 * N is the position of an item of the app's R.array.standards. An unknown city gives 404; a
 * missing or unreadable parameter or an unknown school, 400.
 *
 * It listens over HTTPS on 127.0.0.1:443, with the key store named by javax.net.ssl.keyStore; the
 * test JVM maps both host names to 127.0.0.1 (jdk.net.hosts.file). Surefire starts it once a JVM,
 * as a JUnit run listener.
 */
public class TimetableServer extends RunListener {

    /** The cities of the app's city dialog: latitude, longitude, country and time zone. */
    private static final String[][] CITIES = {
            {"Lahore", "31.5204", "74.3587", "Pakistan", "Asia/Karachi"},
            {"Karachi", "24.8607", "67.0011", "Pakistan", "Asia/Karachi"},
            {"Islamabad", "33.6844", "73.0479", "Pakistan", "Asia/Karachi"},
            {"Peshawar", "34.0151", "71.5249", "Pakistan", "Asia/Karachi"},
            {"Quetta", "30.1798", "66.9750", "Pakistan", "Asia/Karachi"},
            {"Multan", "30.1575", "71.5249", "Pakistan", "Asia/Karachi"},
            {"Dera Ismail Khan", "31.8315", "70.9116", "Pakistan", "Asia/Karachi"},
    };

    /** Indexed by the number that starts each item of R.array.standards. */
    private static final CalculationMethod[] STANDARDS = {
            CalculationMethod.MUSLIM_WORLD_LEAGUE,
            CalculationMethod.KARACHI,
            CalculationMethod.EGYPTIAN,
            CalculationMethod.UMM_AL_QURA,
            CalculationMethod.NORTH_AMERICA,
            CalculationMethod.KUWAIT,
    };

    @Override
    public void testRunStarted(Description description) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", TimetableServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            body = timetable(query(exchange.getRequestURI().getRawQuery()));
            status = 200;
        } catch (IllegalArgumentException e) {
            status = e instanceof UnknownCity ? 404 : 400;
            body = "{\"status\":\"ERROR\",\"message\":\"" + e.getMessage().replace('"', '\'') + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(nameValue[0], nameValue.length > 1
                        ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    /** Throws IllegalArgumentException (NumberFormatException, DateTimeParseException) on bad input. */
    private static String timetable(Map<String, String> parameters) {
        if (!"1".equals(parameters.get("get_ramzan_timetable"))) {
            throw new IllegalArgumentException("get_ramzan_timetable=1 is required");
        }
        LocalDate start = LocalDate.parse(required(parameters, "start"));
        LocalDate end = LocalDate.parse(required(parameters, "end"));
        int school = Integer.parseInt(required(parameters, "school"));
        if (school < 0 || school >= STANDARDS.length) {
            throw new IllegalArgumentException("Unknown school " + school);
        }

        String[] city;
        Coordinates coordinates;
        if (parameters.containsKey("city")) {
            city = cityNamed(parameters.get("city"));
            coordinates = new Coordinates(Double.parseDouble(city[1]), Double.parseDouble(city[2]));
        } else {
            coordinates = new Coordinates(Double.parseDouble(required(parameters, "latitude")),
                    Double.parseDouble(required(parameters, "longitude")));
            city = nearestCity(coordinates);
        }

        CalculationParameters calculation = STANDARDS[school].getParameters();
        calculation.madhab = Madhab.HANAFI;
        int maghribAdjustment = calculation.adjustments.maghrib + calculation.methodAdjustments.maghrib;
        SimpleDateFormat hourMinute = new SimpleDateFormat("HH:mm");
        hourMinute.setTimeZone(TimeZone.getTimeZone(city[4]));

        StringBuilder days = new StringBuilder();
        for (LocalDate day = start; day.isBefore(end); day = day.plusDays(1)) {
            PrayerTimes times = new PrayerTimes(coordinates,
                    new DateComponents(day.getYear(), day.getMonthValue(), day.getDayOfMonth()), calculation);
            HijrahDate hijri = HijrahDate.from(day);
            days.append(days.length() == 0 ? "" : ",")
                    .append("{\"times\":{")
                    .append(time("Imsak", hourMinute, times.fajr, -10)).append(',')
                    .append(time("Fajr", hourMinute, times.fajr, 0)).append(',')
                    .append(time("Sunrise", hourMinute, times.sunrise, 0)).append(',')
                    .append(time("Dhuhr", hourMinute, times.dhuhr, 0)).append(',')
                    .append(time("Asr", hourMinute, times.asr, 0)).append(',')
                    .append(time("Sunset", hourMinute, times.maghrib, -maghribAdjustment)).append(',')
                    .append(time("Maghrib", hourMinute, times.maghrib, 0)).append(',')
                    .append(time("Isha", hourMinute, times.isha, 0))
                    .append("},\"date\":{\"gregorian\":\"").append(day)
                    .append(String.format("\",\"hijri\":\"%04d-%02d-%02d\"}}",
                            hijri.get(ChronoField.YEAR), hijri.get(ChronoField.MONTH_OF_YEAR),
                            hijri.get(ChronoField.DAY_OF_MONTH)));
        }
        return "{\"status\":\"OK\",\"results\":{\"datetime\":[" + days + "],\"location\":{\"city\":\""
                + city[0] + "\",\"country\":\"" + city[3] + "\"}}}";
    }

    private static String time(String name, SimpleDateFormat format, Date time, int minutes) {
        return "\"" + name + "\":\"" + format.format(new Date(time.getTime() + minutes * 60_000L)) + "\"";
    }

    private static String required(Map<String, String> parameters, String name) {
        String value = parameters.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return value;
    }

    private static String[] cityNamed(String name) {
        for (String[] city : CITIES) {
            if (city[0].equalsIgnoreCase(name.trim())) {
                return city;
            }
        }
        throw new UnknownCity(name);
    }

    private static String[] nearestCity(Coordinates coordinates) {
        String[] nearest = CITIES[0];
        double nearestDistance = Double.MAX_VALUE;
        for (String[] city : CITIES) {
            double latitude = Double.parseDouble(city[1]) - coordinates.latitude;
            double longitude = (Double.parseDouble(city[2]) - coordinates.longitude)
                    * Math.cos(Math.toRadians(coordinates.latitude));
            double distance = latitude * latitude + longitude * longitude;
            if (distance < nearestDistance) {
                nearest = city;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static class UnknownCity extends IllegalArgumentException {
        UnknownCity(String name) {
            super("Unknown city " + name);
        }
    }
}
