package unnamed;

import java.text.NumberFormat;

/**
 * Number formatting for the views.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The number in the digits of the current locale, followed by the suffix.
     */
    public static String getLocalizedNumber(int number, String suffix) {
        return NumberFormat.getIntegerInstance().format(number) + suffix;
    }
}
