/*
 * Holds one dated entry with a three-way status and parses a property-list server response into a
 * list of such entries. parseEntries validates the response, reads the array under "entries" and
 * turns each dictionary into an entry. It converts the dictionary's "battleDate" using the server
 * configuration and maps its integer "state" through Status.fromValue. Ordering, equality and
 * hashing all use the server date alone, and Status also supplies one drawable per state.
 */
package com.dorrefen.bk.ui.alliance.welvera;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.bk.model.ServerConfig;
import com.dorrefen.engine.net.ResponseChecker;
import galvodex.NSExtractor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * mStatus plays no part in equals, hashCode or compareTo, so two entries with the same date but
 * different statuses are equal and sort side by side.
 */
public class WelveRaEntry implements Comparable {
    private BkDeviceDate mServerDate;
    private Status mStatus;

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for any argument that is not a WelveRaEntry.
        return compareServerDate((WelveRaEntry) another);
    }

    public BkDeviceDate getServerDate() {
        return mServerDate;
    }

    public void setServerDate(BkDeviceDate serverDate) {
        mServerDate = serverDate;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        return "" +
                "WelveRaBattleRound{" +
                "mServerDate=" + mServerDate +
                ", mStatus=" + mStatus +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean retVal = true;

        if (this != o) {
            if (!(o instanceof WelveRaEntry)) {
                retVal = false;
            } else {
                WelveRaEntry that = (WelveRaEntry) o;
                if (mServerDate != null ? !mServerDate.equals(that.mServerDate) : that.mServerDate != null) {
                    retVal = false;
                }
            }
        }

        return retVal;
    }

    @Override
    public int hashCode() {
        int result = mServerDate != null ? mServerDate.hashCode() : 0;
        return result;
    }

    /**
     * Requires a non-null date on this entry; the argument's date is passed straight to
     * BkDeviceDate.compareTo.
     */
    public int compareServerDate(WelveRaEntry that) {
        return mServerDate.compareTo(that.mServerDate);
    }

    /**
     * The numeric value is the state code read from the response and differs from the ordinal:
     * SAFE is declared first (ordinal 0) but carries value 2.
     */
    public enum Status {
        SAFE(2) {
            @Override
            public int getIconResource() {
                return R.drawable.support_bridge_green;
            }
        }, IN_DANGER(0) {
            @Override
            public int getIconResource() {
                return R.drawable.support_bridge_red;
            }
        }, UNCERTAIN(1) {
            @Override
            public int getIconResource() {
                return R.drawable.support_bridge_yellow;
            }
        };

        public final int value;

        Status(int v) {
            value = v;
        }

        public static Status fromValue(int value) {
            // Inverts the value field; any other number, such as 3 or -1, throws
            // IllegalArgumentException.
            switch (value) {
                case 0:
                    return IN_DANGER;
                case 1:
                    return UNCERTAIN;
                case 2:
                    return SAFE;
                default:
                    throw new IllegalArgumentException("No Status with a value of: " + value);
            }
        }

        public abstract int getIconResource();
    }

    private static WelveRaEntry parseEntry(NSObject root, ServerConfig serverConfig) {
        // root must be an NSDictionary here, or the cast throws ClassCastException.
        Date date = NSExtractor.getDateFrom(((NSDictionary) root).get("battleDate"));
        int state = NSExtractor.INSTANCE.getInt((NSDictionary) root, "state", 0);
        WelveRaEntry entry = new WelveRaEntry();
        entry.setServerDate(BkDeviceDate.fromMillisAdjusted(date.getTime(), serverConfig));
        // An unknown state code throws from fromValue, which aborts the whole parseEntries call
        // rather than skipping the one entry.
        entry.setStatus(Status.fromValue(state));
        return entry;
    }

    public static List<WelveRaEntry> parseEntries(NSObject root, ServerConfig serverConfig) {
        // The response passes through ResponseChecker before any field is read.
        ResponseChecker.check(new ResponseChecker(), root);
        if (root instanceof NSDictionary) {
            NSObject entriesObject = ((NSDictionary) root).get("entries");
            if (entriesObject != null) {
                // The value under "entries" must be an NSArray; the result keeps its order and is
                // not sorted, and an empty array yields an empty list.
                NSObject[] array = ((NSArray) entriesObject).getArray();
                List<WelveRaEntry> entries = new ArrayList<>(array.length);
                for (NSObject object : array) {
                    entries.add(parseEntry(object, serverConfig));
                }
                return entries;
            }
        }
        // Null, not an empty list, comes back when root is not a dictionary or has no "entries"
        // key, so callers must tell the two apart.
        return null;
    }
}
