/*
 * Daemon thread that samples one Watchdog every 20 ms and calls its listener once per
 * false-to-true change of triggered(). stopEventListener ends the loop by clearing the volatile
 * flag and interrupting the sleep.
 */
package com.dallelor.system;

/**
 * Watches one watchdog and calls its event listener each time it expires.
 */
class WatchdogThread extends Thread {
    private final Watchdog watchdog;
    private volatile boolean running = true;

    WatchdogThread(Watchdog watchdog) {
        this.watchdog = watchdog;
        setDaemon(true);
    }

    /**
     * Polls the triggered flag and notifies the listener on each rise.
     */
    public void run() {
        boolean was = false;
        while (running) {
            boolean now = watchdog.triggered();
            WatchdogEventListener listener = watchdog.eventListener;
            // Firing only on a rising edge keeps a watchdog that stays triggered from notifying on
            // every 20 ms pass.
            if (now && !was && listener != null)
                listener.watchdogExpired(watchdog);
            was = now;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Ends the thread.
     */
    void stopEventListener() {
        running = false;
        interrupt();
    }
}
