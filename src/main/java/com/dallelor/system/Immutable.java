package com.dallelor.system;

import java.io.IOException;

/**
 * This class provides access to named immutable memory blocks and arrays.
 */
public class Immutable {
	/**
	 * The handle-based natives below take whatever m_handle holds. The instance methods never
	 * check that a block is open.
	 */
	private static native Object immGetArray(byte[] name);

	private static native Object immNewArray(byte[] name, int type, int size);

	private static native int immGetHandle(byte[] name) throws IOException;

	private static native int immCreate(byte[] name, int size);

	private static native void immRemove(byte[] name);

	private static native byte immGetByte(int handle, int ofs);

	private static native short immGetShort(int handle, int ofs);

	private static native int immGetInt(int handle, int ofs);

	private static native long immGetLong(int handle, int ofs);

	private static native void immGetBytes(int handle, int ofs, byte[] buffer,
			int bufofs, int size);

	private static native void immPutByte(int handle, int ofs, int bfr);

	private static native void immPutShort(int handle, int ofs, int bfr);

	private static native void immPutInt(int handle, int ofs, int bfr);

	private static native void immPutLong(int handle, int ofs, long bfr);

	private static native void immPutBytes(int handle, int ofs, byte[] buffer,
			int bufofs, int size);

	private static native int immGetSize(int handle);

	/**
	 * Returns the named array.
	 * 
	 * @param name
	 *            of the expected array.
	 * @return the requested array.
	 */
	public static Object getArray(String name) {
		// The name is converted with the platform default charset. A null name throws
		// NullPointerException.
		return immGetArray(name.getBytes());
	}

	/**
	 * <b>Creates</b> a new named boolean array.
	 * 
	 * @param name
	 *            to identify the expected array.
	 * @param size
	 *            of the requested array
	 * @return The requested array.
	 * @see Immutable#getArray(String)
	 */
	public static boolean[] createBooleanArray(String name, int size) {
		// Each create method passes its own element type code: boolean 4, char 5, float 6, double
		// 7, byte 8, short 9, int 10, long 11. The code must agree with the cast or the cast
		// fails.
		return (boolean[]) immNewArray(name.getBytes(), 4, size);
	}

	/** @see Immutable#getArray(String) */
	public static boolean[] getBooleanArray(String name) {
		// A ClassCastException results if the named array has another element type.
		return (boolean[]) immGetArray(name.getBytes());
	}

	/**
	 * <b>Creates</b> a new named char array.
	 * 
	 * @param name
	 *            to identify the expected array.
	 * @param size
	 *            of the requested array
	 * @return The requested array.
	 * @see Immutable#getArray(String)
	 */
	public static char[] createCharArray(String name, int size) {
		return (char[]) immNewArray(name.getBytes(), 5, size);
	}

	/** @see Immutable#getArray(String) */
	public static char[] getCharArray(String name) {
		return (char[]) immGetArray(name.getBytes());
	}

	/**
	 * <b>Creates</b> a new named byte array.
	 * 
	 * @param name
	 *            to identify the expected array.
	 * @param size
	 *            of the requested array
	 * @return The requested array.
	 * @see Immutable#getArray(String)
	 */
	public static byte[] createByteArray(String name, int size) {
		return (byte[]) immNewArray(name.getBytes(), 8, size);
	}

	/** @see Immutable#getArray(String) */
	public static byte[] getByteArray(String name) {
		return (byte[]) immGetArray(name.getBytes());
	}

	/**
	 * <b>Creates</b> a new named short array.
	 * 
	 * @param name
	 *            to identify the expected array.
	 * @param size
	 *            of the requested array
	 * @return The requested array.
	 * @see Immutable#getArray(String)
	 */
	public static short[] createShortArray(String name, int size) {
		return (short[]) immNewArray(name.getBytes(), 9, size);
	}

	/** @see Immutable#getArray(String) */
	public static short[] getShortArray(String name) {
		return (short[]) immGetArray(name.getBytes());
	}

	/**
	 * <b>Creates</b> a new named int array.
	 * 
	 * @param name
	 *            to identify the expected array.
	 * @param size
	 *            of the requested array
	 * @return The requested array.
	 * @see Immutable#getArray(String)
	 */
	public static int[] createIntArray(String name, int size) {
		return (int[]) immNewArray(name.getBytes(), 10, size);
	}

	/** @see Immutable#getArray(String) */
	public static int[] getIntArray(String name) {
		return (int[]) immGetArray(name.getBytes());
	}

	/**
	 * <b>Creates</b> a new named long array.
	 * 
	 * @param name
	 *            to identify the expected array.
	 * @param size
	 *            of the requested array
	 * @return The requested array.
	 * @see Immutable#getArray(String)
	 */
	public static long[] createLongArray(String name, int size) {
		return (long[]) immNewArray(name.getBytes(), 11, size);
	}

