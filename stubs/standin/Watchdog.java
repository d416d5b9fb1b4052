/*
 * Controller stand-in for com.dallelor.system.Watchdog. A watchdog that is active and not
 * refreshed within its duration becomes triggered and inactive, and notes its action in the
 * local log. Being a plain stand-in, it neither reboots nor ends the program for any action.
 * Selectors, as Watchdog.java uses them: WDset/WDquery 1 duration, 3 action, 4 silent,
 * 2 triggered (query only); WDcommand 1 activate, 3 refresh, 2 deactivate, 0 remove. A handle
 * that it does not hold (a deleted watchdog's is -1) is a watchdog that is not there: queries
 * give 0, its text is null, and set and command do nothing.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class Watchdog {
    /** One watchdog; its action is WDT_APPLICATION until set. */
    static class Dog {
        String text;
        int duration, action = 1, silent;
        boolean active, triggered;
        long deadline;
    }

    private static final Map<Integer, Dog> dogs = new HashMap<>();
    private static int lastHandle;

    public static synchronized int WDbind() {
        dogs.put(++lastHandle, new Dog());
        return lastHandle;
    }

    public static synchronized void WDdefine(int which, byte[] name, int handle) {
        Dog d = dogs.get(handle);
        if (d != null)
            d.text = new String(name);
    }

    public static synchronized String WDtext(int which, int handle) {
        Dog d = dogs.get(handle);
        return d == null ? null : d.text;
    }

    public static synchronized void WDset(int what, int value, int handle) {
        Dog d = dogs.get(handle);
        if (d == null)
            return;
        if (what == 1)
            d.duration = value;
        else if (what == 3)
            d.action = value;
        else if (what == 4)
            d.silent = value;
    }

    public static synchronized int WDquery(int what, int handle) {
        Dog d = dogs.get(handle);
        if (d == null)
            return 0;
        return what == 1 ? d.duration : what == 3 ? d.action : what == 4 ? d.silent : what == 2 && d.triggered ? 1 : 0;
    }

    public static synchronized void WDcommand(int command, int handle) {
        Dog d = dogs.get(handle);
        if (d == null)
            return;
        if (command == 0) {
            dogs.remove(handle);
        } else if (command == 2) {
            d.active = false;
        } else if (command == 1 || (command == 3 && d.active)) {
            if (command == 1)
                d.triggered = false;
            d.active = true;
            long deadline = d.deadline = System.currentTimeMillis() + d.duration;
            JANOS.later(d.duration, () -> expire(d, deadline));
        }
    }

    private static synchronized void expire(Dog d, long deadline) {
        if (!d.active || d.deadline != deadline)
            return;
        d.active = false;
        d.triggered = true;
        JANOS.logmessage("watchdog expired, action " + d.action + (d.silent != 0 ? "" : ": " + d.text), 4, 1);
    }
}
