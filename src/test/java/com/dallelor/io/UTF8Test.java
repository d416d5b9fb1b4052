/*
 * Tests ByteToCharUTF8 decoding and the length-prefixed output of CharToByteUTF8.write, decoding
 * each written buffer from offset 2, just past its two length bytes.
 */
package com.dallelor.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.DataOutputStream;
import java.io.UTFDataFormatException;

import org.junit.jupiter.api.Test;

class UTF8Test {
    private static String decode(byte[] b, int from) {
        char[] c = new char[b.length];
        return new String(c, 0, new ByteToCharUTF8().convert(b, from, b.length, c, 0, c.length));
    }

    @Test
    void decodesOneTwoAndThreeByteSequences() throws Exception {
        byte[] b = {'A', (byte) 0xC3, (byte) 0xA9, (byte) 0xE2, (byte) 0x82, (byte) 0xAC, (byte) 0xC3, 'B'};
        ByteToCharUTF8 conv = new ByteToCharUTF8();
        assertEquals("A\u00e9\u20ac\u00c3B", decode(b, 0));
        assertEquals(5, conv.getMaxCharCount(b, 0, b.length));
        byte[] bad = {0x35, (byte) 0xE2, (byte) 0x82, 0x6B, (byte) 0xF0, (byte) 0x9F};
        // Each byte of the broken sequences here becomes its own char, so six bytes give six
        // chars.
        assertEquals(6, decode(bad, 0).length());
        assertEquals(6, conv.getMaxCharCount(bad, 0, bad.length));
        assertEquals(0, conv.flush(new char[1], 0, 0));
        assertThrows(CharConversionException.class, () -> conv.flush(new char[1], 0, 1));
    }

    private static byte[] write(String s) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int n = CharToByteUTF8.write(s, new DataOutputStream(bytes));
        assertEquals(bytes.size(), n);
        return bytes.toByteArray();
    }

    @Test
    void writesTheLengthThenTheBytes() throws Exception {
        String s = "A\0\u00e9\u20ac";
        byte[] b = write(s);
        // The length prefix is 8: 'A' takes 1 byte, NUL takes 2 as in DataOutputStream's modified
        // UTF-8, é takes 2 and € takes 3.
        assertArrayEquals(new byte[] {0, 8}, new byte[] {b[0], b[1]});
        assertEquals(s, decode(b, 2));
    }

    @Test
    void nearTheLimitWritesInTwoPartsAndPastItThrows() throws Exception {
        // 21844 euro signs at 3 bytes each plus é at 2 make 65534 bytes, just under the 65535 a
        // two-byte length can hold; with the prefix the buffer is 65536 bytes, and one more é
        // passes the limit.
        String s = "\u20ac".repeat(21844) + "\u00e9";
        byte[] b = write(s);
        assertEquals(65534, ((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
        assertEquals(65536, b.length);
        assertEquals(s, decode(b, 2));
        assertThrows(UTFDataFormatException.class, () -> write(s + "\u00e9"));
    }
}
