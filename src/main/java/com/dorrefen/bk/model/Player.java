package com.dorrefen.bk.model;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.common.model.BkDeviceDate;

import support.TextConstants;
import app.support.StringIds;

public class Player implements Habitable, PlayerInfo {

    /**
     * The id of the player.
     */
    private int playerId;
    /**
     * The user name of the player.
     */
    private String nick;
    /**
     * The description offered by the player.
     */
    private String description = "";
    /**
     * The number of points, as shown on the ranking.
     */
    private int points;
    /**
     * The place of the player in the ranking.
     */
    private int rank;
    /**
     * The end date of the attack protection.
     */
    protected BkDeviceDate attackProtectionEnd = null;
    /**
     * The number of habitats in total.
     */
    int habitatCount = -1;
    /**
     * Whether the user is on vacation.
     */
    private boolean onVacation;
    /**
     * The alliance permission.
     */
    private int alliancePermission;
    /**
     * The weekly count of alliance medals.
     */
    private int allianceMedalWeekly;
    /**
     * The total count of alliance medals.
     */
    private int allianceMedals;
    /**
     * Resolves the player's alliance from the first id; it never yields null, so isInAlliance can
     * call getId directly.
     */
    private final IdArrayProvider allianceProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
        @Override
        public Alliance resolveIds(Database database, int[] allianceIds) {
            Alliance alliance;
            if (allianceIds != null && allianceIds.length != 0 && database != null) {
                int allianceId = allianceIds[0];
                alliance = database.getAlliance(allianceId);
                // A full alliance that does not list this player is treated as stale membership
                // and replaced by an id-only alliance.
                if (alliance == null || alliance.isFull() && !alliance.hasPlayer(Player.getIdOf(Player.this))) {
                    // fall back to an alliance that only knows its id
                    alliance = new Alliance(allianceId);
                }
            } else {
                // No ids or no database gives a default alliance.
                alliance = new Alliance();
            }
            return alliance;
        }

