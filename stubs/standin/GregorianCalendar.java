/*
 * Controller stand-in for the natives of the library's java.util.GregorianCalendar: the
 * controller's calendar arithmetic, done by the JDK's calendar, which numbers its 17 fields alike.
 */
package standin;

import java.util.Calendar;
import java.util.TimeZone;

public class GregorianCalendar {
    public static int[] calcFields(long time, byte[] timeZoneID) {
        Calendar c = calendar(timeZoneID);
        c.setTimeInMillis(time);
        int[] fields = new int[Calendar.FIELD_COUNT];
        for (int i = 0; i < fields.length; i++)
            fields[i] = c.get(i);
        return fields;
    }

    /** From YEAR, MONTH, DATE, HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND; out-of-range values roll over. */
    public static long calcTime(int[] f, byte[] timeZoneID) {
        Calendar c = calendar(timeZoneID);
        c.clear();
        c.set(f[Calendar.YEAR], f[Calendar.MONTH], f[Calendar.DATE], f[Calendar.HOUR_OF_DAY],
                f[Calendar.MINUTE], f[Calendar.SECOND]);
        c.set(Calendar.MILLISECOND, f[Calendar.MILLISECOND]);
        return c.getTimeInMillis();
    }

    private static Calendar calendar(byte[] timeZoneID) {
        return new java.util.GregorianCalendar(TimeZone.getTimeZone(new String(timeZoneID)));
    }
}
