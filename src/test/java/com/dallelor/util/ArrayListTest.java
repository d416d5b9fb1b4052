/*
 * Checks ArrayList extras beyond the JDK contract: capacity reporting and growth, set and fill
 * past the end, setSize, lastindexOf with a start index, clone storage and clamped array ranges.
 * join renders a list as its elements, each followed by a comma.
 */
package com.dallelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Job 28: the library's own ArrayList. */
class ArrayListTest {
    static String join(ArrayList<?> list) {
        StringBuilder b = new StringBuilder();
        for (Object o : list)
            b.append(o).append(',');
        return b.toString();
    }

    @Test
    void addSetFillRemoveAndSearch() {
        ArrayList<String> l = new ArrayList<>();
        // An empty list starts with no storage; the first add allocates 16 slots.
        assertEquals(0, l.capacity());
        assertTrue(l.isEmpty());
        l.add("a");
        assertFalse(l.isEmpty());
        l.add("b");
        l.add("c");
        assertEquals(16, l.capacity());
        l.add(1, "x");
        // Size is 4 here, and inserting at index 4, the end, is refused.
        assertThrows(IndexOutOfBoundsException.class, () -> l.add(4, "y"));
        // Setting index 6 on a list of four grows it to seven with nulls in between and returns
        // null as the old value.
        assertNull(l.set(6, "z"));
        // Fills two slots from index 8 and pads index 7 with null, so the size becomes 10.
        l.fill(8, 2, "f");
        assertEquals("a,x,b,c,null,null,z,null,f,f,", join(l));
        assertEquals("x", l.remove(1));
        assertTrue(l.remove("b"));
        assertFalse(l.remove("q"));
        assertEquals("a,c,null,null,z,null,f,f,", join(l));
        assertEquals(2, l.indexOf(null));
        assertEquals(3, l.indexOf(null, 3));
        assertEquals(6, l.indexOf("f"));
        assertEquals(5, l.lastIndexOf(null));
        // Searches backward from index 4, so the null at 3 is found before the one at 5. A start
        // of 100, past the end, still finds the last f at 7.
        assertEquals(3, l.lastindexOf(null, 4));
        assertEquals(7, l.lastindexOf("f", 100));
        assertTrue(l.contains("z"));
        assertFalse(l.contains("x"));
        assertThrows(IndexOutOfBoundsException.class, () -> l.get(8));
    }

    @Test
    void capacityAndSize() {
        ArrayList<String> l = new ArrayList<>(new String[] {"a", "b", "c"});
        // Growth takes the larger of the request and the capacity plus 16. From 3, 19 is too
        // small, so 40 is used; from 40, a request of 41 gives 56; after trimming to 3, one add
        // gives 19.
        l.ensureCapacity(40);
        assertEquals(40, l.capacity());
        l.ensureCapacity(41);
        assertEquals(56, l.capacity());
        l.trimToSize();
        assertEquals(3, l.capacity());
        l.add("d");
        assertEquals(19, l.capacity());
        // The clone has its own storage, sized to its four elements and untouched by later setSize
        // calls on the original.
        ArrayList<String> copy = (ArrayList<String>) l.clone();
        l.setSize(6);
        assertEquals("a,b,c,d,null,null,", join(l));
        l.setSize(2);
        assertEquals("a,b,", join(l));
        // setSize(0) drops the storage as well as the elements.
        l.setSize(0);
        assertEquals(0, l.capacity());
        assertEquals("a,b,c,d,", join(copy));
        assertEquals(4, copy.capacity());
    }

    @Test
    void arrayRangeIsClamped() {
        Object[] a = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // A range running past the end is cut at the end, giving only 8 and 9. A negative offset
        // moves to 0 while keeping the length 2.
        assertEquals("8,9,", join(new ArrayList<Object>(a, 8, 5)));
        assertEquals("0,1,", join(new ArrayList<Object>(a, -3, 2)));
        assertThrows(IllegalArgumentException.class, () -> new ArrayList<Object>(-1));
    }
}
