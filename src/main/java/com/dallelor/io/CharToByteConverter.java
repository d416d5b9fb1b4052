package com.dallelor.io;

import java.io.CharConversionException;

/**
 * Converts chars into bytes of an encoding.
 */
public abstract class CharToByteConverter {

	/**
	 * Returns the most bytes the chars from offset to len can give.
	 */
	public abstract int getMaxByteCount(char[] c_array, int offset, int len);

	/**
	 * Converts chars into bytes; returns the bytes written.
	 */
	public abstract int convert(char[] c_array, int c_offset, int c_len, byte[] b_array, int b_offset, int b_len) throws CharConversionException;

	/**
	 * Writes out what is buffered; returns the bytes written.
	 */
	public abstract int flush(byte cArray[], int offset, int length) throws CharConversionException;

	/**
	 * Returns the name of the encoding.
	 */
	public abstract String getName();
}
