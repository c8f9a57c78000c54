/*
 * Presents a server system message as a BaseDiscussion. The name is the message id, the date is
 * its last entry date and the text is its title. setDate writes the read date into the wrapped
 * server object itself, and isFavorite is true only while that read date is null, so marking the
 * item read changes what isFavorite returns.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.BkServerSystemMessage;
import com.dorrefen.common.model.BkDeviceDate;

import io.reactivex.Observable;

public class SystemMessageItem extends BaseDiscussion {
    private final BkServerSystemMessage message;

    public SystemMessageItem(BkServerSystemMessage message) {
        this.message = message;
    }

    /**
     * Emits a single new item wrapping the given message.
     */
    public static Observable<SystemMessageItem> createItem(BkServerSystemMessage message) {
        return Observable.just(new SystemMessageItem(message));
    }

    @Override
    protected void setDate(BkDeviceDate date) {
        this.message.lastReadDate = date;
    }

    @Override
    public String getName() {
        return this.message.id;
    }

    @Override
    public BkDeviceDate getDate() {
        return this.message.lastEntryDate;
    }

    @Override
    public CharSequence getText() {
        return this.message.title;
    }

    @Override
    public boolean isFavorite() {
        return this.getLastReadDate() == null;
    }

    public String getContent() {
        return this.message.content;
    }

    public BkDeviceDate getLastReadDate() {
        return this.message.lastReadDate;
    }
}
