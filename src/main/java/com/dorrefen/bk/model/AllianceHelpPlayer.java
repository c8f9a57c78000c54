/*
 * Holds one alliance member's help state copied from a server record, and decides from the end
 * date, the participant flag and the help points whether that member may ask for help or is
 * helping now. updateFromServer must run before the two checks mean anything: a fresh object has a
 * null end date, so both checks return false. The type fills PlayerInfo but keeps no medal or
 * habitat data, so those getters return -1. Equality and hashing use only the id and the nick.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.BkServerAllianceHelpPlayer;
import com.dorrefen.common.model.BkDeviceDate;

import game.text.TextFormats;

public class AllianceHelpPlayer implements PlayerInfo {
    private String nick;
    private int points;
    private int alliancePermission;
    private int playerId;
    private BkDeviceDate endDate;
    private int helpState;
    private int helpPoints;
    private boolean participant;
    private BkDeviceDate goldTimerEnd;
    private BkDeviceDate freeTimerEnd;
    private BkDeviceDate premiumTimerEnd;
    private int helpPointsLimit;

    /**
     * Overwrites every field from the record, nulls included, so a date missing from the record
     * clears the stored one; m must not be null.
     */
    public void updateFromServer(BkServerAllianceHelpPlayer m) {
        this.endDate = m.endDate;
        this.goldTimerEnd = m.goldTimerEnd;
        this.freeTimerEnd = m.freeTimerEnd;
        this.premiumTimerEnd = m.premiumTimerEnd;
        this.nick = m.nick;
        this.helpState = m.helpState;
        this.alliancePermission = m.alliancePermission;
        this.helpPoints = m.helpPoints;
        this.playerId = m.id;
        this.points = m.points;
        this.participant = m.participant;
        this.helpPointsLimit = m.helpPointsLimit;
    }

    /**
     * {@link AllianceHelpPlayer} object can request help when the help period has not expired, and
     * if the help is not in progress.
     *
     * @return <code>true</code>, if this object can request help, <code>false</code>, otherwise
     */
    public boolean canRequestHelp() {
        BkDeviceDate endDate = getEndDate();
        // All four conditions must hold: not a participant, an end date present, that date not
        // earlier than now, and points below the limit; for example 4 of 5 points allows a request
        // and 5 of 5 does not.
        return !isParticipant() && endDate != null && !endDate.before(BkDeviceDate.now()) && getHelpPoints() < getHelpPointsLimit();
    }

    /**
     * Returns 'this' object is currently helping or not.
     *
     * @return <code>true</code>, if this object is currently helping, <code>false</code>, otherwise.
     */
    public boolean isHelpInProgress() {
        BkDeviceDate endDate = getEndDate();
        // Uses a strict after, so at the exact end instant help no longer runs, while
        // canRequestHelp still treats that instant as open.
        boolean helpIsRunning = endDate != null && endDate.after(BkDeviceDate.now());
        return isParticipant() && helpIsRunning;
    }

    @Override
    public int getId() {
        return playerId;
    }

    @Override
    public String getName() {
        return nick;
    }

    @Override
    public int getAlliancePermission() {
        return alliancePermission;
    }

    @Override
    public int getPoints() {
        return points;
    }

    @Override
    public int getAllianceMedals() {
        // Always -1, since this record carries no medal counts.
        return -1;
    }

    @Override
    public int getAllianceMedalWeekly() {
        // Always -1 for the same reason as getAllianceMedals.
        return -1;
    }

    @Override
    public int getWeightedHabitatCount() {
        // Always -1, since this record carries no habitat count.
        return -1;
    }

    /**
     * The participant flag decides which of the two checks can be true: only a participant can be
     * in progress, and only a non-participant can request.
     */
    protected boolean isParticipant() {
        return participant;
    }

    public BkDeviceDate getEndDate() {
        return endDate;
    }

    public String getHelpProgressText() {
        // Formats current points against the limit with TextFormats.formatRangePlain, for example
        // 3 and 10.
        return TextFormats.formatRangePlain(getHelpPoints(), getHelpPointsLimit());
    }

    public BkDeviceDate getFreeTimerEnd() {
        return freeTimerEnd;
    }

    public int getHelpState() {
        return helpState;
    }

    public int getHelpPoints() {
        return helpPoints;
    }

    public int getHelpPointsLimit() {
        return helpPointsLimit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AllianceHelpPlayer that = (AllianceHelpPlayer) o;
        // Two objects are equal when their id and nick match, whatever their dates or points, so
        // snapshots from different updates of one player compare equal; a null nick matches only a
        // null nick.
        return playerId == that.playerId &&
                (nick != null ? nick.equals(that.nick) : that.nick == null);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals: the nick's hash (0 when null) times 31, plus the id.
        int result = nick != null ? nick.hashCode() : 0;
        result = 31 * result + playerId;
        return result;
    }
}
