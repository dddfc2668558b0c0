package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in of the scm date helpers.
 */
public class DateUtil {

    public static Date string2date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Date formatStartDate(Date date) {
        return dayTime(date, 0, 0, 0, 0);
    }

    public static Date formatEndDate(Date date) {
        return dayTime(date, 23, 59, 59, 999);
    }

    private static Date dayTime(Date date, int hour, int minute, int second, int milli) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, milli);
        return calendar.getTime();
    }

    /** Whether two ranges share a moment; a null start or end leaves that side open. */
    public static boolean isOverlapping(Date start1, Date end1, Date start2, Date end2) {
        boolean firstStartsBeforeSecondEnds = start1 == null || end2 == null || !start1.after(end2);
        boolean secondStartsBeforeFirstEnds = start2 == null || end1 == null || !start2.after(end1);
        return firstStartsBeforeSecondEnds && secondStartsBeforeFirstEnds;
    }
}
