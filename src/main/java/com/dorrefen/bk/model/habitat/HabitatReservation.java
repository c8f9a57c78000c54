/*
 * Holds one habitat reservation received from the server. update copies the id, the begin and end
 * dates, the status and the clash flag from a ServerHabitatReservation, and resolveLinks binds the
 * reserving player and the reserved habitat through two lazily loading content providers. Both
 * methods ignore entries of any other type. Dates are shifted by the entry's time offset when they
 * are turned into BkDeviceDate values. getPlayer and getHabitat return what those loaders produce,
 * with fallbacks when the database, the id or the record is missing.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;

import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.ModelDefaults;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.content.ContentLoader;
import com.dorrefen.bk.model.content.ContentProvider;
import com.dorrefen.bk.model.server.ServerHabitatReservation;
import com.dorrefen.engine.parsing.ServerParsable;

public class HabitatReservation implements ServerParsable {

    /**
     * Looks up only the first of the linked ids. When there is no database, no id, or no matching
     * player, it returns the shared placeholder player from ModelDefaults.
     */
    private final ContentProvider<PublicPlayer> playerProvider = new ContentProvider<>(new ContentLoader<PublicPlayer>() {
        @Override
        public PublicPlayer load(Database database, int[] ids) {
            PublicPlayer player = null;
            if (database != null && ids != null && ids.length != 0) {
                player = database.findPlayer(ids[0]);
            }
            if (player == null) {
                player = ModelDefaults.getInstance().getPlaceholderPlayer();
            }
            return player;
        }

        @Override
        public Class getContentType() {
            return PublicPlayer.class;
        }
    });

    /**
     * Does the same lookup for the reserved habitat, except that every miss creates a fresh empty
     * PublicHabitat, so this loader never returns null.
     */
    private final ContentProvider<PublicHabitat> habitatProvider = new ContentProvider<>(new ContentLoader<PublicHabitat>() {
        @Override
        public PublicHabitat load(Database database, int[] ids) {
            PublicHabitat habitat = null;
            if (database != null && ids != null && ids.length != 0) {
                habitat = database.findHabitat(ids[0]);
                if (habitat == null) {
                    habitat = new PublicHabitat();
                }
            } else {
                habitat = new PublicHabitat();
            }
            return habitat;
        }

        @Override
        public Class getContentType() {
            return PublicHabitat.class;
        }
    });
    private int reservationId;
    private BkDeviceDate beginDate;
    private BkDeviceDate endDate;
    /**
     * Stays null until update runs. It is also null when the server status has no matching Type
     * id.
     */
    private HabitatReservation.Type type;
    private boolean clashing;

    @Override
    public void update(ServerParsable serverEntry) {
        if (serverEntry instanceof ServerHabitatReservation) {
            ServerHabitatReservation sJobDeadend = (ServerHabitatReservation) serverEntry;
            this.reservationId = sJobDeadend.id;
            // A null begin or end date keeps whatever date was stored before; the id, status and
            // clash flag are overwritten on every call.
            if (sJobDeadend.beginDate != null) {
                this.beginDate = BkDeviceDate.fromMillisAdjusted(sJobDeadend.beginDate.getTime(), sJobDeadend.timeOffset);
            }
            if (sJobDeadend.endDate != null) {
                this.endDate = BkDeviceDate.fromMillisAdjusted(sJobDeadend.endDate.getTime(), sJobDeadend.timeOffset);
            }
            // fromId returns null for any status other than 0, 1 or 2, and then isRequested,
            // isAccepted and isDeclined all report false.
            this.type = HabitatReservation.Type.fromId(sJobDeadend.status);
            this.clashing = sJobDeadend.clash;
        }
    }

    @Override
    public void resolveLinks(Database database, ServerParsable serverEntry) {
        if (serverEntry instanceof ServerHabitatReservation) {
            ServerHabitatReservation serverHabitatReservation = (ServerHabitatReservation) serverEntry;
            // An id of -1 means the entry names no player or habitat, and that provider is not
            // linked.
            if (serverHabitatReservation.playerId != -1) {
                playerProvider.link(database, serverHabitatReservation.playerId);
            }
            if (serverHabitatReservation.habitatId != -1) {
                habitatProvider.link(database, serverHabitatReservation.habitatId);
            }
        }
    }

    public int getReservationId() {
        return reservationId;
    }

    public PublicPlayer getPlayer() {
        return playerProvider.get();
    }

    public BkDeviceDate getBeginDate() {
        return beginDate;
    }

    public BkDeviceDate getEndDate() {
        return endDate;
    }

    public boolean isDeclined() {
        // Calling equals on the constant keeps these checks false, rather than throwing, while
        // type is null.
        return HabitatReservation.Type.DECLINED.equals(this.type);
    }

    public boolean isAccepted() {
      return HabitatReservation.Type.ACCEPTED.equals(this.type);
    }

    public boolean isRequested() {
      return HabitatReservation.Type.REQUESTED.equals(this.type);
    }

    public HabitatReservation.Type getType() {
        return type;
    }

    public PublicHabitat getHabitat() {
        return habitatProvider.get();
    }

    public boolean isClashing() {
        return this.clashing;
    }

    @Override
    public String toString() {
        return "id:" + reservationId + " status:" + type + " hasClash:" + clashing;
    }

    public static enum Type {
        REQUESTED(0),
        ACCEPTED(1),
        DECLINED(2);

        /**
         * Filled once in the static block from each constant's id, so fromId is a single lookup.
         * Ids must stay unique, or a later constant replaces an earlier one.
         */
        private static final SparseArray<Type> TYPES_BY_ID = new SparseArray<>();

        static {
            for (Type type : Type.values()) {
                TYPES_BY_ID.put(type.id, type);
            }
        }

        public final int id;

        private Type(int id) {
            this.id = id;
        }

        public static Type fromId(int id) {
            return TYPES_BY_ID.get(id);
        }
    }
}
