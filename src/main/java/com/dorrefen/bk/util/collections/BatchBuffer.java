/*
 * Keeps a window of objects that is loaded in batches on top of SlidingBuffer, and tracks whether
 * another batch should be requested. append places a batch before the first element and reload
 * places one after the last; each batch is cut to batchSize.
 */
package com.dorrefen.bk.util.collections;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.util.Arrays;

public class BatchBuffer extends SlidingBuffer {
    private final int batchSize;
    private boolean needsRefill;

    public BatchBuffer(Object[] emptyArray, int batchSize) {
        super(emptyArray);
        int l = emptyArray.length;
        // The length must be an odd multiple of batchSize: with a batch of 10, a length of 50
        // gives 5 and passes, while 40 gives 4 and throws.
        if (l < batchSize || (l / batchSize & 1) == 0) {
            throw new DumbDeveloperException("Please initialize empty array with odd times batch size. " +
                    "Recommended length: " + (batchSize* 5));
        }
        this.batchSize = batchSize;
    }

    private Object[] trimToBatch(Object[] input) {
        return input.length > batchSize ? Arrays.copyOf(input, batchSize) : input;
    }

    @Override
    public void reset(Object[] input, int offset) {
        super.reset(input, offset);
        this.needsRefill = input.length < batchSize;
    }

    public void append(Object[] elements) {
        Object[] trimmed = trimToBatch(elements);
        int size = this.size();
        super.prepend(trimmed, batchSize);
        // compares against the untrimmed length
        if (this.size() - size < elements.length) {
            // Only a batch that was cut short clears the flag, for example 15 elements trimmed to
            // 10; otherwise the flag keeps its value.
            this.needsRefill = false;
        }
    }

    public void reload(Object[] elements) {
        if (ArrayUtils.isEmpty(elements)) {
            this.needsRefill = true;
        } else {
            elements = trimToBatch(elements);
            super.append(elements, batchSize);
            this.needsRefill = elements.length < batchSize;
        }
    }

    public boolean getNeedsRefill() {
        return needsRefill;
    }
}
