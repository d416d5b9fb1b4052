/*
 * Checks Debug.dump's hex layout and that setOpcodeTrace writes through to the opcodeTrace field
 * of standin.Debug, read by reflection.
 */
package com.dallelor.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DebugTest {
    private static String dump(byte[] array, int len) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Debug.dump(array, len, new PrintStream(bytes, true));
        return bytes.toString();
    }

    @Test
    void dumpsSixteenBytesALineWithTheirText() {
        byte[] a = "0123456789abcdef\0\u007f\u00ffz".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        // Each row is padded to 52 columns before its text. A dash splits the hex and a space
        // splits the text at eight bytes, and 00, 7f and ff show as dots.
        assertEquals(String.format("%-52s%s\r\n%-52s%s\r\n",
                " 30 31 32 33 34 35 36 37-38 39 61 62 63 64 65 66", "01234567 89abcdef",
                " 00 7f ff 7a", "...z"), dump(a, a.length));
        // A null array or a negative length prints nothing.
        assertEquals("", dump(null, 4));
        assertEquals("", dump(a, -1));
    }

    @Test
    void opcodeTraceSettingIsKept() throws Exception {
        Debug.setOpcodeTrace(5);
        assertEquals(5, Class.forName("standin.Debug").getField("opcodeTrace").get(null));
    }
}
