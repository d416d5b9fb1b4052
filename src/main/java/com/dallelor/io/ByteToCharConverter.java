package com.dallelor.io;

import java.io.CharConversionException;

/**
 * Converts bytes of an encoding into chars.
 */
public abstract class ByteToCharConverter {

	/**
	 * Returns the most chars the bytes from offset to end can give.
	 */
	public abstract int getMaxCharCount(byte[] b, int offset, int end);

	/**
	 * Converts bytes into chars; returns the chars written.
	 */
	public abstract int convert(byte[] b_array, int b_offset, int b_end, char[] c_array, int c_offset, int c_end) throws CharConversionException;

	/**
	 * Writes out what is buffered; returns the chars written.
	 */
	public abstract int flush(char cArray[], int offset, int length) throws CharConversionException;

	/**
	 * Returns the name of the encoding.
	 */
	public abstract String getName();
}
