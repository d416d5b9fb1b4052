/*
 * A single straight-line main: the chosen text flows into the registry write, the syslog line and
 * the checksum, so all three describe the same input; with no try/catch, any exception from a
 * JANOS call ends the program before the later steps.
 */
import com.dallelor.system.JANOS;

import java.util.Date;

/**
 * A small application of the library: it prints the controller's version and serial number,
 * writes a registry key and reads it back, writes a syslog line, prints the CRC32 of its first
 * argument (or of "123456789") and the current date.
 */
public class ControllerInfo {
    public static void main(String[] args) {
        System.out.println("Version: " + JANOS.getVersion());
        System.out.println("Serial number: " + JANOS.getSerialNumber());

        String text = args.length > 0 ? args[0] : "123456789";
        JANOS.setRegistryString("AppData/ControllerInfo/LastText", text);
        System.out.println("Registry AppData/ControllerInfo/LastText: "
                + JANOS.getRegistryString("AppData/ControllerInfo/LastText", "(none)"));

        JANOS.syslog("ControllerInfo ran with \"" + text + "\"");
        System.out.println("Logged to syslog");

        // getBytes uses the platform default charset, so the CRC of non-ASCII text depends on that
        // charset.
        byte[] bytes = text.getBytes();
        // Integer.toHexString drops leading zeros and shows a negative result as its unsigned
        // 32-bit pattern.
        System.out.println("CRC32 of \"" + text + "\": "
                + Integer.toHexString(JANOS.CRC32(bytes, 0, bytes.length, 0)));
        System.out.println("Date: " + new Date());
    }
}
