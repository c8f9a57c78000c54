/*
 * A mutable holder for one row of the events list. The presenter fills it from a trackable event,
 * then reads it back for sorting, text search, reward collection and building view sections.
 */
package app.events.presenter;

import com.dorrefen.common.model.BkDeviceDate;

import app.resources4.EventTarget;

import app.events3.GiftEvent;

public class EventItem {

    /**
     * Holds a drawable resource id as the presenter uses it: setCategory receives the chosen icon.
     * The event's category code goes into priority instead.
     */
    private int category;

    private BkDeviceDate date;
    private boolean completed;
    /**
     * Starts as EventTarget.DEFAULT. The presenter replaces it with its shared filter chain
     * whenever the item is picked by type.
     */
    private EventTarget state = EventTarget.DEFAULT;
    private CharSequence subtitle;
    private CharSequence title;
    /**
     * Holds the trackable event's category code. The presenter selects rows by it, using 0, 1, 5
     * and 6.
     */
    private int priority;

    private GiftEvent trackableEvent;

    int getCategory() {
        return category;
    }

    public GiftEvent getTrackableEvent() {
        return trackableEvent;
    }

    public BkDeviceDate getDate() {
        return date;
    }

    public EventTarget getState() {
        return state;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    void setCategory(int category) {
        this.category = category;
    }

    public void setTrackableEvent(GiftEvent trackableEvent) {
        this.trackableEvent = trackableEvent;
    }

    public void setDate(BkDeviceDate date) {
        this.date = date;
    }

    public boolean isCompleted() {
        return completed;
    }

    void setCompleted(boolean completed) {
        this.completed = completed;
    }

    void setState(EventTarget state) {
        this.state = state;
    }

    void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
