/*
 * Models one battle round whose date, identifier and status can be edited without changing the
 * round itself: each setter replaces the private `next` instance with a fresh copy that holds the
 * edit. Every public getter reads from `next` when it exists, so callers see edited values, while
 * `equals`, `hashCode`, `compareTo` and `toString` use only the round's own values. `hasChanges`
 * and `hasStatusChange` compare the edited copy with those own values to decide whether anything
 * differs.
 */
package app.welvera;

import app.support.DrawableIds;

import com.dorrefen.bk.model.server.BkServerWelveRaEntry;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Ordering uses only the round's own date, so an edited date does not move a round when a list of
 * rounds is sorted.
 */
public class WelveRaBattleRound implements Comparable {
    private final BkDeviceDate deviceDate;
    private final int status;
    private final int count;
    private final String identifier;
    /**
     * Holds the pending edit; it is created with a null `next` of its own, so the chain is at most
     * one level deep.
     */
    private WelveRaBattleRound next;

    WelveRaBattleRound(BkServerWelveRaEntry entry, int round) {
        this(entry.battleDate, entry.identifier, entry.state, round);
    }

    /**
     * Maps status 0, 1 or 2 to a drawable id; any other status throws, so `getStatusLabel` fails
     * for a round whose current status is outside that range.
     */
    private int computeStatusLabel() {
        switch (status) {
            case 0:
                return DrawableIds.battle_round_status_0;
            case 1:
                return DrawableIds.battle_round_status_1;
            case 2:
                return DrawableIds.battle_round_status_2;
            default:
                throw new IllegalArgumentException("No Status with a value of: " + status);
        }
    }

    /**
     * With no pending edit, the copy starts from this round's values; with one, it keeps the
     * earlier edit's identifier, status and count, so several edits in a row add up instead of
     * undoing each other.
     */
    void setDate(BkDeviceDate date) {
        if (this.next == null) {
            this.next = new WelveRaBattleRound(date, this.identifier, this.status, this.count);
            return;
        }
        this.next = new WelveRaBattleRound(date, this.next.identifier, this.next.getStatus(),
                this.next.getCount());
    }

    void setIdentifier(String identifier) {
        if (this.next == null) {
            this.next = new WelveRaBattleRound(this.deviceDate, identifier, this.status,
                    this.count);
            return;
        }
        this.next = new WelveRaBattleRound(this.next.getDeviceDate(), identifier,
                this.next.getStatus(), this.next.getCount());
    }

    /**
     * Example: a round with status 0 gets `setStatus(2)`, then `setDate(d)`; the second copy
     * carries status 2 and date d, so `getStatus` returns 2.
     */
    void setStatus(int status) {
        if (this.next == null) {
            this.next = new WelveRaBattleRound(this.deviceDate, this.identifier, status,
                    this.count);
            return;
        }

        BkDeviceDate deviceDate = next.getDeviceDate();
        this.next = new WelveRaBattleRound(deviceDate, this.next.identifier, status,
                this.next.getCount());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WelveRaBattleRound that = (WelveRaBattleRound) o;
        // Identifier and the pending edit are left out, so two rounds with the same own date,
        // status and count are equal even if one has been edited.
        return status == that.status &&
                count == that.count &&
                (deviceDate != null ? deviceDate.equals(that.deviceDate) : that.deviceDate == null);
    }


    @Override
    public int hashCode() {
        int result = deviceDate != null ? deviceDate.hashCode() : 0;
        result = 31 * result + status;
        result = 31 * result + count;
        return result;
    }

    /**
     * Shifts from the round's own date, not from an edited one, so calling it twice replaces the
     * first shift rather than adding to it.
     */
    void shiftDate(long diff) {
        this.setDate(BkDeviceDate.fromMillis(this.deviceDate.getTime() + diff));
    }

    private WelveRaBattleRound(BkDeviceDate deviceDate, String identifier,
                                     int status, int count) {
        this.deviceDate = deviceDate;
        this.status = validateStatus(status);
        this.count = count;
        this.identifier = identifier;

    }

    private int validateStatus(int status) {
        return status;
    }

    // region Implementation of Comparable

    @Override
    public int compareTo(Object another) {
        WelveRaBattleRound c = (WelveRaBattleRound) another;

        return compareDate(c);
    }

    // endregion

    public int compareDate(WelveRaBattleRound another) {
        return deviceDate.compareTo(another.deviceDate);
    }

    BkDeviceDate getDeviceDate() {

        return next != null ? next.getDeviceDate() : deviceDate;
    }

    public String getIdentifier() {

        return next != null ? next.getIdentifier() : identifier;
    }

    public int getCount() {

        return next != null ? next.getCount() : count;
    }

    public int getStatus() {

        return next != null ? next.getStatus() : status;
    }

    int getStatusLabel() {

        // Uses the edited status when there is one, so the label follows edits.
        return next != null ? next.computeStatusLabel() : computeStatusLabel();
    }

    public boolean hasChanges() {

        final WelveRaBattleRound n = next;
        // True when the edited date or status differs from the round's own; an edit that only
        // changes the identifier does not count.
        return n != null && !(n.getDeviceDate().equals(deviceDate) && n.getStatus() == status);

    }

    public boolean hasStatusChange() {
        final WelveRaBattleRound n = next;
        return n != null && n.getStatus() != status;
    }

    @Override
    public String toString() {
        return "WelveRaBattleRound{" +
                "mDeviceDate=" + deviceDate +
                ", mStatus=" + status +
                '}';
    }

}
