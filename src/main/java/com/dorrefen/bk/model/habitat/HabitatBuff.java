/*
 * Holds a timed buff on a habitat. applyServerBuff copies the expiration date and buff id from a
 * server record. loadBuff then resolves that id against the game state's buff table. isExpired
 * compares the stored date with the current device time.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerHabitatBuff;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.common.model.BkDeviceDate;

public class HabitatBuff {

    private BkDeviceDate expirationDate;

    private int buffId;

    private Buff buff;

    /**
     * Copies only the date and id. The buff field stays as it was until loadBuff runs.
     */
    public void applyServerBuff(BkServerHabitatBuff habitatBuff) {
        this.expirationDate = habitatBuff.expirationDate;
        this.buffId = habitatBuff.buffId;
    }

    /**
     * @return the buff
     */
    public Buff getBuff() {
        return buff;
    }

    /**
     * @return the expirationDate
     */
    public BkDeviceDate getExpirationDate() {
        return expirationDate;
    }

    /**
     * Becomes true once the current time is strictly after the expiration date, so at the exact
     * expiry instant it is still false.
     */
    public boolean isExpired() {
        return BkDeviceDate.now().after(getExpirationDate());
    }

    /**
     * Call this after applyServerBuff, because the lookup uses the buffId field set there.
     */
    public void loadBuff(Database database, BkServerHabitatBuff jsonBuff) {
        // Looks up the buff in the current game model; both parameters go unused.
        this.buff = (Buff) GameSession2.getInstance().getGameState().buffs.findById(buffId);
    }
}
