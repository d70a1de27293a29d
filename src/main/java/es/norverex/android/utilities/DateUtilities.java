package es.norverex.android.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtilities {

    /* Day granularity: the alarm sync compares these texts to run once a day */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String getStringDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Reads what getStringDate writes; null when the text is missing or not a date.
     */
    public static Date getDateFromString(String date) {
        if (date == null) return null;
        try {
            // Parsing is lenient and reads only a prefix. Text after the day is ignored, and month
            // 13 rolls into January of the next year instead of failing.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
