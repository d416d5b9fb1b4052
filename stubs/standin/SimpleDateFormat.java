/*
 * Controller stand-in for the SimpleDateFormat that the library hands its own Date to: it formats
 * that Date's time through the JDK's SimpleDateFormat.
 */
package standin;

import java.util.Date;
import java.util.TimeZone;

public class SimpleDateFormat {
    private final java.text.SimpleDateFormat format;

    public SimpleDateFormat(String pattern) {
        format = new java.text.SimpleDateFormat(pattern);
    }

    public void setTimeZone(TimeZone zone) {
        format.setTimeZone(zone);
    }

    /** The agent links this Date to the library's own. */
    public String format(Date date) {
        return format.format(date.getTime());
    }
}