	/** @see Immutable#getArray(String) */
	public static long[] getLongArray(String name) {
		return (long[]) immGetArray(name.getBytes());
	}

	/**
	 * <b>Creates</b> a new named float array.
	 * 
	 * @param name
	 *            to identify the expected array.
	 * @param size
	 *            of the requested array
	 * @return The requested array.
	 * @see Immutable#getArray(String)
	 */
	public static float[] createFloatArray(String name, int size) {
		return (float[]) immNewArray(name.getBytes(), 6, size);
	}

	/** @see Immutable#getArray(String) */
	public static float[] getFloatArray(String name) {
		return (float[]) immGetArray(name.getBytes());
	}

	/**
	 * <b>Creates</b> a new named double array.
	 * 
	 * @param name
	 *            to identify the expected array.
	 * @param size
	 *            of the requested array
	 * @return The requested array.
	 * @see Immutable#getArray(String)
	 */
	public static double[] createDoubleArray(String name, int size) {
		return (double[]) immNewArray(name.getBytes(), 7, size);
	}

	/** @see Immutable#getArray(String) */
	public static double[] getDoubleArray(String name) {
		return (double[]) immGetArray(name.getBytes());
	}

	/* end of statics */

	private int m_handle = 0;
	/**
	 * A handle of 0 means not open. open and create refuse a nonzero handle; close resets it.
	 */
	private String m_ident = null;

	private static final String NOT_OPEN = "not open";
	private static final String ALREADY_OPEN = "already open";
	private static final String OUT_OF_BOUNDS = "out of bounds";

	public Immutable() {
	}

	/**
	 * Throws the IOException from the handle lookup when no block has this name.
	 */
	public Immutable(String name) throws IOException {
		m_handle = immGetHandle(name.getBytes());
		m_ident = name;
	}

	/**
	 * Only probes by name. This object's open state is left unchanged.
	 */
	public synchronized boolean exists(String s) {
		try {
			immGetHandle(s.getBytes());
			return true;
		} catch (IOException ex) {
			/* ignore */
		}
		return false;
	}

	/**
	 * Throws "already open" unless close was called first. On failure the object stays closed.
	 */
	public synchronized void open(String name) throws IOException {
		if (m_handle != 0)
			throw new IOException(ALREADY_OPEN);
		m_handle = immGetHandle(name.getBytes());
		m_ident = name;
	}

	/**
	 * Only forgets the handle. The named block stays until remove is called.
	 */
	public synchronized void close() {
		m_handle = 0;
		m_ident = null;
	}

	public synchronized boolean isOpen() {
		return (m_handle != 0);
	}

	public synchronized void create(String name, int size) throws IOException {
		if (m_handle != 0)
			throw new IOException(ALREADY_OPEN);
		m_handle = immCreate(name.getBytes(), size);
		m_ident = name;
	}

	/**
	 * Works by name and ignores any instance that has the block open.
	 */
	public static void remove(String s) {
		immRemove(s.getBytes());
	}

	public synchronized void writeBytes(int ofs, byte[] buffer, int bufofs,
			int size) {
		// Callers must open or create first. The handle is passed even when it is 0.
		immPutBytes(m_handle, ofs, buffer, bufofs, size);
	}

	/**
	 * The byte is sign-extended, so a stored 0xFF reads as -1, not 255.
	 */
	public synchronized int read(int ofs) {
		return immGetByte(m_handle, ofs);
	}

	public synchronized byte readByte(int ofs) {
		return immGetByte(m_handle, ofs);
	}

	public synchronized short readShort(int ofs) {
		return immGetShort(m_handle, ofs);
	}

	public synchronized int readInt(int ofs) {
		return immGetInt(m_handle, ofs);
	}

	public synchronized long readLong(int ofs) {
		return immGetLong(m_handle, ofs);
	}

	public synchronized void readBytes(int ofs, byte[] buffer, int bufofs,
			int size) {
		immGetBytes(m_handle, ofs, buffer, bufofs, size);
	}

	/**
	 * Uses the same native as writeByte. The int is passed through unmasked.
	 */
	public synchronized void write(int ofs, int bfr) {
		immPutByte(m_handle, ofs, bfr);
	}

	public synchronized void writeByte(int ofs, byte bfr) {
		immPutByte(m_handle, ofs, bfr);
	}

	public synchronized void writeShort(int ofs, short bfr) {
		immPutShort(m_handle, ofs, bfr);
	}

	public synchronized void writeInt(int ofs, int bfr) {
		immPutInt(m_handle, ofs, bfr);
	}

	public synchronized void writeLong(int ofs, long bfr) {
		immPutLong(m_handle, ofs, bfr);
	}

	public synchronized int size() {
		return immGetSize(m_handle);
	}
}
