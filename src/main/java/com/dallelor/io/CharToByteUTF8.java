/*
 * Encodes chars to bytes through two native routines, with static String wrappers that first copy
 * the whole string into a char array. getMaxByteCount and convert take their third argument as an
 * end index and pass end minus start to the natives as the length. write frames a string as a
 * two-byte big-endian byte count followed by the encoded bytes, the layout DataOutput.writeUTF
 * produces.
 */
package com.dallelor.io;

import java.io.CharConversionException;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class CharToByteUTF8 extends CharToByteConverter {

	native public static int convertCharToUTF8(char[] c_array, int c_offset, byte[] b_array, int b_offset, int len);
	native public static int getCharToUTF8Length(char[] c_array, int offset, int len);
	
	/**
	 * offset indexes the copied array, so it counts from the start of s.
	 */
	public static int convertStringToUTF8(String s, int offset, byte[] b_array, int b_offset, int len)
	{
		char[] c_array = s.toCharArray();
		return convertCharToUTF8(c_array, offset, b_array, b_offset, len);
	}

	public static int getStringToUTF8Length(String s, int offset, int len)
	{
		char[] c_array = s.toCharArray();
		return getCharToUTF8Length(c_array, offset, len);		
	}
	
	public int getMaxByteCount(char[] c_array, int offset, int len)
	{
		// An empty range returns 0 without calling the native.
		if (len - offset == 0) return 0;
		return getCharToUTF8Length(c_array, offset, len - offset);
	}
	
	public int convert(char[] c_array, int c_offset, int c_len, byte[] b_array, int b_offset, int b_len) throws CharConversionException
	{
		if (c_len - c_offset == 0) return 0;
		return convertCharToUTF8(c_array, c_offset, b_array, b_offset, c_len - c_offset);
	}
	
    public int flush(byte cArray[], int offset, int length) {
    	return 0;
    }

	public String getName() { return "UTF8"; }

	/**
	 * Returns the bytes written, the two header bytes included, e.g. 12 for a 10-byte encoding.
	 */
	static public int write(String str, DataOutput out) throws IOException {
		CharToByteUTF8 c2b = new CharToByteUTF8();
		char[] c_array = str.toCharArray();
		int max = c2b.getMaxByteCount(c_array, 0, c_array.length);

		if (max > 65535) {
			throw new UTFDataFormatException();
		}
		byte[] b_array = null;
		int c_len = c_array.length;
		int conv_total = 0;
		int c_offset = 0;
		int b_offset = 2;
		// Only counts from 65531 to 65535 take this path: the header and the first half of the
		// chars go in one write, and the rest in a second.
		if (max > 65530) {
			// write the first half separately, followed by the rest
			c_len = c_array.length >> 1;
			b_offset = 2;
			b_array = new byte[c2b.getMaxByteCount(c_array, 0, c_len) + 2];
			b_array[0] = (byte) (max >> 8);
			b_array[1] = (byte) max;
			c2b.convert(c_array, c_offset, c_len, b_array,
					b_offset, 0);
			out.write(b_array, 0, b_array.length);
			c_offset = c_len;
			conv_total += b_array.length;
			// Sized for the bytes still to come: with max 65534 and a first array of 30002 bytes,
			// 65534 - 30002 + 2 = 35534.
			b_array = new byte[max - b_array.length + 2];
			b_offset = 0;
		} else {
			b_array = new byte[max + 2];
			b_array[0] = (byte) (max >> 8);
			b_array[1] = (byte) max;
			b_offset = 2;
		}

		// Init Done

		c2b.convert(c_array, c_offset, c_array.length, b_array,
				b_offset, 0);
		out.write(b_array, 0, b_array.length);
		conv_total += b_array.length;
		return conv_total;
	}
}
