package java.util;

import com.dallelor.system.ArrayUtils;

/**
 * <p>
 * The <code>ArrayList</code> class stores elements in ascending sequence
 * (like a one dimensional array). An <code>ArrayList</code> is capable of
 * growing as necessary.
 * </p>
 * <p>
 * The growth pattern is to add 16 elements when the internal storage is full.
 * </p>
 *
 * Each element of an <code>ArrayList</code> has a given <code>position</code>
 * within the internal storage area. Elements which are added with the
 * <code>add (Object)</code> method are appended to the end of the internal
 * storage area. Elements may also be inserted into an <code>ArrayList</code>
 * using the <code>add(index,Object)</code> method. In that case elements will
 * be pushed down to create the new position.
 *
 * Elements may be removed from an <code>ArrayList</code> by the
 * <code>remove (Object)</code> and <code>remove(index)</code> methods.
 *
 * To enumerate the elements in an <code>ArrayList</code>, use the <code>iterator</code>
 * method.
 */
public class ArrayList<E> implements Iterable<E>, Cloneable {

    /**
     * Constant to represent no data
     */
    private final static Object[] NODATA=new Object[0];

    /**
     * The number of elements by which the internal storage grows if it is full.
     */
    private static final int CAPACITY_INCREMENT = 16;

    /**
     * The array buffer into which the elements of the <code>ArrayList</code> are stored.
     */
    private Object[] data;

    /**
     * The size of the <code>ArrayList</code> (number of elements it contains).
     */
    private int size;

    /**
     * Constructs a new, empty <code>ArrayList</code> without any internal
     * storage allocated.
     */
    public ArrayList()
    {
        size=0;
        data=NODATA;
    }

    /**
     * Constructs a new <code>ArrayList</code> with the given capacity.
     *
     * @param initialCapacity the initial capacity of the <code>ArrayList</code>
     * @throws IllegalArgumentException when <code>initialCapacity</code> is
     *                                  negative
     */
    public ArrayList(int initialCapacity) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("illegal capacity");

