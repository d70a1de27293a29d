package es.norverex.android.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtilities {

    /* Date formats the server may send, tried in order */
    private static final String[] SERVER_DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    };

    private static final String DISPLAY_DATE_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * A null value is shown as an empty text.
     */
    public static String getString(String value) {
        return getString(value, "");
    }

    public static String getString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Blank means null, empty or whitespace-only.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True only for a non-empty text of digits.
     */
    public static boolean isNumeric(String value) {
        // \d here is ASCII 0-9 only. A sign, decimal point or space makes it false, and so does
        // the empty text.
        return value != null && value.matches("\\d+");
    }

    /**
     * Turns a server date into the display format, or null when it can't be read.
     */
    public static String convertStringDateToSpecificFormat(String rawDate) {
        if (isBlank(rawDate)) return null;
        // A trailing Z becomes +0000 and a colon in the offset is dropped, e.g. "+01:00" becomes
        // "+0100", since pattern Z reads only that form.
        String date = rawDate.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String format : SERVER_DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                // Strict, so out-of-range fields fail and the next format is tried instead of
                // rolling over.
                parser.setLenient(false);
                Date parsed = parser.parse(date);
                // Shown in the device's locale and time zone. Formats without an offset were read
                // in the device zone too.
                return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(parsed);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
