package com.dorrefen.bk.ui.common.section;

/**
 * Receives the events of a section; returns true when it handled the event.
 */
public interface SectionListener {
    boolean onSectionEvent(SectionEvent event);
}
