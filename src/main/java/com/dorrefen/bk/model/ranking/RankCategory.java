/*
 * Describes one ranking category as read from a server plist response and maps its raw strings to
 * app resources and query settings. The name string selects a SupportedRankCategory by substring,
 * and that enum supplies the title string id and the value icon id. Once extraction finishes, the
 * subjectType string is turned into a SupportedSubjectType and kept in a transient field.
 * SupportedSubjectType then gives the subject id to rank for the current session and the query
 * parameters for the ranking request.
 */
package com.dorrefen.bk.model.ranking;

import android.content.Context;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Session;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;

import galvodex.Extract;
import galvodex.external.IOnExtractionFinishListener;


@SuppressFBWarnings(
        value = "IMPLEMENTS_SERIALIZABLE",
        justification = "We need this class to be serializable to put it into Bundle and restore from it"
)
public class RankCategory implements IOnExtractionFinishListener, Serializable {

    private static final long serialVersionUID = 1L;

    @Extract public String name;
    @Extract public String subjectType;
    @Extract public String defaultRankType;
    @Extract public Rank rank;
    @Extract public String[] rankTypes;

    /**
     * Transient, so it is null after deserialization, and also before extraction finishes, until
     * onFinishedExtracting runs again.
     */
    private transient SupportedSubjectType resolvedSubjectType;

    public RankCategory() {
    }

    /**
     * Uses the category's title string when forName finds one. For UNSUPPORTED, whose title id is
     * 0, the raw name is returned. A null name throws in forName.
     */
    public String getLocalizedName(Context context) {
        ResourceManager resMan = ResourceManager.getInstance();
        final SupportedRankCategory category = SupportedRankCategory.forName(name);
        final int nameId = category.getTitleResId();
        String localized = name;
        if (nameId != 0) {
            localized = resMan.getStringFromContext(context, nameId);
        }
        return localized;
    }


    /**
     * Only POINTS looks at subjectType: exactly "player" gives the player icon, and anything else,
     * including "player_tournament" or null, gives the alliance icon. UNSUPPORTED gives 0.
     */
    public int getValueResId() {
        final SupportedRankCategory category = SupportedRankCategory.forName(name);
        return category.getValueResId(subjectType);
    }

    public SupportedSubjectType getSubjectType() {
        return resolvedSubjectType;
    }

    /**
     * Called by the array response extractor right after each category's fields are read, so
     * getSubjectType returns null before that point.
     */
    @Override
    public void onFinishedExtracting() {
        // A null subjectType maps to UNKNOWN, because switching on a null string throws
        // NullPointerException.
        resolvedSubjectType = subjectType == null
                ? SupportedSubjectType.UNKNOWN
                : SupportedSubjectType.parse(subjectType);
    }

    @SuppressFBWarnings(
            value = "IMPLEMENTS_SERIALIZABLE",
            justification = "We need this class to be serializable to put it into Bundle and restore from it"
    )
    public static class Rank implements Serializable {
        private static final long serialVersionUID = 1L;

        @Extract public int world;
        @Extract public String type;
        @Extract public int quantifier = -1;
        @Extract public int subjectId = -1;
        @Extract public String subjectType;
        @Extract public int row = -1;
        @Extract public int rank = -1;
        @Extract public int trend = 0;
        public String descriptionLocKey;

        public Rank() {
        }
    }


    public enum SupportedRankCategory {
        POINTS {
            @Override
            public int getValueResId(String subjectType) {
                if ("player".equals(subjectType)) {
                    return DrawableIds.playerPoints;
                }
                return DrawableIds.alliancePoints;
            }

            @Override
            public int getTitleResId() {
                return StringIds.points;
            }
        },
        CASTLES_CAPTURED {
            @Override
            public int getTitleResId() {
                return StringIds.castlesCaptured;
            }

            @Override
            public int getValueResId(String subjectType) {
                return DrawableIds.castlesCaptured;
            }
        },
        REGIONS_CAPTURED {
            @Override
            public int getTitleResId() {
                return StringIds.regionsCaptured;
            }

            @Override
            public int getValueResId(String subjectType) {
                return DrawableIds.regionsCaptured;
            }
        },
        HEROES_OWNED {
            @Override
            public int getTitleResId() {
                return StringIds.heroesOwned;
            }

            @Override
            public int getValueResId(String subjectType) {
                return DrawableIds.heroesOwned;
            }
        },
        UNSUPPORTED {
            @Override
            public int getTitleResId() {
                return 0;
            }

            @Override
            public int getValueResId(String subjectType) {
                return 0;
            }
        };

        /**
         * Checks run case-sensitively in this order, and the first match wins: "castle_points"
         * gives CASTLES_CAPTURED, while "Points" gives UNSUPPORTED. A null name throws
         * NullPointerException.
         */
        public static SupportedRankCategory forName(String name) {
            if (name.contains("castle")) {
                return CASTLES_CAPTURED;
            } else if (name.contains("points")) {
                return POINTS;
            } else if (name.contains("regions")) {
                return REGIONS_CAPTURED;
            } else if (name.contains("heroes")) {
                return HEROES_OWNED;
            } else {
                return UNSUPPORTED;
            }
        }

        public abstract int getTitleResId();

        public abstract int getValueResId(String playerOrAlliance);
    }

    public enum SupportedSubjectType {
        PLAYER {
            @Override
            public int resolveSubjectId(final Session session) {
                // Returns -1 when the session is not connected, because there is no player id to
                // rank then.
                return session.isConnected() ? session.getPlayer().getId() : -1;
            }

            @Override
            public java.util.Map<String, String> buildQuery() {
                final java.util.Map<String, String> query = new java.util.HashMap<>();
                query.put("rank", "asc");
                return query;
            }
        },
        ALLIANCE {
            @Override
            public int resolveSubjectId(final Session session) {
                // Gives the alliance id only when the session is connected and the player is in an
                // alliance; otherwise it returns -1.
                return session.isConnected() && session.getPlayer().isInAlliance() ? session.getPlayer().getAlliance().getId() : -1;
            }

            @Override
            public java.util.Map<String, String> buildQuery() {
                final java.util.Map<String, String> query = new java.util.HashMap<>();
                query.put("rank", "asc");
                return query;
            }
        },
        UNKNOWN {
            @Override
            public int resolveSubjectId(final Session session) {
                return -1;
            }

            @Override
            public java.util.Map<String, String> buildQuery() {
                return null;
            }
        };

        public abstract java.util.Map<String, String> buildQuery();

        public abstract int resolveSubjectId(Session session);

        private static SupportedSubjectType fromName(String name) {
            // "player_tournament" counts as PLAYER and "tournament" as ALLIANCE. Any other value,
            // including one in different case, gives UNKNOWN.
            switch (name) {
                case "player":
                case "player_tournament":
                    return PLAYER;
                case "alliance":
                case "tournament":
                    return ALLIANCE;
                default:
                    return UNKNOWN;
            }
        }

        static SupportedSubjectType parse(String name) {
            return fromName(name);
        }
    }
}
