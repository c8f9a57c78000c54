/*
 * Represents one discussion as the server sends it. mergeFrom fills the gaps in a partial copy
 * from another copy of the same discussion: values already set here are kept, and only null
 * fields, an empty id or an empty member change array are taken from the argument.
 */
package com.dorrefen.bk.model.server;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerDiscussion {
    @NonNull @Extract public String id;
    @Extract public String title;
    @Extract public BkDeviceDate lastEntryDate;
    @Extract public BkDeviceDate lastReadDate;
    @Extract public int[] playerArray;
    @Extract public String[] discussionEntryArray;
    @Extract public int[] discussionMemberChangeArray = new int[0];
    @Extract public int[] discussionListenerArray;
    /** Null when no favorite state was received.*/
    @Extract public Boolean isFavorite = null;
    @Extract public boolean subscribedForPush = false;

    /**
     * The argument must not be null. subscribedForPush is never merged, so this object's value is
     * kept. Example: a null title here and "News" in the argument give "News", but a title of ""
     * here stays "".
     */
    public void mergeFrom(BkServerDiscussion discussion) {
        // Unlike the other fields, an empty id counts as missing here.
        if (TextUtils.isEmpty(id)) {
            id = discussion.id;
        }
        if (title == null) {
            title = discussion.title;
        }
        if (lastReadDate == null) {
            lastReadDate = discussion.lastReadDate;
        }
        if (playerArray == null) {
            playerArray = discussion.playerArray;
        }
        if (discussionListenerArray == null) {
            discussionListenerArray = discussion.discussionListenerArray;
        }
        if (discussionEntryArray == null) {
            discussionEntryArray = discussion.discussionEntryArray;
        }
        // An empty array also counts as missing, and after this step the array is never null,
        // because a null source is replaced by a new empty array.
        if (discussionMemberChangeArray == null || discussionMemberChangeArray.length == 0) {
            discussionMemberChangeArray = discussion.discussionMemberChangeArray == null ? new int[0] : discussion.discussionMemberChangeArray;
        }
        if (lastEntryDate == null) {
            lastEntryDate = discussion.lastEntryDate;
        }
        if (isFavorite == null) {
            isFavorite = discussion.isFavorite;
        }
    }
}
