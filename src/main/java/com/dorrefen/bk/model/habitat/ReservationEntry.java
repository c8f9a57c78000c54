/*
 * Holds one habitat reservation, filled from server rows in two calls: updateFrom copies the id,
 * dates, status and clash flag, and resolveLinks points the habitat and player providers at their
 * ids. When no player is found, the player loader builds a ComputerPlayer from the habitat
 * provider's result, so the player it yields depends on the habitat link. Status values 0, 1 and 2
 * read as requested, accepted and pending.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.ComputerPlayer;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerReservation;
import com.dorrefen.common.model.BkDeviceDate;

public class ReservationEntry {

    /**
     * Uses only the first id and yields a new PublicHabitat when nothing is found.
     */
    private final IdArrayProvider<PublicHabitat> habitatProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<PublicHabitat>() {

        @Override
        public PublicHabitat resolveIds(Database database, int[] ids) {
            PublicHabitat returnHabitat = null;

            if (database != null && ids != null && ids.length != 0) {
                returnHabitat = database.getPublicHabitat(ids[0]);
            }

            if (returnHabitat == null) {
                returnHabitat = new PublicHabitat();
            }

            return returnHabitat;
        }

        @Override
        public Class getType() {
            return PublicHabitat.class;
        }
    });
    /**
     * Looks the player up by the first id; on a miss it builds a ComputerPlayer carrying the
     * reservation habitat's id and public type.
     */
    private final IdArrayProvider<Player> playerProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<Player>() {

        @Override
        public Player resolveIds(Database database, int[] ids) {
            Player returnPlayer = null;

            if (database != null && ids != null && ids.length != 0) {
                returnPlayer = database.getPlayer(ids[0]);
            }

            if (returnPlayer == null) {
                PublicHabitat habitat = habitatProvider.get();
                // Covers a null result from habitatProvider, so the builder always gets a habitat.
                if (habitat == null) {
                    habitat = new PublicHabitat();
                }
                returnPlayer = ComputerPlayer.ComputerPlayerBuilder.create().setId(habitat.getId2()).setPublicType(habitat.getPublicType())
                        .build();
            }
            return returnPlayer;
        }

        @Override
        public Class getType() {
            return Player.class;
        }
    });
    private int reservationId;
    private BkDeviceDate reservationDate;
    private BkDeviceDate expirationDate;
    private int status;
    private boolean hasClash;

    /**
     * Leaves the habitat and player links as they were; resolveLinks sets them.
     */
    public void updateFrom(BkServerReservation sReservation) {
        reservationId = sReservation.id;
        reservationDate = sReservation.reservationDate;
        this.expirationDate = sReservation.expirationDate;
        status = sReservation.status;
        hasClash = sReservation.hasClash;
    }

    /**
     * A value of -1 means the row carries no link, so the previous link is kept.
     */
    public void resolveLinks(Database database, BkServerReservation sReservation) {
        if (sReservation.player != -1) {
            playerProvider.setId(database, sReservation.player);
        }
        if (sReservation.habitat != -1) {
            habitatProvider.setId(database, sReservation.habitat);
        }
    }

    public BkDeviceDate getExpirationDate() {
        return expirationDate;
    }

    public PublicHabitat getHabitat() {
        return habitatProvider.get();
    }

    public int getReservationId() {
        return reservationId;
    }

    public Player getPlayerBuilding() {
        return playerProvider.get();
    }

    public BkDeviceDate getReservationDate() {
        return reservationDate;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasClash() {
        return hasClash;
    }

    public boolean isAccepted() {
        return 1 == status;
    }

    public boolean isPending() {
        return 2 == status;
    }

    public boolean isRequested() {
        return status == 0;
    }

    /**
     * Prints only the id, status and clash flag, not the dates or links.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id:").append(reservationId);
        builder.append(" status:").append(status);
        builder.append(" hasClash:").append(hasClash);
        return builder.toString();
    }

}
