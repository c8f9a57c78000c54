/*
 * A process-wide singleton that holds the server's default values, the current GameModel, and the
 * offset between server and device clocks. The offset is set from a server date in setServerTime,
 * and the model can be replaced or reset. The gemstone and global-silver checks read flags from
 * the held defaults.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.common.model.BkDeviceDate;

import extraction.ExtractionContext;
import time.DurationFormatter;

import app.model.collections.GameModel;

public class GameSession2 implements ExtractionContext {
    private static final GameSession2 instance = new GameSession2();
    private DefaultValues defaults;
    private GameModel gameState;
    private long serverTimeOffset;

    protected GameSession2() {
        this.gameState = new GameModel();
        this.defaults = new DefaultValues();
        this.serverTimeOffset = 0L;
    }

    /**
     * A null argument is ignored, so defaults, which the constructor sets, never becomes null
     * through this path. Before the swap, the incoming object's copyFrom receives the current
     * defaults.
     */
    public void setDefaultValues(DefaultValues defaults) {
        if (defaults != null) {
            defaults.copyFrom(this.defaults);
            this.defaults = defaults;
        }

    }

    public static GameSession2 getInstance() {
        return instance;
    }

    @Override
    public long getServerTimeOffset() {
        return this.serverTimeOffset;
    }

    @Override
    public void setServerTime(BkDeviceDate serverTime) {
        if (serverTime != null) {
            // Server time minus device time in milliseconds. For example, a server time of 10000
            // with a device time of 9400 gives an offset of 600. A null date keeps the earlier
            // offset.
            this.serverTimeOffset = serverTime.getTime() - DurationFormatter.now();
        }

    }

    /**
     * Replaces the model with a fresh one. Any caller still holding the old GameModel keeps that
     * old instance.
     */
    public void resetGameState() {
        this.gameState = new GameModel();
    }

    public DefaultValues getDefaultValues() {
        return this.defaults;
    }

    public GameModel getGameState() {
        return this.gameState;
    }

    public boolean hasGlobalSilver() {
        return this.defaults.battleSystemValues.silverIsGlobal;
    }

    /**
     * Whether gemstones are in play: the gemstone hall (a player building that stores them) is on.
     */
    public boolean isGemstoneEnabled() {
        return this.defaults.featureGemstoneHall;
    }

    public void setGameState(GameModel gameState) {
        this.gameState = gameState;
    }

    /** Server time minus device time in milliseconds; see getServerTimeOffset. */
    public long getTimeOffset() {
        return getServerTimeOffset();
    }

    /** The game data from the server (buildings, regions, units ...); see getGameState. */
    public GameModel getState() {
        return getGameState();
    }

    /** Same as getState. */
    public GameModel getServerData() {
        return getGameState();
    }
}
