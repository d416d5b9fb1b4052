/*
 * Checks Immutable's two stores. Static create calls register a typed array under a name, and the
 * typed getter and getArray then hand back that same array. One instance writes fields into a
 * named block, and a second instance, opened by name in its constructor, reads them back at the
 * same offsets until the block is removed.
 */
package com.dallelor.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Jobs 17 and 18: named arrays and named memory blocks. */
class ImmutableTest {
    @Test
    void namedArraysOfEachType() {
        // assertSame shows each getter returns the very array create returned, not a copy, so
        // writes through either reference are shared.
        assertSame(Immutable.createBooleanArray("b", 2), Immutable.getBooleanArray("b"));
        assertSame(Immutable.createCharArray("c", 2), Immutable.getCharArray("c"));
        assertSame(Immutable.createByteArray("y", 2), Immutable.getByteArray("y"));
        assertSame(Immutable.createShortArray("s", 2), Immutable.getShortArray("s"));
        assertSame(Immutable.createIntArray("i", 2), Immutable.getIntArray("i"));
        assertSame(Immutable.createLongArray("l", 2), Immutable.getLongArray("l"));
        assertSame(Immutable.createFloatArray("f", 2), Immutable.getFloatArray("f"));
        assertEquals(3, Immutable.createDoubleArray("d", 3).length);
        assertSame(Immutable.getDoubleArray("d"), Immutable.getArray("d"));
        assertNull(Immutable.getArray("unknown"));
    }

    @Test
    void namedBlocks() throws IOException {
        Immutable writer = new Immutable();
        writer.create("settings", 32);
        // The fields sit back to back without overlap: int at 0-3, long at 4-11, short at 12-13,
        // two bytes at 14-15 and one at 16, all inside the 32-byte block.
        writer.writeInt(0, 0x12345678);
        writer.writeLong(4, -2L);
        writer.writeShort(12, (short) 513);
        // Copies two bytes starting at index 1 of the source, so 8 and 7 land at offsets 14 and
        // 15.
        writer.writeBytes(14, new byte[] {9, 8, 7}, 1, 2);
        writer.write(16, 0xFF);

        Immutable reader = new Immutable("settings");
        assertEquals(0x12345678, reader.readInt(0));
        // The first byte of the stored int is 0x12, its high byte, so multi-byte values are laid
        // out big-endian.
        assertEquals(0x12, reader.readByte(0));
        assertEquals(-2L, reader.readLong(4));
        assertEquals(513, reader.readShort(12));
        byte[] b = new byte[2];
        reader.readBytes(14, b, 0, 2);
        assertArrayEquals(new byte[] {8, 7}, b);
        // write keeps the low byte of 0xFF, and read hands it back as the signed byte -1.
        assertEquals(-1, reader.read(16));
        assertEquals(32, reader.size());
        // An int at 30 would need bytes 30 to 33, past the last index 31.
        assertThrows(IndexOutOfBoundsException.class, () -> reader.readInt(30));
        // The constructor already opened the block, so a second open on the same instance fails.
        assertEquals("already open", assertThrows(IOException.class, () -> reader.open("settings")).getMessage());

        assertTrue(reader.exists("settings"));
        assertFalse(reader.exists("unknown"));
        Immutable.remove("settings");
        reader.close();
        assertThrows(IOException.class, () -> reader.open("settings"));
        assertFalse(reader.isOpen());
    }
}
