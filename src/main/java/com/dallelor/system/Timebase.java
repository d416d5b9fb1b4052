package com.dallelor.system;

/**
 * This class provides the system clock and the time zone rules.
 */
public class Timebase {

    /**
     * Returns the current time in milliseconds since the epoch.
     */
    public static native long currentTimeMillis();

    /**
     * Returns the daylight time name of the given zone, or "" when it has none.
     */
    public static native String getDSTTimeZone(String zoneId);

    /**
     * Returns true when daylight time is in effect in the given zone at the given time.
     */
    public static native boolean isDST(long millis, String zoneId);
}
