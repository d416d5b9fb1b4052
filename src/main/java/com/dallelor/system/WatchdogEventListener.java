package com.dallelor.system;

/**
 * The listener a watchdog notifies when it expires.
 */
public interface WatchdogEventListener {

    /**
     * Called with the watchdog that expired.
     */
    void watchdogExpired(Watchdog watchdog);
}
