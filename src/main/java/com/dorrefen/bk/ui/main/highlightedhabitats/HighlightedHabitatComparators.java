package com.dorrefen.bk.ui.main.highlightedhabitats;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import java.util.Collection;
import java.util.Comparator;

import app.support.Separator;
import app.support.StringIds;

/*package*/ abstract class HighlightedHabitatComparators {
    /**
     * An empty collection gives an empty string; the buffer is pre-sized at 100 characters per
     * habitat as an estimate only.
     */
    public static String buildClipboardText(Worlds worlds, Collection<HighlightedHabitat> habitats) {
        String result = "";
        if (habitats.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder(habitats.size() * 100);
            for (HighlightedHabitat habitat : habitats) {
                // Two separators follow every entry, including the last, which the trim below
                // removes.
                stringBuilder.append(habitat.formatName(worlds)).append(Separator.SEPARATOR).append(Separator.SEPARATOR);
            }
            // drop the trailing separators
            stringBuilder.setLength(stringBuilder.length() - 2);
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Compares by type: {@link com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType}.
     */
    static final class ByTypeComparator implements Comparator<HighlightedHabitat> {
        @Override
        public int compare(HighlightedHabitat lhs, HighlightedHabitat rhs) {
            // Lower type ids come first: ids 1 and 3 put the type-1 habitat first whatever the
            // names.
            int cmp = Integer.compare(lhs.getPublicType().id, rhs.getPublicType().id);
            if (cmp == 0) {
                cmp = lhs.compareName(rhs);
            }
            return cmp;
        }
    }

    /**
     * Compares by allianceName.
     */
    static final class ByAllianceComparator implements Comparator<HighlightedHabitat> {

        @Override
        public int compare(HighlightedHabitat lhs, HighlightedHabitat rhs) {
            // A missing alliance is compared as the null alliance placeholder, whose name is a
            // localized label, so alliance-less habitats sort by that label among real alliance
            // names. Two missing alliances tie and fall through to the name order.
            int cmp;
            if (lhs.getAlliance() == null && rhs.getAlliance() == null) {
                cmp = 0;
            } else if (lhs.getAlliance() == null) {
                cmp = new HighlightedHabitat.NullHighlightedHabitatAlliance().compareTo(rhs.getAlliance());
            } else if (rhs.getAlliance() == null) {
                cmp = lhs.getAlliance().compareTo(new HighlightedHabitat.NullHighlightedHabitatAlliance());
            } else {
                cmp = lhs.getAlliance().compareTo(rhs.getAlliance());
            }
            if (cmp == 0) {
                cmp = lhs.compareName(rhs);
            }

            return cmp;
        }

    }

    /**
     * Compares by player name.
     */
    static final class ByPlayerComparator implements Comparator<HighlightedHabitat> {

        @Override
        public int compare(HighlightedHabitat lhs, HighlightedHabitat rhs) {
            // A missing player is represented by the public type's name, the same owner text
            // formatName writes, and is compared with the other nick ignoring case.
            int cmp;
            if (lhs.getPlayer() == null && rhs.getPlayer() == null) {
                cmp = 0;
            } else if (lhs.getPlayer() == null) {
                cmp = ResourceManager.getInstance().getString(lhs.getPublicType().res.nameRes()).compareToIgnoreCase(rhs.getPlayer().getNick());
            } else if (rhs.getPlayer() == null) {
                cmp = lhs.getPlayer().getNick().compareToIgnoreCase(ResourceManager.getInstance().getString(rhs.getPublicType().res.nameRes()));
            } else {
                cmp = lhs.getPlayer().compareTo(rhs.getPlayer());
            }
            if (cmp == 0) {
                cmp = lhs.compareName(rhs);
            }

            return cmp;
        }

    }


    /**
     * Compares by the diplomacy rank of the habitat's alliance and player.
     */
    static final class ByAllianceRankComparator implements Comparator<HighlightedHabitat> {
        /**
         * Source of relation levels between this account and other alliances and players.
         */
        final Player2 worlds;

        ByAllianceRankComparator(Player2 worlds) {
            this.worlds = worlds;
        }

        @Override
        public int compare(HighlightedHabitat lhs, HighlightedHabitat rhs) {
            int cmp;

            // Missing alliance or player ids become -1 before the relation lookup on both sides.
            int lhsAllianceId = lhs.getAlliance() == null ? -1 : lhs.getAlliance().getId();
            int lhsPlayerId = lhs.getPlayer() == null ? -1 : lhs.getPlayer().getId();
            int lhsRel = worlds.getRelationLevel(lhsAllianceId, lhsPlayerId);
            int rhsAllianceId = rhs.getAlliance() == null ? -1 : rhs.getAlliance().getId();
            int rhsPlayerId = rhs.getPlayer() == null ? -1 : rhs.getPlayer().getId();
            int rhsRel = worlds.getRelationLevel(rhsAllianceId, rhsPlayerId);
            // Relation levels are mapped to diplomacy ranks, and only the ranks are compared, so
            // different levels with one rank fall to the name order.
            int lhsRank = DiplomacyUtils.getDiplomacyRank(lhsRel);
            int rhsRank = DiplomacyUtils.getDiplomacyRank(rhsRel);

            // Lower rank first; same result as Integer.compare on the two ranks.
            if (lhsRank < rhsRank) {
                cmp = -1;
            } else if (lhsRank > rhsRank) {
                cmp = 1;
            } else {
                cmp = 0;
            }

            if (cmp == 0) {
                cmp = lhs.compareName(rhs);
            }

            return cmp;
        }
    }
}
