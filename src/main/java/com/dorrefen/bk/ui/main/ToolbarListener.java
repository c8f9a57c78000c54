package com.dorrefen.bk.ui.main;

/**
 * Receives tab title updates and the counters shown on the tabs.
 */
public interface ToolbarListener {
    void onTitleChanged(int tabType, String title);
    void setTabCounter(int position, int counterMax);
}
