/*
 * A Named message summary with unread count, last entry date, id, sender, type and content.
 */
package com.dorrefen.bk.model;

import com.dorrefen.common.model.BkDeviceDate;

import regions.RegionInfoState;

public interface SystemMessageInfo extends Named {
    int getUnreadCount();

    BkDeviceDate getLastEntryDate();

    int getId();

    RegionInfoState getSender();

    int getType();

    String getContent();
}
