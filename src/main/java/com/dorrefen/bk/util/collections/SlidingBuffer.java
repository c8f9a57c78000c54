/*
 * Holds a run of objects inside a fixed-length array, from start for count slots; get(p) reads
 * slot p + offset. reset centres a new run, and prepend and append grow it at either end. When
 * free space on that side is below extend, they first slide the run, which drops elements off the
 * far end.
 */
package com.dorrefen.bk.util.collections;

public abstract class SlidingBuffer {
    private Object[] buffer;
    protected int offset;
    private int start;
    private int count = 0;

    public SlidingBuffer(Object[] emptyArray) {
        buffer = emptyArray;
        start = 0;
    }

    private void shiftForward(int target) {
        int delta = target - getStart();
        // offset moves by the same amount as start, so each kept element keeps its caller
        // position.
        offset += delta;
        // Tail elements that no longer fit are dropped: start 2, count 45, length 50 and extend 10
        // give delta 8 and shift 5, so 40 elements move to slot 10.
        int shift = Math.max(0, delta - getTailSpace());
        if (count > shift) {
            Object[] newBuf = buffer.clone();
            System.arraycopy(newBuf, start, newBuf, start + delta, count - shift);
            this.buffer = newBuf;
        }
        count -= shift;
        start += delta;
    }

    private void shiftBackward(int target) {
        int delta = target - getTailSpace();
        offset -= delta;
        // Head elements that cannot move far enough left are dropped.
        int shift = Math.max(0, delta - getStart());
        if (count > shift) {
            Object[] newBuf = buffer.clone();
            System.arraycopy(newBuf, start + shift, newBuf, start - (delta - shift), count - shift);
            this.buffer = newBuf;
        }
        count -= shift;
        start -= (delta - shift);
    }

    public Object get(int position) {
        position += offset;
        if (position < start || position >= start + count) {
            return null;
        } else {
            return buffer[position];
        }
    }

    public void reset(Object[] elements, int offset) {
        int size = elements.length;
        if (size > buffer.length) {
            throw new IndexOutOfBoundsException("Attempting to initialize with " + size + " elements into an array of size " + this.buffer.length);
        }
        // Length 50 with 10 elements gives start 20, so get(0) returns elements[0] when offset is
        // 0.
        start = (buffer.length - size) / 2;
        count = size;
        this.offset = start + offset;
        Object[] newBuf = buffer.clone();
        System.arraycopy(elements, 0, newBuf, start, size);
        this.buffer = newBuf;
    }

    protected void prepend(Object[] elements, int extend) {
        if (getStart() < extend) {
            shiftForward(extend);
        }
        int size = elements.length;
        // start stays non-negative only if elements.length is at most the free head space, which
        // is at least extend after the check above.
        start -= size;
        count += size;
        Object[] newBuf = buffer.clone();
        System.arraycopy(elements, 0, newBuf, start, size);
        this.buffer = newBuf;
    }

    protected void append(Object[] elements, int extend) {
        if (getTailSpace() < extend) {
            shiftBackward(extend);
        }
        int size = elements.length;
        Object[] newBuf = buffer.clone();
        System.arraycopy(elements, 0, newBuf, start + count, size);
        this.buffer = newBuf;
        count += size;
    }

    private int getStart() {
        return start;
    }

    private int getTailSpace() {
        return buffer.length - (start + count);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    public int getLeadingCount() {
        return start - offset;
    }

    public Object firstNonNull() {
        for (int i = 0; i < buffer.length; i++) {
            Object ret = buffer[i];
            if (ret != null) {
                // Scans the whole array, not only the live run, and returns null when the first
                // non-null slot is at index 150 or later.
                return i < 150 ? ret : null;
            }
        }
        return null;
    }
}
