package com.dallelor.io;

import java.io.CharConversionException;

/**
 * Decodes UTF-8 bytes into chars and reports how many chars a byte range can produce.
 */
public class ByteToCharUTF8 extends ByteToCharConverter {

	/**
	 * Counts the chars that convert writes: one per byte, but a 2 or 3 byte lead whose 10xxxxxx
	 * continuation bytes all fit within end makes one char with them.
	 */
	public int getMaxCharCount(byte[] b, int offset, int end)
	{
		int count = 0;
		for (int i = offset; i < end; i++)
		{
			count++;
			if ((b[i] & 0xE0) == 0xC0)
			{
				if (i + 2 <= end && (b[i + 1] & 0xC0) == 0x80) i++;
			}
			else if ((b[i] & 0xF0) == 0xE0)
			{
				if (i + 3 <= end && (b[i + 1] & 0xC0) == 0x80 && (b[i + 2] & 0xC0) == 0x80) i += 2;
			}
		}
	    return count;
	}
	
	/**
	 * Decodes 1 to 3 byte sequences; a byte that doesn't start a complete sequence with 10xxxxxx
	 * continuation bytes is stored as a single char of its value, 0 to 255. Stops at either array's end and returns chars
	 * written.
	 */
	public int convert(byte[] b_array, int b_offset, int b_end, char[] c_array, int c_offset, int c_end)
	{
		int count = 0;
		int i, j, k, c;
		for (i = b_offset, j = c_offset; i < b_end && j < c_end ; i++, j++)
		{
			c_array[j] = (char)(b_array[i] & 0xFF);
			count ++;
			k = 0;
			c = 0;
			if ( (b_array[i] & 0xE0) == 0xC0)
			{
				c = 2;
			}
			else if ( (b_array[i] & 0xF0) == 0xE0)
				{
				c = 3;
			}
			
			if (c > 0 && i + c <= b_end)
			{
				for (k = 1; k < c; k++)
				{
					if ((b_array[i + k] & 0xC0) != 0x80) break;
				}
				if (k == c)
				{
					if (c == 2)
					{
						// Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
						c_array[j] = (char)( ((b_array[i++] & 0x1F) << 6) |
									         ( b_array[i  ] & 0x3F) );
					}
					else if (c == 3)
					{
						c_array[j] = (char)( ((b_array[i++] & 0x0F) << 12) |
						                     ( (b_array[i++] & 0x3F) <<  6) |
						                     ( (b_array[i  ] & 0x3F)      ) );
					}
				}
			}
		}
		return count;
	}


    /**
     * Nothing is buffered between calls, so only an empty flush succeeds.
     */
    public int flush(char cArray[], int offset, int length) throws CharConversionException {
        if (length == 0)
            return 0;
        throw new CharConversionException("UTF8 Cannot convert more data");
    }

	public String getName() { return "UTF8"; }
}
