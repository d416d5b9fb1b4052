/*
 * Thin array helpers: copying goes straight to System.arraycopy, and the byte and int comparisons
 * share one check-bounds-then-scan pattern.
 */
package com.dallelor.system;

/**
 * This class provides array copy and compare helpers.
 */
public class ArrayUtils {

    /**
     * Copies length elements from src at srcPos to dst at dstPos; the ranges may overlap.
     */
    public static void arraycopy(Object src, int srcPos, Object dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    /**
     * Returns true when the len bytes of a from aOfs equal those of b from bOfs.
     */
    public static boolean arrayComp(byte[] a, int aOfs, byte[] b, int bOfs, int len) {
        // A range that runs past either array's end returns false instead of throwing; with len 0
        // the loop is skipped and the result is true.
        if (aOfs + len > a.length || bOfs + len > b.length)
            return false;
        for (int i = 0; i < len; i++)
            if (a[aOfs + i] != b[bOfs + i])
                return false;
        return true;
    }

    /**
     * Returns true when the len ints of a from aOfs equal those of b from bOfs.
     */
    public static boolean arrayComp(int[] a, int aOfs, int[] b, int bOfs, int len) {
        if (aOfs + len > a.length || bOfs + len > b.length)
            return false;
        for (int i = 0; i < len; i++)
            if (a[aOfs + i] != b[bOfs + i])
                return false;
        return true;
    }
}
