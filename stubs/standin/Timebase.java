/*
 * Controller stand-in for com.dallelor.system.Timebase: the controller's clock and zone rules,
 * taken from the JVM's.
 */
package standin;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Timebase {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getDSTTimeZone(String zoneId) {
        TimeZone zone = TimeZone.getTimeZone(zoneId);
        return zone.useDaylightTime() ? zone.getDisplayName(true, TimeZone.SHORT, Locale.US) : "";
    }

    public static boolean isDST(long millis, String zoneId) {
        return TimeZone.getTimeZone(zoneId).inDaylightTime(new Date(millis));
    }
}
