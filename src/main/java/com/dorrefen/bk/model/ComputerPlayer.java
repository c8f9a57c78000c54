/*
 * A player that is never in an alliance and whose name is a habitat type's name resource followed
 * by its id; DiscussionEntry and DiscussionMemberChange build one when a player id is not found in
 * the database. ComputerPlayerBuilder fills a BkServerPlayer with id and points, passes it through
 * Player.updateFromServer, then applies the public type through the static setter. The type is
 * CASTLE unless the builder is given another.
 */
package com.dorrefen.bk.model;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerPlayer;

public final class ComputerPlayer extends Player implements PlayerVariant {
    /**
     * Starts as CASTLE; only the static setter below changes it.
     */
    private PublicHabitat.Type.PublicType publicType = PublicHabitat.Type.PublicType.CASTLE;

    /**
     * Package-private and static; the builder calls it after updateFromServer, which does not
     * touch this field.
     */
    static void setPublicType(ComputerPlayer player, PublicHabitat.Type.PublicType publicType) {
        player.publicType = publicType;
    }

    @Override
    public boolean isInAlliance() {
        // Always false, whatever alliance id the Player base holds.
        return false;
    }

    @Override
    public String getDisplayName(Context context) {
        // Resolves the type's name resource against the given context, then adds a space and the
        // id; a builder left at its defaults gives the castle name followed by " 0".
        return ResourceManager.getInstance().getStringFromContext(context, publicType.res.nameRes()) + " " + getId();
    }

    @Override
    public boolean canShowHabitats() {
        // Overrides Player's true, so hasHabitatCountChanged reports false for this player.
        return false;
    }

    @Override
    public String getName() {
        // Same text as getDisplayName, resolved without a caller context.
        return ResourceManager.getInstance().getString(publicType.res.nameRes()) + " " + getId();
    }

    public static final class ComputerPlayerBuilder {
        /**
         * Record that supplies the built player's data; fields without a builder setter keep
         * BkServerPlayer's defaults.
         */
        private final BkServerPlayer player = new BkServerPlayer();
        private PublicHabitat.Type.PublicType publicType = PublicHabitat.Type.PublicType.CASTLE;

        private ComputerPlayerBuilder() {
        }

        public static ComputerPlayerBuilder create() {
            return new ComputerPlayerBuilder();
        }

        public ComputerPlayerBuilder setPublicType(PublicHabitat.Type.PublicType publicType) {
            this.publicType = publicType;
            return this;
        }

        public ComputerPlayerBuilder setId(int id) {
            player.id = id;
            return this;
        }

        public ComputerPlayerBuilder setPoints(int points) {
            player.points = points;
            return this;
        }

        public ComputerPlayer build() {
            ComputerPlayer computerPlayer = new ComputerPlayer();
            // Goes through the same update path as a player loaded from the server, so id and
            // points come from the record.
            computerPlayer.updateFromServer(this.player);
            // Must follow updateFromServer; this is the only place the builder's type reaches the
            // instance.
            ComputerPlayer.setPublicType(computerPlayer, this.publicType);
            return computerPlayer;
        }
    }
}
