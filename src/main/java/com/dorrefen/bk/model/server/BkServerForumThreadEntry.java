/*
 * One forum message as received, plus local draft text that extraction does not fill.
 */
package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerForumThreadEntry {
    @Extract
    @NonNull
    public String id;

    @Extract
    public String content;
    /**
     * Not marked for extraction, so it holds only what code assigns, for example through
     * setDraftContent.
     */
    public String draftContent;

    @Extract
    public int author;

    @Extract
    public BkDeviceDate creationDate;

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }
}
