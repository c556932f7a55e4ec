/*
 * Holds a cron-like schedule of four text fields (day of month, weekday, hour, minute) and decides
 * whether a given time falls in it. A field that is null, blank or exactly "*" places no limit;
 * otherwise it is a space- or comma-separated list of numbers. matches tests a time against all
 * four fields. isSameAsLastExecutionTimestamp, read against the stored last execution time, tells
 * whether that time is still the slot already run. Subclasses supply the work by overriding
 * execute, which does nothing here.
 */
package avk.logprocessor;

import java.util.Calendar;
import java.util.StringTokenizer;

public abstract class ScheduledTask {
    private String day = null;
    private String weekDay = null;
    private String hour = null;
    private String minute = null;
    private boolean enabled = true;
    /**
     * Null until a run is recorded; isSameAsLastExecutionTimestamp treats null as never run.
     */
    private Calendar lastExecutionTimestamp = null;
    /**
     * Set when the object is built; setCreationTimestamp can overwrite it.
     */
    private Calendar creationTimestamp;


    public ScheduledTask() {
        super();
        creationTimestamp = Calendar.getInstance();
    }

    /**
     * Replaces all four fields at once; a null field is left unrestricted, as matches shows.
     */
    public void setSchedule(String argDaysOfMonth, String argDaysOfWeek, String argHours, String argMinutes) {
        day = argDaysOfMonth;
        weekDay = argDaysOfWeek;
        hour = argHours;
        minute = argMinutes;
    }

// access

    public String getDay() {
        return day;
    }

    public void setDay(String argDay) {
        day = argDay;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String argWeekDay) {
        weekDay = argWeekDay;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String argHour) {
        hour = argHour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String argMinute) {
        minute = argMinute;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean argEnabled) {
        enabled = argEnabled;
    }

// processing

    public void execute() {
    }

    /**
     * Each field passes if it is unset, lists the timestamp's value, or is "*", and all four must
     * pass. Weekdays are compared as 1 for Monday to 7 for Sunday, via decodeWeekDay. Example:
     * hour "1,15" and minute "0" match 15:00 on any date but not 15:05.
     */
    public boolean matches(Calendar argTimestamp) {
        int tDay = argTimestamp.get(Calendar.DAY_OF_MONTH);
        int tWeekDay = decodeWeekDay(argTimestamp.get(Calendar.DAY_OF_WEEK));
        int tHour = argTimestamp.get(Calendar.HOUR_OF_DAY);
        int tMinute = argTimestamp.get(Calendar.MINUTE);

        boolean result = (isNullOrEmpty(day) || containsNumber(day, tDay) || isAny(day)) &&
                (isNullOrEmpty(weekDay) || containsNumber(weekDay, tWeekDay) || isAny(weekDay)) &&
                (isNullOrEmpty(hour) || containsNumber(hour, tHour) || isAny(hour)) &&
                (isNullOrEmpty(minute) || containsNumber(minute, tMinute) || isAny(minute));

        return result;
    }

    private boolean isAny(String argValue) {
        if (argValue == null) {
            return false;
        }
        // Only a field that is just "*" after trimming counts here; "1,*" is read as a list by
        // containsNumber instead.
        return "*".equals(argValue.trim());
    }

    private boolean isNullOrEmpty(String argValue) {
        if (argValue == null) {
            return true;
        }
        return argValue.trim().length() == 0;
    }

    /**
     * Tokens split on spaces and commas, so "0, 5" and "0 5" both work. The first token that is
     * not an integer ends the search with false, even if a later token would match; a lone "*"
     * takes this path and is then accepted by isAny.
     */
    private boolean containsNumber(String argList, int argNumber) {
        StringTokenizer st = new StringTokenizer(argList, " ,");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            try {
                int value = Integer.parseInt(token);
                if (argNumber == value) {
                    return true;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Maps Calendar's Sunday-first numbering to the schedule's numbering, 1 for Monday through 7
     * for Sunday.
     */
    private int decodeWeekDay(int argCalendarDay) {
        switch (argCalendarDay) {
            case Calendar.SUNDAY:
                return 7;
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            default:
                throw new Error("Wrong week day: " + argCalendarDay);
        }
    }

    public Calendar getLastExecutionTimestamp() {
        return lastExecutionTimestamp;
    }

    public void setLastExecutionTimestamp(Calendar argLastExecutionTimestamp) {
        lastExecutionTimestamp = argLastExecutionTimestamp;
    }

    public boolean isSameAsLastExecutionTimestamp(Calendar argTime) {
        // Null means never run, so any time counts as a new slot.
        if (lastExecutionTimestamp == null) {
            return false;
        }

        // the same slot: the same date, and the same hour and minute down to the finest schedule
        // field set (null or "" is not set); with no field set, every minute is a slot
        boolean byMinute = !isNullOrEmpty(minute) || (isNullOrEmpty(hour) && isNullOrEmpty(weekDay) && isNullOrEmpty(day));
        // Example: with minute "0" set, a last run at 10:00 and now 10:00 on the same day give
        // true, so the run is skipped. With only hour "10" set, minutes are ignored and any 10:xx
        // that day is the same slot, so the task runs once in that hour.
        if (!byMinute || (lastExecutionTimestamp.get(Calendar.MINUTE) == argTime.get(Calendar.MINUTE))) {
            if ((byMinute || !isNullOrEmpty(hour)) && (lastExecutionTimestamp.get(Calendar.HOUR_OF_DAY) != argTime.get(Calendar.HOUR_OF_DAY))) {
                return false;
            }

            // Day of year and year are both checked, so the same day of year in another year is a
            // new slot.
            if (lastExecutionTimestamp.get(Calendar.DAY_OF_YEAR) != argTime.get(Calendar.DAY_OF_YEAR)) {
                return false;
            }

            if (lastExecutionTimestamp.get(Calendar.YEAR) != argTime.get(Calendar.YEAR)) {
                return false;
            }

            return true; // if nothing is different - consider them to be the same
        }
        return false;
    }

    public Calendar getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Calendar argCreationTimestamp) {
        creationTimestamp = argCreationTimestamp;
    }

    /**
     * Returns a small HTML fragment that labels the enabled flag for status pages.
     */
    public String getStatusHtml() {
        return (enabled ? "<font color='#005000' size='-2'>active</font>" : "<font color='#500000' size='-2'>inactive</font>");
    }

}
