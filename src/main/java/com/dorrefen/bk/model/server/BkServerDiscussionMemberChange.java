/*
 * Data holder for one discussion membership change, filled field by field by its extractor.
 */
package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerDiscussionMemberChange {
    @Extract
    public int id;
    @Extract
    public BkDeviceDate date;
    @Extract
    public int actionType;
    @Extract
    public int performingPlayer;
    /**
     * Starts as an empty array rather than null, matching the NonNull marking, so it can be
     * iterated before extraction.
     */
    @Extract
    @NonNull
    public int[] targetPlayerArray = {};
}
