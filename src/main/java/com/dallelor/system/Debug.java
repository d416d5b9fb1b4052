package com.dallelor.system;

import java.io.PrintStream;

/**
 * This class provides methods for trace and debug
 */
public class Debug {
	/**
	 * This should never be called. Debug is noninstantiable.
	 */
	private Debug() {
	}

	/**
	 * Sets the opcode trace configuration from the given bit mask.
	 * 
	 * @param val The requested trace settings.
	 */
	public native static void setOpcodeTrace(int val);

	/**
	 * This dumps the content of a byte array in the standard output. Using stdout will
	 * cause an overhead and the application will be slowed down. This method is
	 * intended to be used for debugging purposes. The result is a standard hex
	 * dump display.
	 *
	 * @param array The byte array to read from.
	 * @throws NullPointerException If array is null.
	 */
	public static void dump(byte[] array) {
		dump(array, array.length, System.out);
	}

	/**
	 * This dumps the content of a byte array in the standard output. Using stdout will
	 * cause an overhead and the application will be slowed down. This method is
	 * intended to be used for debugging purposes. The result is a standard hex
	 * dump display.
	 *
	 * @param array The byte array to read from.
	 * @param len The number of bytes to dump.
	 */
	public static void dump(byte[] array, int len) {
		dump(array, len, System.out);
	}

	/**
	 * This dumps the content of a byte array to a PrintStream. Using stdout will
	 * cause an overhead and the application will be slowed down. This method is
	 * intended to be used for debugging purposes. The result is a standard hex
	 * dump display. Nothing is printed if array or out is null or len is negative.
	 *
	 * @param array The byte array to read from.
	 * @param len The number of bytes to dump.
	 * @param out Output stream
	 */
	public static void dump(byte[] array, int len, PrintStream out) {
		if (array == null || out == null || len < 0)
			return;

		// A len past the end of the array is clamped, so the whole array is dumped.
		if (len > array.length)
			len = array.length;

		int i, col;
		StringBuilder hexPart = new StringBuilder(80);
		StringBuilder asciiPart = new StringBuilder();

		// Each output line holds up to 16 bytes. Each byte takes 3 hex characters, so 16 bytes
		// fill 48; padding to 52 leaves a gap before the text column.
		for (i = col = 0; i < len;) {
			// A '-' instead of a space marks the boundary between byte 7 and byte 8.
			hexPart.append((col == 8) ? "-" : " ");
			hexPart.append(String.format("%02x", array[i] & 0xFF));

			if (col == 8)
				asciiPart.append(" ");
			// Bytes are signed, so values 128..255 are negative here and also print as '.'. Space
			// (32) prints as '.' too.
			asciiPart.append((array[i] <= 32 || array[i] >= 127) ? '.'
					: (char) array[i]);

			// A short final line is flushed as well. With len 0 nothing is printed.
			if (++col == 16 || i == len - 1) {
				out.printf("%-52s%s\r\n", hexPart.toString(),
						asciiPart.toString());
				hexPart.setLength(0);
				asciiPart.setLength(0);
				col = 0;
			}
			++i;
		}
	}
}
