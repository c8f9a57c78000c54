package com.dorrefen.bk.model;

/**
 * The texts and icon of a "select all" row: one title while not every item is selected, the other
 * once all of them are.
 */
public class LimitModel {

    private final int titleRes;
    private final int selectedTitleRes;
    private final int imageRes;

    public LimitModel(int titleRes, int selectedTitleRes, int imageRes) {
        this.titleRes = titleRes;
        this.selectedTitleRes = selectedTitleRes;
        this.imageRes = imageRes;
    }

    public int titleRes(boolean allSelected) {
        return allSelected ? selectedTitleRes : titleRes;
    }

    public int imageRes() {
        return imageRes;
    }
}
