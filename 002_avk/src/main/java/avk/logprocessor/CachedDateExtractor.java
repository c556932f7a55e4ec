/*
 * Parses date strings into Calendars with a primary SimpleDateFormat and an optional fallback,
 * remembering only the last string parsed so that repeated timestamps skip parsing.
 */
package avk.logprocessor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class CachedDateExtractor {
    private SimpleDateFormat format, format2;
    private Calendar cachedCalendar;
    private String cachedDateString;

    CachedDateExtractor(SimpleDateFormat argFormat, SimpleDateFormat argFormat2) {
        this.format = argFormat;
        this.format2 = argFormat2;
        this.cachedCalendar = null;
        this.cachedDateString = null;
    }

    Calendar extract(String argDateString) {
        // A hit returns the same Calendar instance as before, so a caller that changes it also
        // changes what later hits return.
        if (cachedDateString != null && cachedDateString.equals(argDateString)) {
            return cachedCalendar;
        }

        try {
            // On success the cache moves to this string; a failed parse leaves the previous entry
            // in place.
            Date date = format.parse(argDateString);
            cachedCalendar = Calendar.getInstance();
            cachedCalendar.setTime(date);
            cachedDateString = argDateString;
            return cachedCalendar;
        } catch (ParseException e) {
            // A null second format means only the first is tried; both failing gives null.
            if (format2 != null) {
                try {
                    Date date = format2.parse(argDateString);
                    cachedCalendar = Calendar.getInstance();
                    cachedCalendar.setTime(date);
                    cachedDateString = argDateString;
                    return cachedCalendar;
                } catch (ParseException ex) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
