package com.dallelor.system;

/**
 * This class provides methods for modifying watchdog behavior.
 * A watchdog takes its configured action when it is activated and not
 * refreshed within its duration.
 */
public class Watchdog {
    /**
     * the system's ID for this watchdog.
     */
    protected int handle = -1;

    /**
     * Watchdog action: reboot.
     */
    public static final int WDT_REBOOT = 0;
    /**
     * Watchdog action: application.
     */
    public static final int WDT_APPLICATION = 1;
    /**
     * Watchdog action: terminate.
     */
    public static final int WDT_TERMINATE = 2;
    /**
     * Watchdog action: break.
     */
    public final static int WDT_BREAK = 3;
    /**
     * Watchdog action: restart.
     */
    public final static int WDT_RESTART = 4;
    /**
     * Watchdog action: message.
     */
    public final static int WDT_MESSAGE = 5;
    /**
     * Watchdog action: notify the registered event listener.
     */
    public static final int WDT_EVENT = 6;

    /* watchdog events thread */
    WatchdogEventListener eventListener;
    WatchdogThread watchdogthread;

    /**
     * Constructs a new timer whose description text is this object's
     * default string representation.
     */
    public Watchdog() {
        // WDbind allocates the system watchdog. The WDT_* constants are then reused as selectors,
        // and a value's meaning depends on the native it is passed to. For example, WDquery with
        // WDT_BREAK reads the action, while WDcommand with WDT_BREAK refreshes.
        handle = WDbind();
        // super.toString() gives Object's default text. This class's toString would query a
        // watchdog that has no text yet.
        WDdefine(WDT_APPLICATION, super.toString().getBytes(), handle);
    }

    /**
     * Constructs a new timer with the stated description text.
     */
    public Watchdog(String description) {
        handle = WDbind();
        // A null description throws NullPointerException after a handle has already been bound.
        WDdefine(WDT_APPLICATION, description.getBytes(), handle);
    }

    /**
     * Gets the action to perform if the watchdog should expire.
     */
    public int getAction() {
        // With WDquery and WDset, WDT_BREAK selects the action setting.
        return WDquery(WDT_BREAK, handle);
    }

    /**
     * Sets the action to perform when the timer expires.
     * Note that setEventListener() sets the action to WDT_EVENT.
     */
    public void setAction(int action) {
        WDset(WDT_BREAK, action, handle);
    }

    /**
     * Gets the time delay for the watchdog.
     */
    public int getDuration() {
        // With WDquery and WDset, WDT_APPLICATION selects the duration. With WDtext and WDdefine
        // it selects the text.
        return WDquery(WDT_APPLICATION, handle);
    }

    /**
     * Sets the watchdog delay time.
     */
    public void setDuration(int duration) {
        WDset(WDT_APPLICATION, duration, handle);
    }

    /**
     * Gets the silent watchdog action setting.
     */
    public boolean getSilent() {
        // With WDquery and WDset, WDT_RESTART selects the silent flag, stored as 0 or 1.
        return WDquery(WDT_RESTART, handle) != 0;
    }

    /**
     * Sets the silent watchdog action setting.
     */
    public void setSilent(boolean silent) {
        WDset(WDT_RESTART, silent ? 1 : 0, handle);
    }

    /**
     * Gets the message text for this watchdog action.
     */
    public String getText() {
        return WDtext(WDT_APPLICATION, handle);
    }

    /**
     * Sets the message text for this watchdog action.
     */
    public void setText(String text) {
        WDdefine(WDT_APPLICATION, text.getBytes(), handle);
    }

    /**
     * Activates timer.
     */
    public void activate() {
        WDcommand(WDT_APPLICATION, handle);
    }

    /**
     * Activates timer with new time delay.
     */
    public void activate(int duration) {
        // The delay is set before activating, so this activation uses the new duration.
        WDset(WDT_APPLICATION, duration, handle);
        WDcommand(WDT_APPLICATION, handle);
    }

    /**
     * Deactivates the timer.
     */
    public void deactivate() {
        WDcommand(WDT_TERMINATE, handle);
    }

    /**
     * Refreshes the timer.
     */
    public void refresh() {
        WDcommand(WDT_BREAK, handle);
    }

    /**
     * Returns the triggered status of the watchdog.
     */
    public boolean triggered() {
        // With WDquery, WDT_TERMINATE reads the triggered flag.
        return WDquery(WDT_TERMINATE, handle) != 0;
    }

    /**
     * Destroys the watchdog object, removing it from the system.
     */
    public void delete() {
        // With WDcommand, WDT_REBOOT removes the watchdog; it does not reboot. Afterwards the
        // handle is -1, and later calls pass -1 to the natives.
        WDcommand(WDT_REBOOT, handle);
        handle = -1;
    }

    /**
     * Sets an event listener to be notified when the watchdog expires
     * and sets the action to WDT_EVENT.
     */
    public void setEventListener(WatchdogEventListener e) {
        eventListener = e;
        // Only one listener thread is started per watchdog. A second call only swaps the listener.
        if (watchdogthread == null) {
            watchdogthread = new WatchdogThread(this);
            watchdogthread.start();
        }
        setAction(Watchdog.WDT_EVENT);
    }

    /**
     * Remove the watchdog event Listener.
     */
    synchronized public void removeEventListener() {
        // The application action is restored only if the action is still WDT_EVENT. An action set
        // after setEventListener is kept.
        if (getAction() == Watchdog.WDT_EVENT)
            setAction(Watchdog.WDT_APPLICATION);
        if (watchdogthread != null)
            watchdogthread.stopEventListener();
        // Clearing the thread lets a later setEventListener start a new one.
        watchdogthread = null;
        eventListener = null;
    }

    /**
     * Returns the watchdog text, or the default string representation
     * if there is none.
     *
     * @return the watchdog text.
     */
    public String toString() {
        String s = WDtext(WDT_APPLICATION, handle);
        // Falls back to Object's default text when the watchdog has no text.
        if (s == null)
            s = super.toString();
        return s;
    }

    private static native int WDbind();

    private static native void WDcommand(int command, int handle);

    private static native int WDquery(int what, int handle);

    private static native String WDtext(int which, int handle);

    private static native void WDset(int what, int value, int handle);

    private static native void WDdefine(int which, byte[] name, int handle);
}
