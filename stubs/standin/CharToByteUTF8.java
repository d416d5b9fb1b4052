/*
 * Controller stand-in for the natives of com.dallelor.io.CharToByteUTF8: UTF-8 with 1 to 3 bytes
 * a char, as ByteToCharUTF8 decodes it (0 takes two bytes, a surrogate is encoded on its own).
 */
package standin;

public class CharToByteUTF8 {
    public static int getCharToUTF8Length(char[] c_array, int offset, int len) {
        int n = 0;
        for (int i = offset; i < offset + len; i++) {
            char c = c_array[i];
            n += (c >= 1 && c <= 0x7F) ? 1 : (c <= 0x7FF) ? 2 : 3;
        }
        return n;
    }

    public static int convertCharToUTF8(char[] c_array, int c_offset, byte[] b_array, int b_offset, int len) {
        int j = b_offset;
        for (int i = c_offset; i < c_offset + len; i++) {
            char c = c_array[i];
            if (c >= 1 && c <= 0x7F) {
                b_array[j++] = (byte) c;
            } else if (c <= 0x7FF) {
                b_array[j++] = (byte) (0xC0 | (c >> 6));
                b_array[j++] = (byte) (0x80 | (c & 0x3F));
            } else {
                b_array[j++] = (byte) (0xE0 | (c >> 12));
                b_array[j++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                b_array[j++] = (byte) (0x80 | (c & 0x3F));
            }
        }
        return j - b_offset;
    }
}
