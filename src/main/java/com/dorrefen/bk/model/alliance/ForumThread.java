/*
 * Holds one alliance forum thread, built from server data in two steps. applyServerData copies the
 * id, closed flag, topic and last message date. loadEntries resolves entry ids through the
 * database into a sorted entry list and fills in dates that are missing. The last message date and
 * the last read date only move forward, so repeated updates in either order never set them back.
 * Identity rests on the id alone.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.server.ForumThreadData;
import time.DurationFormatter;
import com.dorrefen.engine.parsing.ServerParsable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model object for an alliance forum thread.
 */
public class ForumThread implements ServerParsable, Serializable {
    private String mId;

    private boolean mClosed;

    private BkDeviceDate mLastMessageDate;

    private String mTopic;

    private BkDeviceDate mLastReadDate;

    /**
     * Starts empty so that getEntries never returns null before entries are loaded.
     */
    private ForumThreadEntries mEntries = new ForumThreadEntries();

    public ForumThread() {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // Only the id feeds the hash, which matches equals; a null id hashes to 31.
        result = prime + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof ForumThread)) return false;
        ForumThread other = (ForumThread) obj;
        if (mId == null) {
            if (other.mId != null) return false;
        } else if (!mId.equals(other.mId)) return false;
        return true;
    }

    /**
     * Data of any other type is ignored. The id and closed flag are always overwritten, while a
     * null topic keeps the current one.
     */
    public void applyServerData(ServerParsable serverParsable) {
        if (serverParsable instanceof ForumThreadData) {
            ForumThreadData serverData = (ForumThreadData) serverParsable;
            this.mId = serverData.id;
            this.mClosed = serverData.closed;

            if (serverData.lastMessageDate != null) {
                // The server timestamp is adjusted for the active world before it can replace the
                // stored date.
                updateLastMessageDate(BkDeviceDate.fromMillisAdjusted(serverData.lastMessageDate.getTime(),
                        serverData.activeWorld));
            }
            if (serverData.topic != null) {
                this.mTopic = serverData.topic;
            }
        }
    }

    public void loadEntries(Database database, ServerParsable serverParsable) {
        if (serverParsable instanceof ForumThreadData) {
            ForumThreadData serverData = (ForumThreadData) serverParsable;
            // Without entry ids, the entries loaded earlier stay in place.
            if (serverData.entryIds != null) {
                List<AllianceInfo> list = new ArrayList<AllianceInfo>();

                int index = 0;
                for (String aid : serverData.entryIds) {
                    AllianceInfo allianceInfo = database.getAllianceInfo(aid);

                    if (allianceInfo != null) {
                        // Indexes count only the entries found in the database, in server order,
                        // before sorting. For example, ids {a, b, c} with b missing give a index 0
                        // and c index 1.
                        allianceInfo.setIndex(index++);
                        list.add(allianceInfo);
                    }
                }

                Collections.sort(list, ForumThreadEntries.COMPARATOR);
                mEntries = new ForumThreadEntries(list);
            }

            // When the server sent no last message date, the date of the final entry in the sorted
            // list stands in for it.
            if ((serverData.lastMessageDate == null) && !mEntries.isEmpty()) {
                BkDeviceDate lastEntryDate = mEntries.get(mEntries.size() - 1).getDate();
                updateLastMessageDate(BkDeviceDate.fromMillisAdjusted(lastEntryDate.getTime(),
                        serverData.activeWorld));
            }

            // The own player's stored forum read date is taken only once, as a starting value;
            // later changes go through updateLastReadDate.
            if (this.mLastReadDate == null) {
                Player ownPlayer = (Player) database.getPlayer(database.getOwnPlayerId());
                if (ownPlayer != null) {
                    this.mLastReadDate = ownPlayer.getLastReadForumDate();
                }
            }
        }
    }

    public String getId() {
        return this.mId;
    }

    public boolean isClosed() {
        return this.mClosed;
    }

    public BkDeviceDate getLastMessageDate() {
        return mLastMessageDate;
    }

    private void updateLastMessageDate(BkDeviceDate messageDate) {
        if ((this.mLastMessageDate == null) || messageDate.after(this.mLastMessageDate)) {
            this.mLastMessageDate = messageDate;
        }
    }

    public String getTopic() {
        return this.mTopic;
    }

    public ForumThreadEntries getEntries() {
        return this.mEntries;
    }

    public BkDeviceDate getLastReadDate() {
        return mLastReadDate;
    }

    public void markAsRead() {
        // Stamps the thread as read at the current time, following the same forward-only rule.
        updateLastReadDate(BkDeviceDate.fromMillis(DurationFormatter.currentTimeMillis()));
    }

    public void updateLastReadDate(BkDeviceDate date) {
        if ((mLastReadDate == null) || date.after(this.mLastReadDate)) {
            mLastReadDate = date;
        }
    }
}
