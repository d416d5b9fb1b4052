/*
 * Controller stand-in for com.dallelor.system.Immutable: named memory blocks (big-endian) and
 * named arrays, kept in memory.
 */
package standin;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Immutable {
    /** The element types of immNewArray, from type code 4 on. */
    private static final Class<?>[] TYPES = {boolean.class, char.class, float.class, double.class,
            byte.class, short.class, int.class, long.class};
    private static final Map<String, Object> arrays = new HashMap<>();
    private static final Map<String, Integer> handles = new HashMap<>();
    private static final Map<Integer, ByteBuffer> blocks = new HashMap<>();
    private static int lastHandle;

    public static synchronized Object immGetArray(byte[] name) {
        return arrays.get(new String(name));
    }

    public static synchronized Object immNewArray(byte[] name, int type, int size) {
        Object array = Array.newInstance(TYPES[type - 4], size);
        arrays.put(new String(name), array);
        return array;
    }

    public static synchronized int immGetHandle(byte[] name) throws IOException {
        Integer handle = handles.get(new String(name));
        if (handle == null)
            throw new IOException("no block named " + new String(name));
        return handle;
    }

    public static synchronized int immCreate(byte[] name, int size) {
        // Handles count up from 1 within this JVM run, and each block starts zeroed; nothing is
        // kept once the JVM exits.
        blocks.put(++lastHandle, ByteBuffer.allocate(size));
        handles.put(new String(name), lastHandle);
        return lastHandle;
    }

    public static synchronized void immRemove(byte[] name) {
        blocks.remove(handles.remove(new String(name)));
    }

    private static synchronized ByteBuffer block(int handle) {
        return blocks.get(handle);
    }

    /**
     * ByteBuffer checks the offsets, so a read or write past the block's size throws
     * IndexOutOfBoundsException, and an unknown handle gives a NullPointerException.
     */
    public static byte immGetByte(int handle, int ofs) {
        return block(handle).get(ofs);
    }

    public static short immGetShort(int handle, int ofs) {
        return block(handle).getShort(ofs);
    }

    public static int immGetInt(int handle, int ofs) {
        return block(handle).getInt(ofs);
    }

    public static long immGetLong(int handle, int ofs) {
        return block(handle).getLong(ofs);
    }

    public static void immGetBytes(int handle, int ofs, byte[] buffer, int bufofs, int size) {
        block(handle).get(ofs, buffer, bufofs, size);
    }

    public static void immPutByte(int handle, int ofs, int bfr) {
        block(handle).put(ofs, (byte) bfr);
    }

    public static void immPutShort(int handle, int ofs, int bfr) {
        block(handle).putShort(ofs, (short) bfr);
    }

    public static void immPutInt(int handle, int ofs, int bfr) {
        block(handle).putInt(ofs, bfr);
    }

    public static void immPutLong(int handle, int ofs, long bfr) {
        block(handle).putLong(ofs, bfr);
    }

    public static void immPutBytes(int handle, int ofs, byte[] buffer, int bufofs, int size) {
        block(handle).put(ofs, buffer, bufofs, size);
    }

    public static int immGetSize(int handle) {
        return block(handle).capacity();
    }
}