        size = 0;
        data = new Object[initialCapacity];
    }

    /**
     * Constructs a new <code>ArrayList</code> that contains the elements of the
     * specified array. The new <code>ArrayList</code> will have a size equal to
     * the size of the given array.
     *
     * @param array an array containing the objects for the new
     *              <code>ArrayList</code>
     */
    public ArrayList(Object[] array) {
        size = array.length;
        data = new Object[size];
        ArrayUtils.arraycopy( array,0, data, 0, size);
    }

    /**
     * Constructs a new <code>ArrayList</code> that contains the elements of the
     * specified array range.
     *
     * @param array an array containing the objects for the new
     *              <code>ArrayList</code>
     * @param offset first element of array to be used
     * @param size number of elements of the array to be used
     */
    public ArrayList(Object[] array,int offset,int size)
    {
        // offset is clamped to [0, array.length], and size is cut so offset+size never passes the
        // array end. For example, length 10, offset 8, size 5 gives 2 elements. A negative size
        // still reaches new Object[] and throws.
        if (offset<0)
            offset=0;
        else if (offset>=array.length)
            offset=array.length;
        if (offset+size>array.length)
            size=array.length-offset;
        this.size=size;
        data=new Object[this.size];
        ArrayUtils.arraycopy( array,offset, data, 0, this.size);
    }        

    public synchronized Object clone()
    {
        // The copy's capacity equals size, not the source capacity.
        return new ArrayList<E>(data,0,size);
    }

    /**
     * Returns the current number of elements in the <code>ArrayList</code>
     *
     * @return the number of elements in the <code>ArrayList</code>
     */
    public int size() {
        return size;
    }

    /**
     * Returns <code>true</code> when the number of elements in the
     * <code>ArrayList</code> equals zero, and <code>false</code> otherwise.
     *
     * @return <code>true</code> when the number of elements in the
     *         <code>ArrayList</code> equals zero, otherwise <code>false</code>
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Removes all of the elements from the <code>ArrayList></code>. The
     * <code>ArrayList</code> will be empty after this call returns.
     */
    public void clear() {
        // References are nulled so they can be collected; capacity is kept for reuse.
        for (int i = 0; i < size; i++) {
            data[i] = null;
        }
        size = 0;
    }

    /**
     * Convert the <code>ArrayList</code> to an array of <code>Object</code>s.
     *
     * @return an array containing the objects in the <code>ArrayList</code>
     */
    public Object[] toArray() {
        Object[] result = new Object[size];
        ArrayUtils.arraycopy( data, 0, result, 0, size);
        return result;
    }

    /**
     * Returns the element stored at the given position.
     *
     * @param index the position of the element in the array which should be
     *              retrieved
     * @return the element at the given position
     * @exception IndexOutOfBoundsException when <code>index</code> is negative
     *                                      or lies beyond the current size of
     *                                      the <code>ArrayList</code>
     */
    public E get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }

        return (E)data[index];
    }

    /**
     * Sets <code>n</code> elements starting at <code>index</code> to
     * <code>obj</code>, growing the <code>ArrayList</code> when needed.
     *
     * @param index the index of the first element to be set
     * @param n the number of elements to be set
     * @param obj the new element
     * @exception IndexOutOfBoundsException when <code>index</code> is negative
     */
    public void fill(int index,int n, E obj) {
        if (index < 0)
            throw new IndexOutOfBoundsException();
        // Slots from size up to index are left null when index lies beyond size.
        ensureCapacity(index+n);
        for (int k=index;k<index+n;k++)
            data[k]=obj;
        if (size<index+n)
            size=index+n;
    }

    /**
     * Sets the the element at <code>index</code> to <code>object</code>.
     * The <code>ArrayList</code> grows when <code>index</code> is equal to or
     * greater than its size.
     *
     * @param index the index of the element which is about to be replaced
     * @param obj the new element
     * @return the element previously stored at <code>index</code>
     * @exception IndexOutOfBoundsException when <code>index</code> is negative
     * @see #size
     */
    public E set(int index, E obj) {
        if (index < 0)
            throw new IndexOutOfBoundsException();

        // Grow the ArrayList when index lies at or beyond its size
        if (index >= size) {
            // Growing through set leaves any slots between the old size and index as null.
            ensureCapacity(index + 1);
            size = index + 1;
        }

        Object 
            old = data[index];
        data[index] = obj;

        return (E)old;
    }

    /**
     * Appends <code>object</code> to the <code>ArrayList</code>.
     *
     * @param object the element which will be appended to the
     *               <code>ArrayList</code>
     * @return true
     */
    public boolean add(E object) {
        ensureCapacity(size+1);
        data[size++]=object;
        return true;
    }

    /**
     * Inserts <code>object</code> into the the <code>ArrayList</code> at the
     * given <code>index</code>. All existing elements with an index bigger
     * greater or equal to <code>index</code> move up one position.
     *
     * @param index the position at which the element will be inserted
     * @param object the object which will be added
     * @exception IndexOutOfBoundsException when <code>index</code> is negative
     *                                      or not below the current size of
     *                                      the <code>ArrayList</code>
     * @see #size
     */
    public void add(int index, E object) {
        // Inserting at index == size throws, so add(E) is the only way to append.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }

        ensureCapacity(size+1);
        //Allocate space and copy the existing elements
        ArrayUtils.arraycopy( data, index,data, index + 1, size - index);

        data[index] = object;
        size++;
    }

    /**
     * Removes the element at position <code>index</code> from the
     * <code>ArrayList</code>
     *
     * @param index the position of the element which should be removed
     * @return the object which was removed from the <code>ArrayList</code>
     * @exception IndexOutOfBoundsException when <code>index</code> is negative
     *                                      or lies beyond the current size of
     *                                      the <code>ArrayList</code>
     * @see #size
     */
    public E remove(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException();

        Object 
            removed = data[index];

        //Shift elements
        int 
            shift = size - index - 1;
        if (shift > 0) 
            ArrayUtils.arraycopy( data, index + 1, data, index, shift);

        //Clean the last entry and update size
        data[--size] = null;
        return (E)removed;
    }

    /**
     * Removes the first element that matches <code>object</code> from the
     * <code>ArrayList</code>
     *
     * @param object the object which should be removed from the
     *               <code>ArrayList</code>
     * @return true if the object was found in the <code>ArrayList</code>,
     *         otherwise <code>false</code>
     */
    public boolean remove(Object object) {
        int 
            index = indexOf(object, 0);

        if (index == -1) {
            return false;
        }

        remove(index);
        return true;
    }

    /**
     * Return the size of the underlying data buffer.
     *
     * @return the size of the internal data buffer
     */
    public int capacity() {
        return data.length;
    }

    /**
     * Increase the size of the <code>ArrayList</code> to guarantee that it can
     * hold <code>minCapacity</code> elements.
     *
     * @param minCapacity the minimum number of elements the
     *                    <code>ArrayList</code> should be able to hold
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity <= data.length) {
            return;
        }

        // Growth is by at least CAPACITY_INCREMENT. An empty list that gets one add grows to 16, a
        // full list of 16 grows to 32, and ensureCapacity(100) on 16 goes straight to 100.
        Object[] 
            newArray = new Object[Math.max(minCapacity,data.length+CAPACITY_INCREMENT)];
        // Only the first size slots are copied. Callers that write past size (set, fill) must
        // raise size only after this call.
        ArrayUtils.arraycopy( data, 0, newArray, 0, size);
        data = newArray;
    }

    /**
     * Trim the internal storage to the current size of the
     * <code>ArrayList</code>. Normally the internal array may have room for
     * additional elements to be added.
     */
    public void trimToSize() {
        if (size < data.length) {
            Object[] 
                newArray = new Object[size];
            ArrayUtils.arraycopy( data, 0, newArray, 0, size);
            data = newArray;
        }
    }

    /**
     * Sets the size of this <code>ArrayList</code> to be <code>size</code>.
     * <p>
     * If the new size is less than the old size then elements are removed from
     * the underlying data buffer. If the new size is greater than the old size
     * then element are added but they will be initially set to be
     * <code>null</code>.
     * </p>
     *
     * @param size the new size of the <code>ArrayList</code>.
     *
     */
    public void setSize(int size) {
    	// Zero or a negative size drops the buffer entirely. Any other change reallocates to
    	// exactly size, copying min(old, new) elements and leaving new slots null.
    	if(size <= 0) {
    		//Reset the data
    		this.size = 0;
    		data = NODATA;
    	} else if(this.size != size) {
    		Object[] 
                    oldData = data;
    		int 
                    min = (size < this.size) ? size : this.size;
    		//Create the new data and copy the existing elements
    		data = new Object[size];
    		ArrayUtils.arraycopy(oldData,0,data,0,min);
    		this.size = data.length;
    	}
    }
    /**
     * Returns <code>true</code>, when the ArrayList contains <code>object</code>
     * somewhere inside and <code>false</code> in all other cases.
     *
     * @param object the element for which will be searched within the
     *               <code>ArrayList</code>
     * @return <code>true</code> if the <code>ArrayList</code> contains
     *         <code>object</code> otherwise <code>false</code>
     *
     */
    public boolean contains(Object object) {
        return indexOf(object, 0) >= 0;
    }

    /**
     * Returns the position at which <code>object</code> can be found within the
     * <code>ArrayList</code>. The <code>ArrayList</code> will be checked from
     * the beginning and the first index will be returned.
     *
     * @param object the object the position will be returned for
     * @return a position within the ArrayList or <code>-1</code> if the object
     *         was not found
     */
    public int indexOf(Object object) {
        return indexOf(object, 0);
    }

    /**
     * Returns the position at which <code>object</code> can be found within the
     * <code>ArrayList</code>. The search starts at position
     * <code>start</code>
     *
     * @param object the object the position will be returned for
     * @param start the start index (including) at which the ArrayList will be
     *             searched for the object
     * @return a position within the ArrayList or <code>-1</code> if the object
     *         was not found
     */
    public int indexOf(Object object, int start) {
        if (start < 0)
            start = 0;

        // null is found by identity; other objects are compared with equals, with the argument as
        // the receiver.
        if (object == null) {
            for (int i = start; i < size; i++) {
                if (data[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = start; i < size; i++) {
                if (object.equals(data[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first position at which <code>object</code> will be found
     * within the <code>ArrayList</code>. The <code>ArrayList</code> will be
     * checked backwards beginning from the end of <code>ArrayList</code>
     *
     * @param object the object the position will be returned for
     * @return a position within the ArrayList or <code>-1</code> if the object
     *         was not found
     */
    public int lastIndexOf(Object object) {
        return lastindexOf(object, size - 1);
    }

    /**
     * Returns the first position at which <code>object</code> will be found
     * within the <code>ArrayList</code>. The <code>ArrayList</code> will be
     * checked backwards beginning from positon <code>end</code>.
     *
     * @param object the object the position will be returned for
     * @param end the start index (including) at which the <code>ArrayList</code>
     *            will be searched for the object
     * @return a position within the <code>ArrayList</code> or <code>-1</code>
     *         if the object was not found
     */
    public int lastindexOf(Object object, int end) {
        // end is capped at the last element. A negative end, including on an empty list, skips the
        // loop and returns -1.
        if(end > size - 1) {
            end = size - 1;
        }

        if (object == null) {
            for (int i = end; i >= 0; i--) {
                if (data[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = end; i >= 0; i--) {
                if (object.equals(data[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Return an <code>Iterator</code> over the elements of the
     * <code>ArrayList</code>. The <code>Iterator</code> is an instance of an
     * inner class of <code>ArrayList</code>.
     *
     * @return an <code>Iterator</code>
     * 
     */
    public Iterator<E> iterator() {
        return new ArrayIterator();
    }

    /**
     * <p>
     * An <Code>Iterator</code> for an <code>ArrayList</code>.
     *
     */
    private class ArrayIterator implements Iterator<E> {

        int 
            index = 0;

		/**
		 * Has more Elements ?
		 */
        public boolean hasNext() {
            return index < size;
        }

		/**
		 * Gets next element
		 */
        public E next() {
            // The iterator reads the live size and data fields, so changes made to the list while
            // iterating are seen by it.
            return (E)data[index++];
        }
    }
}
