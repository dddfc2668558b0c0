package kd.bos.servicehelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in of the host platform's server time.
 */
public class TimeServiceHelper {

    /**
     * This is the local clock of this JVM, not the platform's server time.
     */
    public static Date now() {
        return new Date();
    }

    public static String formatToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(now());
    }
}
