/*
 * Forum thread filled by extraction, plus a merge that combines two copies of the same thread.
 */
package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerForumThread {
    @Extract
    @NonNull
    public String id;

    @Extract
    public boolean closed = false;

    @Extract
    public BkDeviceDate lastMessageDate;

    @Extract
    public String topic;

    @Extract
    public String[] forumMessageArray;

    @Extract
    public boolean isFavorite;

    /**
     * Keeps the later date: a stored Monday and a new Tuesday give Tuesday, while a new Sunday
     * keeps Monday. A null argument is ignored.
     */
    private void updateLastMessageDate(BkDeviceDate newDate) {
        if (newDate == null) {
            return;
        }

        if (this.lastMessageDate == null || newDate.after(this.lastMessageDate)) {
            this.lastMessageDate = newDate;
        }
    }

    /**
     * Id is always overwritten and topic is filled only when missing. Closed, isFavorite and
     * forumMessageArray are left as they are, and a null other throws NullPointerException.
     */
    public void mergeFrom(BkServerForumThread other) {
        this.id = other.id;
        updateLastMessageDate(other.lastMessageDate);

        if (this.topic == null) {
            this.topic = other.topic;
        }
    }
}