        @Override
        public Class getType() {
            return Alliance.class;
        }
    });
    /**
     * Builds the habitat map from ids, skipping ids the database does not know, so the map can be
     * smaller than habitatIds.
     */
    private final IdArrayProvider habitatProvider = new IdArrayProvider(new IdArrayProvider.Loader() {

        @Override
        public HabitatMap resolveIds(Database database, int[] habitatIds) {
            HabitatMap returnedHabitats;
            if (habitatIds != null && database != null) {
                returnedHabitats = new HabitatMap(habitatIds.length);
                for (int habitatId : habitatIds) {
                    PublicHabitat habitat = database.getPublicHabitat(habitatId);
                    if (habitat != null) {
                        // Habitats are keyed by getId2, not by the requested id.
                        returnedHabitats.putHabitat(habitat.getId2(), habitat);
                    }
                }
            } else {
                returnedHabitats = new HabitatMap(0);
            }
            return returnedHabitats;
        }

        @Override
        public Class getType() {
            return PublicHabitat.class;
        }
    });
    /**
     * The ids of the player's habitats.
     */
    private int[] habitatIds = new int[]{};
    /**
     * The current rank info for the player. This will be <code>null</code> until the ranking has
     * been resolved. This can be <code>null</code> if the ranking could not be determined.
     */
    RankTable.Rank primaryRank = null;

    /**
     * Hero rank info, if there is any
     */
    RankTable.Rank heroRank = null;

    /**
     * The ids of the heroes this player has collected so far
     */
    private int[] heroIds = null;

    /**
     * The weighted habitat count
     */
    private int weightedHabitatCount = -1;

    /**
     * Clears an expired protection end on read, once it has no time remaining, so hasAttackProtection turns
     * false once it lapses.
     */
    public BkDeviceDate getAttackProtectionEnd() {
        if (attackProtectionEnd != null && !attackProtectionEnd.hasRemaining()) {
            attackProtectionEnd = null;
        }
        return attackProtectionEnd;
    }

    /**
     * Only the habitat at index 0 is used; with no habitats the result is null.
     */
    public BkDeviceDate getFirstHabitatEndDate() {
        HabitatMap habitats = getHabitats();
        PublicHabitat habitat = null;
        if (habitats != null) {
            habitat = habitats.getAtOrNull(0);
        }
        if (habitat != null) {
            return habitat.getActiveNoobProtectionEnd();
        } else {
            return null;
        }
    }

    public int countHabitatsOfType(PublicHabitat.Type.PublicType publicType) {
        HabitatMap habitats = getHabitats();
        int count = 0;
        if (habitats != null) {
            int i = 0;
            while (i < habitats.size()) {
                PublicHabitat habitat = habitats.getAt(i);

                // Assumes every habitat has a non-null public type.
                if (habitat.getPublicType().equals(publicType)) {
                    count++;
                }

                i++;
            }

        }
        return count;
    }

    /**
     * Return the {@link RankTable.Rank} for the number of heroes this player has
     */
    public RankTable.Rank getHeroRankInfo() {
        return heroRank;
    }

    /**
     * False when there are no habitats.
     */
    public boolean isFirstHabitatFlagged() {
        HabitatMap habitats = getHabitats();
        PublicHabitat habitat = null;
        if (habitats != null) {
            habitat = habitats.getAtOrNull(0);
        }
        if (habitat != null) {
            return habitat.hasNoobProtection();
        } else {
            return false;
        }
    }

    /**
     * Ids of the missions this player may run; only the own player (Player2) knows them.
     */
    public java.util.Set getOwnedMissionIds() {
        return java.util.Collections.emptySet();
    }

    /**
     * A habitatCount below 0 means it was never set, which counts as a change; players that cannot
     * show habitats always report false.
     */
    public boolean hasHabitatCountChanged() {
        HabitatMap habitats;
        habitats = getHabitats();
        if (habitats != null && canShowHabitats()) {
            return habitatCount < 0 || habitatCount != habitats.size();
        } else {
            return false;
        }
    }

    public String getDisplayName(Context context) {
        return getName();
    }

    @Override
    public int getAlliancePermission() {
        return alliancePermission;
    }

    public String getDescription() {
        return description;
    }

    public int getRank() {
        return rank;
    }

    public boolean isInAlliance() {
        return getAlliance().getId() > 0;
    }

    @Override
    public int getPoints() {
        return points;
    }

    public boolean isSamePlayer(PlayerInfo player) {
        return player != null && playerId == player.getId();
    }

    /**
     * Updates this object with data from a server player object.
     *
     * @param player the server player object
     */
    public void updateFromServer(BkServerPlayer player) {
        playerId = player.id;
        nick = player.nick;
        // A null description is stored as an empty string so getDescription never returns null.
        description = player.descriptionText != null ? player.descriptionText : "";
        rank = player.rank;
        points = player.points;
        onVacation = player.isOnVacation;
        attackProtectionEnd = player.attackProtectionEndDate;
        alliancePermission = player.alliancePermission;
        allianceMedalWeekly = player.allianceMedalCountWeekly;
        allianceMedals = player.allianceMedalCount;

        //Prevent overwriting the heroes array with null, if the data was not present
        int[] heroIds = player.playerHeroArray;
        // Keeps the previous hero ids when this response has none.
        if (heroIds != null) {
            this.heroIds = heroIds;
        }

        int habitatCountWeighted = player.habitatCountWeighted;
        // The server sends -1 for an unknown weighted count, so -1 keeps the earlier value.
        if (habitatCountWeighted != -1) {
            this.weightedHabitatCount = habitatCountWeighted;
        }
    }

    /**
     * Call after updateFromServer: ranks are looked up from the points and hero ids that it sets.
     */
    public void updateHabitatsAndAlliance(Database database, BkServerPlayer player) {
        int[] habitatArray = player.habitatArray;
        // A null habitat array leaves the earlier ids, count and loaded habitats as they were.
        if (habitatArray != null) {
            this.habitatIds = habitatArray;
            this.habitatCount = habitatIds.length;
            habitatProvider.setIds(database, habitatArray);
        }
        allianceProvider.setId(database, player.alliance);

        // Gold players are ranked against the premium table; for example, the same points can map
        // to different ranks in the two tables.
        if (player.hasGold()) {
            primaryRank = database.getGenderedPlayerRankTable().findRankForPoints(points);
        } else {
            primaryRank = database.getPlayerRankTable().findRankForPoints(points);
        }

        // With no hero ids, the hero rank is looked up for 0.
        int heroCount = heroIds != null ? heroIds.length : 0;
        this.heroRank = database.getHeroRankTable().findRankForPoints(heroCount);
    }

    public boolean canShowHabitats() {
        return true;
    }

    public boolean isOnVacation() {
        return onVacation;
    }

    public boolean hasAttackProtection() {
        return getAttackProtectionEnd() != null;
    }

    @Override
    public String formatName(Worlds worlds) {
        ResourceManager manager = ResourceManager.getInstance();
        StringBuilder builder = new StringBuilder();
        // When the extended link setting is on, or absent, readable player and alliance text comes
        // before the link itself.
        if (manager.getDefaultPreferences().getBoolean("isExtendedLinkEnabled", true)) {
            builder.append(manager.getStringWithArgs(
                    StringIds.PLAYER_LINK_FORMAT,
                    getName()));
            builder.append(TextConstants.SEPARATOR);
            if (isInAlliance()) {
                builder.append(
                        manager.getStringWithArgs(
                                StringIds.ALLIANCE_LINK_FORMAT,
                                getAlliance().getName()));
                builder.append(TextConstants.SEPARATOR);
            }
        }
        // Link form: scheme, then "://player?", the player id, '&' and the current world code.
        builder.append(manager.getString(StringIds.LINK_SCHEME))
                .append("://player?")
                .append(getId())
                .append('&')
                .append(worlds.getSelectedWorld().id);
        return builder.toString();
    }

    @Override
    public String getName() {
        // Caches the localized placeholder into nick on first access when no nick is set.
        if (nick == null) {
            nick = ResourceManager.getInstance().getString(StringIds.UNKNOWN_PLAYER);
        }
        return nick;
    }

    /**
     * Lists non-zero counts in the order castles, fortresses, cities, metropolises, joined by ",
     * ", each number bound to its name with a no-break space; for example "2 Castle, 1 Fortress".
     */
    public String getHabitatSummary(Context context) {
        int numCastles = countHabitatsOfType(PublicHabitat.Type.PublicType.CASTLE);
        int numForts = countHabitatsOfType(PublicHabitat.Type.PublicType.FORTRESS);
        int numCities = countHabitatsOfType(PublicHabitat.Type.PublicType.CITY);
        int numMetropoli = countHabitatsOfType(PublicHabitat.Type.PublicType.METROPOLIS);

        ResourceManager resourceManager = ResourceManager.getInstance();
        String habitatSummary = "";
        if (numCastles > 0) {
            habitatSummary = habitatSummary + resourceManager.formatNumber(numCastles) + "\u00a0" + resourceManager.getStringFromContext(context, StringIds.CASTLE_NAME);
        }
        if (numCastles > 0 && numForts > 0) {
            habitatSummary = habitatSummary + ", ";
        }

        if (numForts > 0) {
            habitatSummary = habitatSummary + resourceManager.formatNumber(numForts) + "\u00a0" + resourceManager.getStringFromContext(context, StringIds.FORTRESS_NAME);
        }
        // Cities and metropolises are only listed when the session enables those features.
        if (GameSession2.getInstance().getDefaultValues().featureCity) {
            if ((numCastles > 0 || numForts > 0) && numCities > 0) {
                habitatSummary = habitatSummary + ", ";
            }

            if (numCities > 0) {
                habitatSummary = habitatSummary + resourceManager.formatNumber(numCities) + "\u00a0" + resourceManager.getStringFromContext(context, StringIds.CITY_NAME);
            }
        }
        if (GameSession2.getInstance().getDefaultValues().featureMetropolis) {
            if ((numCastles > 0 || numForts > 0 || numCities > 0) && numMetropoli > 0) {
                habitatSummary = habitatSummary + ", ";
            }

            if (numMetropoli > 0) {
                habitatSummary = habitatSummary + resourceManager.formatNumber(numMetropoli) + "\u00a0" + resourceManager.getStringFromContext(context, StringIds.METROPOLIS_NAME);
            }
        }
        return habitatSummary;
    }

    @Override
    public int getId() {
        return playerId;
    }

    @Override
    public int getAllianceMedals() {
        return allianceMedals;
    }

    /**
     * Return the {@link RankTable.Rank} for the points of this player
     */
    public RankTable.Rank getPrimaryRank() {
        return primaryRank;
    }

    @Override
    public String toString() {
        // Uses the raw nick field, so this may print "null" where getName would substitute a
        // placeholder.
        return "[" + nick + " (" + playerId + ")]";
    }

    public HabitatMap getHabitats() {
        return (HabitatMap) habitatProvider.get();
    }

    /**
     * The ids of the player's habitats.
     *
     * @return an array of habitat ids
     */
    public int[] getHabitatIdList() {
        return habitatIds;
    }

    /**
     * Returns the alliance this player is a member of.
     *
     * @return the alliance
     */
    public Alliance getAlliance() {
        return (Alliance) allianceProvider.get();
    }

    /**
     * The own alliance that this player's relations toward other alliances are counted from; only
     * the own player (Player2) has one, any other player gives null (relation 0).
     */
    public OwnAlliance getRelationContext() {
        return null;
    }

    /**
     * Returns the weighted habitat count
     *
     * @return -1 if unknown
     */
    @Override
    public int getWeightedHabitatCount() {
        return weightedHabitatCount;
    }

    /**
     * Returns an int array of hero ids this player has collected
     */
    public int[] getHeroIds() {
        return heroIds;
    }

    @Override
    public int getAllianceMedalWeekly() {
        return allianceMedalWeekly;
    }

    /**
     * Static accessor used by the alliance loader to read the player id.
     */
    static int getIdOf(Player player) {
        return player.playerId;
    }
}
