/*
 * Exercises the static JANOS facade: system facts compared with the host JVM, environment values,
 * syslog and log files, mail, registry keys and checksums. Side effects are checked by reading
 * files under the folder named by the device.root system property. The per-run tag keeps messages,
 * file names and registry paths unique, so leftovers from earlier runs cannot satisfy an
 * assertion.
 */
package com.dallelor.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3, 4, 8 and 10 through JANOS, on the controller stand-in. */
class JANOSTest {
    static final String RUN = Long.toString(System.nanoTime());

    /**
     * A missing file reads as the empty string, so a contains check fails as an assertion instead
     * of throwing.
     */
    static String device(String name) throws Exception {
        Path p = Path.of(System.getProperty("device.root"), name);
        return Files.exists(p) ? Files.readString(p) : "";
    }

    @Test
    void systemFacts() {
        // Joins the version numbers with dots, e.g. {1, 2, 3} becomes "1.2.3", which must appear
        // inside the version text.
        String numbers = IntStream.of(JANOS.getVersionNum()).mapToObj(Integer::toString).collect(Collectors.joining("."));
        assertTrue(JANOS.getVersion().contains(numbers), numbers);
        assertEquals(TimeZone.getDefault().getID(), JANOS.getTimeZone());
        assertTrue(JANOS.getFreeRAM() > 0 && JANOS.getFreeRAM() <= JANOS.getTotalRAM());
        assertTrue(JANOS.getFreeFlash() > 0 && JANOS.uptimeMillis() >= 0);
        assertEquals(-128, JANOS.getCurrentUID());
    }

    @Test
    void environment() {
        JANOS.setInCurrentEnvironment("APP", "one");
        // A value holding '=' must come back whole, not cut at the '='.
        JANOS.setInCurrentEnvironment("EXPR", "a=b");
        assertEquals("a=b", JANOS.getFromCurrentEnvironment("EXPR"));
        Hashtable env = JANOS.getCurrentEnvironment();
        assertEquals("one", env.get("APP"));
        // Takes whichever variable of this process's environment comes first; next() throws if the
        // environment is empty.
        Map.Entry<String, String> own = System.getenv().entrySet().iterator().next();
        assertEquals(own.getValue(), JANOS.getSystemEnvironment().get(own.getKey()));
    }

    @Test
    void syslogReachesItsSinksAndLogfileAppends() throws Exception {
        JANOS.syslog("both " + RUN);
        // The extra arguments send this message only to the boot log, prefixed with the level. The
        // plain call above goes to the local and remote logs but not the boot log, as the next
        // assertions check.
        JANOS.syslog("boot " + RUN, JANOS.SYSLOG_ERROR, JANOS.BOOT_SYSLOG);
        assertTrue(device("local.log").contains("both " + RUN) && device("remote.log").contains("both " + RUN));
        assertTrue(device("boot.log").contains(JANOS.SYSLOG_ERROR + " boot " + RUN));
        assertFalse(device("local.log").contains("boot " + RUN) || device("boot.log").contains("both " + RUN));
        // Each call appends its text and a newline to the same file rather than replacing it.
        JANOS.logfile("app" + RUN + ".log", "one");
        JANOS.logfile("app" + RUN + ".log", "two");
        assertEquals("one\ntwo\n", device("app" + RUN + ".log"));
    }

    @Test
    void mailLandsInTheOutbox() throws Exception {
        JANOS.sendMail("ops@example.com", "Alarm " + RUN, "Tank low");
        try (var files = Files.list(Path.of(System.getProperty("device.root"), "outbox"))) {
            // An unreadable file counts as empty, so it cannot abort the search through the
            // outbox.
            assertTrue(files.map(f -> { try { return Files.readString(f); } catch (Exception e) { return ""; } })
                    .anyMatch(m -> m.equals("To: ops@example.com\nSubject: Alarm " + RUN + "\n\nTank low")));
        }
    }

    @Test
    void registry() {
        String base = "AppData/Test" + RUN;
        long before = System.currentTimeMillis();
        // Bad=x is stored even though it parses as no number or boolean. This lets the typed
        // getters below show that they return the caller's default for an unparsable value,
        // including true for the boolean.
        assertTrue(JANOS.setRegistryKey(base, new String[] {"Count=42", "Ratio=2.5", "On=true", "Bad=x"}));
        assertTrue(JANOS.setRegistryString(base + "/Sub/Name", "pump"));
        assertEquals(42, JANOS.getRegistryInt(base + "/Count", 0));
        assertEquals(2.5, JANOS.getRegistryDouble(base + "/Ratio", 0));
        assertTrue(JANOS.getRegistryBoolean(base + "/On", false));
        assertEquals("pump", JANOS.getRegistryString(base + "/Sub/Name", null));
        assertEquals(7, JANOS.getRegistryInt(base + "/Bad", 7));
        assertEquals(1.5, JANOS.getRegistryDouble(base + "/Bad", 1.5));
        assertTrue(JANOS.getRegistryBoolean(base + "/Bad", true));
        assertEquals("none", JANOS.getRegistryString(base + "/Missing", "none"));
        // Key names come back sorted and include the subkey Sub, while the list holds only the
        // name=value entries of this key.
        assertArrayEquals(new String[] {"Bad", "Count", "On", "Ratio", "Sub"}, JANOS.getRegistryKey(base));
        assertArrayEquals(new String[] {"Bad=x", "Count=42", "On=true", "Ratio=2.5"}, JANOS.getRegistryList(base));
        assertTrue(JANOS.getRegistryLastModified(base + "/Count") >= before);
        // Overwrites the value set through setRegistryKey, so the integer getter then sees 43.
        JANOS.setSystemKey(base + "/Count", "43");
        assertEquals(43, JANOS.getRegistryInt(base + "/Count", 0));
    }

    @Test
    void checksumsGiveTheirCheckValues() {
        // Offset 1 and length 9 skip the leading x, so each checksum covers "123456789", the usual
        // check input. 0xCBF43926 and 0x091E01DE are the well-known CRC-32 and Adler-32 results
        // for it.
        byte[] b = "x123456789".getBytes();
        assertEquals(0xA1, JANOS.CRC8(b, 1, 9, 0));
        assertEquals(0xBB3D, JANOS.CRC16(b, 1, 9, 0));
        assertEquals(0xCBF43926, JANOS.CRC32(b, 1, 9, 0));
        assertEquals(0x091E01DE, JANOS.ADLER32(b, 1, 9, 1));
        // Feeding the CRC of the first four bytes in as the start value for the last five gives
        // the whole-string result, so the last argument carries a running checksum.
        assertEquals(0xCBF43926, JANOS.CRC32(b, 5, 5, JANOS.CRC32(b, 1, 4, 0)));
    }
}
