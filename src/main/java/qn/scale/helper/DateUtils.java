package qn.scale.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the SDK passes them on: day codes, formatted times and ages.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The day as yyyyMMdd (1990-05-17 gives 19900517); -1 for a day after today, which no
     * birthday can be.
     */
    public static int toDateCode(Date date) {
        Calendar c = Calendar.getInstance();
        int today = dayCode(c);
        c.setTime(date);
        int code = dayCode(c);
        return code > today ? -1 : code;
    }

    /** "yyyy-MM-dd HH:mm:ss" in local time; "" without a date. */
    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** The measure time as the hmac's measure_time_format carries it. */
    public static String formatMeasureTime(Date date) {
        return formatDate(date);
    }

    /** Full years from the birthday to today; 0 without a birthday. */
    public static int calculateAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        int today = dayCode(c);
        c.setTime(birthday);
        return Math.max(0, (today - dayCode(c)) / 10000);
    }

    private static int dayCode(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
