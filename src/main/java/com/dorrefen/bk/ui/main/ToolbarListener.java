package com.dorrefen.bk.ui.main;

/**
 * Receives tab title updates and the two counter values shown in the toolbar.
 */
public interface ToolbarListener {
    void onTitleChanged(int tabType, String title);
    void onCounterChanged(int primaryCounter, int messagesCounter);
}
