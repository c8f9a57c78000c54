/*
 * Collects optional map settings through chained setters and turns them into the argument Bundle
 * of a new CastleFragment with view_type 1. Each int setting starts at -1, and build writes it
 * only when it differs from -1, so the fragment sees an unset value as a missing key. The map
 * state and both boolean flags are always written. The builder is not reset by build, so a second
 * call yields a new fragment with the same arguments.
 */
package com.dorrefen.bk.ui.game.castle;

import android.os.Bundle;

import com.dorrefen.bk.model.habitat.PublicHabitat;

public class CastleMapArgsBuilder {

    /**
     * The map state, fixed by the constructor and always written as ARG_MAP_STATE.
     */
    private final int mapState;
    /**
     * Map coordinates, with -1 meaning unset; they are written only as a pair.
     */
    private int mapX = -1;
    private int mapY = -1;
    private int playerId = -1;
    private int allianceId = -1;
    private int regionId = -1;
    private boolean shouldInvalidateTilesCache = false;
    private int infoMessage = -1;
    /** The habitat the map opens on (a habitat tab's target); -1 for none. */
    private int targetHabitatId = -1;
    /** Whether the source habitat is the player's own (the own-habitat tab). */
    private boolean sourceIsOwn = false;


    public CastleMapArgsBuilder(int mapState) {
        this.mapState = mapState;
    }

    public CastleFragment build() {
        final CastleFragment fragment = new CastleFragment();

        final Bundle args = new Bundle();
        args.putInt("view_type", 1);

        // Both coordinates must be set: setMapPosition(5, -1) writes neither key, because -1 is
        // the unset marker. A real coordinate of -1 therefore cannot be passed through this
        // builder.
        if (mapX != -1 && mapY != -1) {
            args.putInt("ARG_MAP_X", mapX);
            args.putInt("ARG_MAP_Y", mapY);
        }

        args.putInt("ARG_MAP_STATE", mapState);

        if (playerId != -1) {
            args.putInt("ARG_MAP_PLAYER_ID", playerId);
        }

        if (allianceId != -1) {
            args.putInt("ARG_MAP_ALLIANCE_ID", allianceId);
        }

        if (regionId != -1) {
            args.putInt("ARG_MAP_REGION_ID", regionId);
        }

        if (infoMessage != -1) {
            args.putInt("ARG_SHOW_INFO_MESSAGE", infoMessage);
        }

        if (targetHabitatId != -1) {
            args.putInt("ARG_MAP_TARGET_HABITAT_ID", targetHabitatId);
        }

        // Written even when false, so this key and the cache flag below are always present.
        args.putBoolean("ARG_MAP_SOURCE_IS_OWN", sourceIsOwn);

        args.putBoolean("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE", shouldInvalidateTilesCache);

        fragment.setArguments(args);

        return fragment;
    }

    public CastleMapArgsBuilder setMapPosition(int x, int y) {
        mapX = x;
        mapY = y;
        return this;
    }

    /**
     * Copies only the habitat's map coordinates, not its id; use setTargetHabitatId for that. A
     * null habitat throws here, and a later setMapPosition call overwrites these values.
     */
    public CastleMapArgsBuilder setHabitat(PublicHabitat habitat) {
        return setMapPosition(habitat.getMapX(), habitat.getMapY());
    }

    public CastleMapArgsBuilder setInfoMessage(int infoMessage) {
        this.infoMessage = infoMessage;
        return this;
    }

    public CastleMapArgsBuilder setInvalidateTilesCache(boolean shouldInvalidate) {
        this.shouldInvalidateTilesCache = shouldInvalidate;
        return this;
    }

    /**
     * As with every int setter here, passing -1 clears an earlier value, because build treats -1
     * as unset.
     */
    public CastleMapArgsBuilder setTargetHabitatId(int habitatId) {
        this.targetHabitatId = habitatId;
        return this;
    }

    public CastleMapArgsBuilder setSourceIsOwn(boolean own) {
        this.sourceIsOwn = own;
        return this;
    }

    public CastleMapArgsBuilder setAllianceId(int allianceId) {
        this.allianceId = allianceId;
        return this;
    }

    public CastleMapArgsBuilder setPlayerId(int playerId) {
        this.playerId = playerId;
        return this;
    }

    public CastleMapArgsBuilder setRegionId(int regionId) {
        this.regionId = regionId;
        return this;
    }

}
