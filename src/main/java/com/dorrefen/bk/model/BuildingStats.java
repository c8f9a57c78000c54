/*
 * A Named type with integer capacity, level, id, production rate, maximum level and cost.
 */
package com.dorrefen.bk.model;

public interface BuildingStats extends Named {
    int getCapacity();

    int getLevel();

    int getId();

    int getProductionRate();

    int getMaxLevel();

    int getCost();
}
