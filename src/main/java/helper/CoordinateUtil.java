package helper;

import java.util.Locale;

/**
 * Checks and formats the position (decimal degrees) handed to a scale that shows the weather.
 */
public final class CoordinateUtil {

    private CoordinateUtil() {
    }

    /** A decimal number of degrees within -180..180. */
    public static boolean isValid(String degrees) {
        try {
            return Math.abs(Double.parseDouble(degrees.trim())) <= 180;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Six decimals (about 0.1 m), the form the scale takes. */
    public static String convert(String degrees) {
        return String.format(Locale.US, "%.6f", Double.parseDouble(degrees.trim()));
    }
}
