/*
 * Drives Watchdog in real time with Thread.sleep. A watchdog must stay quiet while refreshed
 * within its duration and report triggered after a longer gap. It must reset on re-activation,
 * stay quiet once deactivated, and call an event listener once per expiry.
 */
package com.dallelor.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Jobs 19 and 20. */
class WatchdogTest {
    @Test
    void triggersUnlessRefreshed() throws Exception {
        Watchdog dog = new Watchdog("pump loop");
        dog.setDuration(300);
        dog.setAction(Watchdog.WDT_MESSAGE);
        dog.setSilent(true);
        assertEquals(300, dog.getDuration());
        assertEquals(Watchdog.WDT_MESSAGE, dog.getAction());
        assertTrue(dog.getSilent());
        dog.setText("pump loop stalled");
        assertEquals("pump loop stalled", dog.toString());

        dog.activate();
        // Refreshing every 100 ms keeps each gap well under the 300 ms duration.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(100);
            dog.refresh();
        }
        assertFalse(dog.triggered());
        // 600 ms without a refresh is twice the duration.
        Thread.sleep(600);
        assertTrue(dog.triggered());
        // Re-activating with a new duration clears the triggered state.
        dog.activate(100);
        assertFalse(dog.triggered());
        // Once deactivated, 250 ms passes the 100 ms duration without a trigger.
        dog.deactivate();
        Thread.sleep(250);
        assertFalse(dog.triggered());
        dog.delete();
    }

    @Test
    void listenerIsCalledOnceWhenItExpires() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        Watchdog dog = new Watchdog();
        // Setting a listener switches the action to WDT_EVENT, and removing it sets
        // WDT_APPLICATION, as the checks show.
        dog.setEventListener(w -> calls.incrementAndGet());
        assertEquals(Watchdog.WDT_EVENT, dog.getAction());
        dog.activate(100);
        // 400 ms covers four durations of 100 ms, yet the count is 1, so the listener runs once
        // per activation.
        Thread.sleep(400);
        assertEquals(1, calls.get());
        dog.removeEventListener();
        assertEquals(Watchdog.WDT_APPLICATION, dog.getAction());
        dog.activate(100);
        // The removed listener is not called again.
        Thread.sleep(400);
        assertEquals(1, calls.get());
    }
}
