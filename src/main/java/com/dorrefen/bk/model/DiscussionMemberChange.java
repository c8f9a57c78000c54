/*
 * Holds one change to a discussion's membership: id, action type, date, the player who made it and
 * the players it affected. updateFromServer copies the scalar fields, while resolvePlayers gives
 * the player ids to two IdArrayProviders whose loaders look each id up in the database. A missing
 * player becomes a ComputerPlayer, so neither result holds a null player. The two update calls are
 * separate, and each reads its own fields from the server record.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerDiscussionMemberChange;
import com.dorrefen.common.model.BkDeviceDate;

public class DiscussionMemberChange {
    private int changeId;
    private int actionType;
    private BkDeviceDate date;
    /**
     * Uses the first id only; a null database, null or empty ids, or a database miss all give a
     * ComputerPlayer with default values.
     */
    private final IdArrayProvider performingPlayerProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
        @Override
        public Player resolveIds(Database database, int[] playerId) {
            Player player = null;
            if (database != null && playerId != null && playerId.length != 0) {
                player = database.getPlayer(playerId[0]);
            }

            if (player == null) {
                player = ComputerPlayer.ComputerPlayerBuilder.create().build();
            }

            return player;
        }

        @Override
        public Class getType() {
            return Player.class;
        }
    });
    /**
     * Keeps the order of the ids, so players[i] belongs to playerIds[i], and a miss puts a
     * ComputerPlayer at that index; a null database or null or empty ids give an empty array,
     * never null.
     */
    private final IdArrayProvider targetPlayersProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
        @Override
        public Player[] resolveIds(Database database, int[] playerIds) {
            Player[] players;
            if (database != null && playerIds != null && playerIds.length != 0) {
                players = new Player[playerIds.length];
                for (int i = 0; i < playerIds.length; ++i) {
                    Player player = database.getPlayer(playerIds[i]);
                    if (player == null) {
                        player = ComputerPlayer.ComputerPlayerBuilder.create().build();
                    }

                    players[i] = player;
                }
            } else {
                players = new Player[0];
            }

            return players;
        }

        @Override
        public Class getType() {
            return Player.class;
        }
    });

    /**
     * Copies only id, action type and date; the players come from resolvePlayers.
     */
    public void updateFromServer(BkServerDiscussionMemberChange memberChange) {
        actionType = memberChange.actionType;
        changeId = memberChange.id;
        date = memberChange.date;
    }

    public void resolvePlayers(Database database, BkServerDiscussionMemberChange memberChange) {
        // The performer is resolved from one id and the targets from an array, both against the
        // given database.
        performingPlayerProvider.setId(database, memberChange.performingPlayer);
        targetPlayersProvider.setIds(database, memberChange.targetPlayerArray);
    }

    public int getActionType() {
        return actionType;
    }

    public BkDeviceDate getDate() {
        return date;
    }

    public int getChangeId() {
        return changeId;
    }

    public Player getPerformingPlayer() {
        return (Player) performingPlayerProvider.get();
    }

    public Player[] getTargetPlayers() {
        // The cast relies on the target loader returning a Player array.
        return (Player[]) targetPlayersProvider.get();
    }
}
