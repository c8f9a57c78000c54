/*
 * Holds one discussion entry; player is a boxed Integer that starts at -1, and id is marked
 * non-null.
 */
package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerDiscussionEntry {
    @Extract public Integer player = -1;
    @Extract public String content;
    @Extract public BkDeviceDate creationDate;
    @Extract public String discussion;
    @NonNull
    @Extract public String id;
}
