/*
 * Models a bookmarked habitat: fixed id, map coordinates, points, a value, an optional name and a
 * public type, plus a mutable owning player who may belong to an alliance. A missing name falls
 * back to the type label plus the id. Natural order is a case-insensitive name comparison, which
 * each comparator in HighlightedHabitatComparators also uses to break ties. The nested player and
 * alliance classes have value equality over their fields and order by name. Placeholder subclasses
 * fix id and points to -1 and take their label from a string resource.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.io.Serializable;
import java.util.Locale;

import app.support.Separator;
import app.support.StringIds;

public class HighlightedHabitat implements Habitable, Comparable<HighlightedHabitat> {

    private final int habitatId;
    private final int x;
    private final int y;
    private final int points;
    private final int value;
    private final String name;
    /**
     * Used for the fallback name, the info text in formatName and the owner text when no player is
     * set.
     */
    private final PublicHabitat.Type.PublicType publicType;

    /**
     * The only mutable field; null means no owner, and getAlliance then returns null as well.
     */
    private HighlightedHabitatPlayer player;

    public HighlightedHabitat(int habitatId, int x, int y, int points, int value, String name, PublicHabitat.Type.PublicType publicType) {
        this.habitatId = habitatId;
        this.x = x;
        this.y = y;
        this.points = points;
        this.value = value;
        this.name = name;
        this.publicType = publicType;
    }

    /**
     * The fallback name is rebuilt on each call rather than cached, because the name field is
     * final.
     */
    public String getName() {
        String _name = name;
        if (name == null) {
            ResourceManager gameHelper = ResourceManager.getInstance();
            // Locale.ENGLISH keeps the id in Western digits whatever the device locale; a type
            // label L and id 42 give "L 42".
            _name = String.format(Locale.ENGLISH, "%s %d", gameHelper.getString(publicType.res.getLabelRes()), habitatId);
        }
        return _name;
    }

    @Override
    public String formatName(Worlds worlds) {
        ResourceManager gameHelper = ResourceManager.getInstance();
        StringBuilder habitatNameBuilder = new StringBuilder();

        boolean isExtendedLink = gameHelper.getDefaultPreferences().getBoolean("isExtendedLinkEnabled", true);
        if (isExtendedLink) {
            habitatNameBuilder.append(gameHelper.getStringWithArgs(publicType.res.infoTextRes(), this.getName()));
            habitatNameBuilder.append(Separator.SEPARATOR);
            // With no player the owner line shows the public type's name, matching the fallback
            // used by ByPlayerComparator.
            habitatNameBuilder.append(gameHelper.getStringWithArgs(StringIds.Sj, this.getPlayer() == null ? gameHelper
                    .getString(this.getPublicType().res.nameRes())
                    : this.getPlayer().getNick()));
            habitatNameBuilder.append(Separator.SEPARATOR);
            if (this.getAlliance() != null) {
                habitatNameBuilder.append(gameHelper.getStringWithArgs(StringIds.s1, this.getAlliance().getName()));
                habitatNameBuilder.append(Separator.SEPARATOR);
            }
        }
        if (worlds.getSelectedWorld() != null) {
            habitatNameBuilder.append(gameHelper.getString(StringIds.tf))
                    .append("://coordinates?").append(this.getX()).append(',').append(this.getY())
                    .append('&').append(worlds.getSelectedWorld().name);
        }
        return habitatNameBuilder.toString();
    }

    /**
     * Compares resolved names ignoring case, so unnamed habitats compare by fallback text: "L 10"
     * sorts before "L 9" because comparison is by characters, not numbers.
     */
    public int compareName(HighlightedHabitat another) {
        return getName().compareToIgnoreCase(another.getName());
    }

    /**
     * Null when there is no player or the player has no alliance.
     */
    public HighlightedHabitatAlliance getAlliance() {
        HighlightedHabitatAlliance alliance = null;
        if (player != null) {
            alliance = HighlightedHabitatPlayer.allianceOf(player);
        }
        return alliance;
    }

    public int getHabitatId() {
        return habitatId;
    }

    @Override
    public int compareTo(HighlightedHabitat another) {
        return compareName(another);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public HighlightedHabitatPlayer getPlayer() {
        return player;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Map distance to this bookmark; -1 (unknown): a bookmark holds no distance and no habitat to
     * measure from is handed in, so no distance text is shown.
     */
    public int getDistance() {
        return -1;
    }

    /**
     * Set after construction; it changes getAlliance, formatName and the owner-based comparators.
     */
    public void setPlayer(HighlightedHabitatPlayer player) {
        this.player = player;
    }

    public PublicHabitat.Type.PublicType getPublicType() {
        return publicType;
    }

    /**
     * Owner of one or more bookmarks, serializable and ordered by nick ignoring case. Equality and
     * hash use id, points, nick and alliance.
     */
    public static class HighlightedHabitatPlayer implements Comparable<HighlightedHabitatPlayer>, Serializable {
        private final int mPlayerId;
        private final int mPlayerPoints;
        /**
         * Not final because getNick fills in a default label on demand.
         */
        private String mPlayerNick;
        private HighlightedHabitatAlliance mAlliance;

        public HighlightedHabitatPlayer(int playerId, String playerNick, int points) {
            mPlayerId = playerId;
            mPlayerNick = playerNick;
            mPlayerPoints = points;
        }

        public int getId() {
            return mPlayerId;
        }

        /**
         * Returns the player nick.
         *
         * @return The player nick, or a default label if none is set.
         */
        public String getNick() {
            if (mPlayerNick == null) {
                // The fallback is written back into the field on the first call, so later equals
                // and hashCode see the label instead of null.
                mPlayerNick = ResourceManager.getInstance().getString(StringIds.Bh);
            }
            return mPlayerNick;
        }

        /*package*/ int getPoints() {
            return mPlayerPoints;
        }

        /**
         * Returns the player alliance.
         *
         * @return The player alliance or <code>null</code> if the player is not part of an
         * alliance.
         */
        public HighlightedHabitatAlliance getAlliance() {
            return mAlliance;
        }

        public void setAlliance(HighlightedHabitatAlliance alliance) {
            mAlliance = alliance;
        }

        /**
         * Requires the exact same class, so a placeholder subclass never equals a plain player
         * with identical values.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HighlightedHabitatPlayer player = (HighlightedHabitatPlayer) o;

            if (mPlayerId != player.mPlayerId) return false;
            if (mPlayerPoints != player.mPlayerPoints) return false;
            if (mPlayerNick != null ? !mPlayerNick.equals(player.mPlayerNick) : player.mPlayerNick != null)
                return false;
            return mAlliance != null ? mAlliance.equals(player.mAlliance) : player.mAlliance == null;
        }

        @Override
        public int hashCode() {
            // 31-based mix of the four fields used by equals; a null nick or alliance adds 0.
            int result = mPlayerId;
            result = 31 * result + mPlayerPoints;
            result = 31 * result + (mPlayerNick != null ? mPlayerNick.hashCode() : 0);
            result = 31 * result + (mAlliance != null ? mAlliance.hashCode() : 0);
            return result;
        }

        /*package*/ static HighlightedHabitatAlliance allianceOf(HighlightedHabitatPlayer player) {
            return player.mAlliance;
        }

        /**
         * Goes through getNick, so a null nick compares as the default label and is stored as a
         * side effect.
         */
        @Override
        public int compareTo(HighlightedHabitatPlayer another) {
            return getNick().compareToIgnoreCase(another.getNick());
        }
    }

    /**
     * Immutable alliance value whose name may be null. Equality and hash cover id, points and
     * name.
     */
    public static class HighlightedHabitatAlliance implements Comparable<HighlightedHabitatAlliance>, Serializable {
        private final int mAllianceId;
        private final int mAlliancePoints;
        private final String mAllianceName;

        public HighlightedHabitatAlliance(int id, String name, int points) {
            mAllianceId = id;
            mAllianceName = name;
            mAlliancePoints = points;
        }

        public int getId() {
            return mAllianceId;
        }

        /**
         * Returns the alliance name.
         *
         * @return The alliance name. Might be <code>null</code>.
         */
        public String getName() {
            return mAllianceName;
        }

        /**
         * Returns the alliance points.
         *
         * @return The alliance points.
         */
        /*package*/ int getPoints() {
            return mAlliancePoints;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HighlightedHabitatAlliance that = (HighlightedHabitatAlliance) o;

            if (mAllianceId != that.mAllianceId) return false;
            if (mAlliancePoints != that.mAlliancePoints) return false;
            return mAllianceName != null ? mAllianceName.equals(that.mAllianceName) : that.mAllianceName == null;
        }

        @Override
        public int hashCode() {
            // Name hash comes first here, unlike the player hash, but it covers the same fields as
            // equals.
            int result = mAllianceName != null ? mAllianceName.hashCode() : 0;
            result = 31 * result + mAllianceId;
            result = 31 * result + mAlliancePoints;
            return result;
        }

        /**
         * Null names sort first: two nulls give 0, null against "A" gives -1, "A" against null
         * gives 1; otherwise names compare ignoring case.
         */
        @Override
        public int compareTo(HighlightedHabitatAlliance another) {
            String name = getName();
            String otherName = another.getName();
            if (name == null || otherName == null) {
                return name == otherName ? 0 : (name == null ? -1 : 1);
            }
            return name.compareToIgnoreCase(otherName);
        }
    }

    /**
     * Placeholder owner with id and points -1 and a nick from a string resource; -1 points hide
     * the points text in PlayerBookmarksSection.
     */
    static class HighlightedHabitatFreeEmperor extends HighlightedHabitatPlayer {
        HighlightedHabitatFreeEmperor() {
            super(-1, ResourceManager.getInstance().getString(StringIds.dc), -1);
        }
    }

    /**
     * Same placeholder pattern as above, with its own string resource for the nick.
     */
    static class HighlightedHabitatFreeKing extends HighlightedHabitatPlayer {
        HighlightedHabitatFreeKing() {
            super(-1, ResourceManager.getInstance().getString(StringIds.kc), -1);
        }
    }

    /**
     * Same placeholder pattern, id and points -1, nick from its own string resource.
     */
    static class HighlightedHabitatFreeKnight extends HighlightedHabitatPlayer {
        HighlightedHabitatFreeKnight() {
            super(-1, ResourceManager.getInstance().getString(StringIds.lc), -1);
        }
    }

    /**
     * Same placeholder pattern, id and points -1, nick from its own string resource.
     */
    static class HighlightedHabitatFreeLord extends HighlightedHabitatPlayer {
        HighlightedHabitatFreeLord() {
            super(-1, ResourceManager.getInstance().getString(StringIds.mc), -1);
        }
    }

    /**
     * Alliance placeholder with id and points -1 and a localized name; ByAllianceComparator
     * compares it in place of a missing alliance, and AllianceBookmarksSection sets no subtitle
     * for its -1 points.
     */
    static class NullHighlightedHabitatAlliance extends HighlightedHabitatAlliance {
        NullHighlightedHabitatAlliance() {
            super(-1, ResourceManager.getInstance().getString(StringIds.zh), -1);
        }
    }
}
