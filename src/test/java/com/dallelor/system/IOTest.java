/*
 * Drives JANOS digital I/O, counters, sensor-port modules, processes, command registration and the
 * status LED. The world helper plays the outside side, setting inputs and sending commands through
 * same-named static methods of standin.JANOS found by reflection. Tests share that class's state,
 * so counters and meters are reset and process IDs are read inside each test rather than assumed.
 */
package com.dallelor.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Jobs 6, 7, 9, 11, 12 and 13 through JANOS, on the controller stand-in. */
class IOTest {
    /** What the controller's surroundings do, through the stand-in's own calls. */
    static void world(String name, Object... args) throws Exception {
        // Every public method of that name is invoked with the same arguments, so the name must
        // not be overloaded with other parameter types.
        for (Method m : Class.forName("standin.JANOS").getMethods())
            if (m.getName().equals(name))
                m.invoke(null, args);
    }

    @Test
    void digitalIO() throws Exception {
        long signature = JANOS.getIoSignature();
        JANOS.setOutputRelay(1, true);
        // Output n is bit n of getOutputStates, so relay 1 is mask 2.
        assertTrue(JANOS.isOutputSet(1) && (JANOS.getOutputStates() & 2) != 0);
        JANOS.setOutputRelay(1, false);
        assertFalse(JANOS.isOutputSet(1));
        // Each relay change moves the I/O signature, so the two changes raise it by at least 2.
        assertTrue(JANOS.getIoSignature() >= signature + 2);
        // Mask 1 << 3 selects output 3 on port 0; it reads set at once and clear after the 100 ms
        // pulse, with 400 ms allowed.
        assertTrue(JANOS.setOutputPulsed(0, 1 << 3, 100));
        assertTrue(JANOS.isOutputSet(3));
        Thread.sleep(400);
        assertFalse(JANOS.isOutputSet(3));

        world("setInput", 2, true);
        assertTrue(JANOS.isInputSet(2) && (JANOS.getInputStates() & 4) != 0);
        // Inversion applies to reads, so the same high raw input now reads clear.
        JANOS.setInputConditioning(2, JANOS.INPUT_COND_INVERT);
        assertFalse(JANOS.isInputSet(2));
        JANOS.setInputConditioning(2, JANOS.INPUT_COND_NONE);
        world("setInput", 2, false);
        // Input 2 latched while it was high and stays latched after it drops, until
        // resetLatchedInput.
        assertTrue(JANOS.isLatching(2) && JANOS.isInputLatched(2));
        JANOS.resetLatchedInput(2);
        assertFalse(JANOS.isInputLatched(2));
        assertThrows(IOException.class, () -> JANOS.setOutputPulsed(9, 1, 10));
    }

    @Test
    void countersAndMeters() throws Exception {
        JANOS.resetInputCounter(4);
        // Two rise-and-fall cycles count 2, so the counter advances once per pulse.
        for (int i = 0; i < 2; i++) {
            world("setInput", 4, true);
            world("setInput", 4, false);
        }
        assertEquals(2, JANOS.getInputCounter(4));
        JANOS.setInputCounter(4, 10);
        JANOS.incInputCounter(4);
        assertEquals(11, JANOS.getInputCounter(4));
        JANOS.resetUsageMeter(5);
        JANOS.setOutputRelay(5, true);
        Thread.sleep(60);
        // The meter counts the milliseconds the output is on: at least 60 after 60 ms on, and
        // unchanged while it is off.
        assertTrue(JANOS.getUsageMeter(5) >= 60);
        JANOS.setOutputRelay(5, false);
        long meter = JANOS.getUsageMeter(5);
        Thread.sleep(20);
        assertEquals(meter, JANOS.getUsageMeter(5));
    }

    @Test
    void sensorPortModules() throws Exception {
        assertEquals(21.5, JANOS.getTemp(1));
        long[] devices = JANOS.getExternalDeviceList();
        assertEquals(0x28, JANOS.getDeviceType(devices[0]));
        assertArrayEquals(new long[] {devices[1]}, JANOS.getAlarmingDeviceList());
        assertArrayEquals(new int[] {330, 725}, JANOS.readAnalogInputs(devices[1]));
        JANOS.set10vOut(3, 5.5);
        JANOS.set420Out(3, 12.0);
        assertEquals(5.5, JANOS.get10vOut(3));
        assertEquals(12.0, JANOS.get420Out(3));
        JANOS.writeDeviceBlock(devices[2], new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, JANOS.readDeviceBlock(devices[2]));
        assertThrows(IOException.class, () -> JANOS.getTemp(9));
        assertThrows(IOException.class, () -> JANOS.readDeviceBlock(0x1234));
    }

    @Test
    void processes() throws Exception {
        int own = JANOS.getProcessID();
        assertTrue(JANOS.isProcessRunning(own));
        // execute starts Sleeper as a second process; its ID is whichever listed ID is not this
        // test's own.
        JANOS.execute(Sleeper.class.getName(), null, null, null, null, false);
        int[] ids = JANOS.getProcessIDs();
        int child = Arrays.stream(ids).filter(id -> id != own).findFirst().getAsInt();
        assertArrayEquals(ids, JANOS.getTaskTableIDs());
        assertEquals(Sleeper.class.getName(), JANOS.getProcessName(child));
        // Task table lines are the process ID, a space and the class name.
        assertTrue(Arrays.asList(JANOS.getTaskTable()).contains(child + " " + Sleeper.class.getName()));
        assertTrue(JANOS.isTaskRunning(child));
        JANOS.killProcess(child);
        assertFalse(JANOS.isProcessRunning(child));
        assertArrayEquals(new int[] {own}, JANOS.getProcessIDs());
    }

    @Test
    void registrationAndCommands() throws Exception {
        int handle = JANOS.registerProcess("pumpctl");
        assertEquals(1, JANOS.countRegistered("pumpctl"));
        assertArrayEquals(new int[] {JANOS.getProcessID()}, JANOS.getRegistered("pumpctl"));
        // The command is queued under the registered name and read once; a second read finds the
        // queue empty and returns null.
        world("sendCommand", "pumpctl", "start");
        assertEquals("start", JANOS.readCommand(handle));
        assertNull(JANOS.readCommand(handle));
    }

    @Test
    void statusLEDIsBusyDuringASequence() throws Exception {
        // The sequence must finish within 300 ms for the LED to read idle afterwards.
        JANOS.pulseStatusLED(50, 50, 2);
        assertTrue(JANOS.isbusyStatusLED());
        Thread.sleep(300);
        assertFalse(JANOS.isbusyStatusLED());
        JANOS.morseStatusLED("SOS", 10);
        assertTrue(JANOS.isbusyStatusLED());
    }
}
