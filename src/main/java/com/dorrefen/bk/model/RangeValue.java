package com.dorrefen.bk.model;

/**
 * Named range with an id; nothing here enforces min not exceeding max.
 */
public interface RangeValue extends Named {
    int getMinValue();

    int getMaxValue();

    int getId();
}
