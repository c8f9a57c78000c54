/*
 * Maps each alliance newsfeed report kind, identified by a server id, to its icon, text, title,
 * target label and server availability. Each constant overrides getResId and getText, and some
 * also override getTitle and isAvailable. Each constant carries a private Target that builds the
 * target name from the report's sender, receiver or variables, or from the current session. A
 * static table, filled once all constants exist, lets fromId turn a server id into a constant and
 * falls back to UNKNOWN. A separate order value, distinct from the id, lets
 * AllianceReportTypeCursor hand out the types in display order starting at zero.
 */
package com.dorrefen.bk.model.alliance;

import android.content.Context;
import android.util.SparseArray;

import app.support.DrawableIds;
import app.support.GameSession;
import app.support.StringIds;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.model.server.DefaultValues;

/**
 * The type of a report. The type encodes the target of the report and the content (text/image).
 */
public enum AllianceReportType {
    /**
     * Default type when there is no type available.
     */
    UNKNOWN(-1, -1, Target.UNKNOWN) {
        // Resource id 0 stands for no icon. UNKNOWN has order -1, so the cursor, which starts
        // counting at 0, never returns it.
        @Override
        public int getResId(final AllianceReport report) {
            return 0;
        }

        // Returns null rather than an empty string. Since UNKNOWN does not override getTitle, its
        // title is null as well.
        @Override
        public String getText(Context context, AllianceReport report) {
            return null;
        }
    },
    /**
     * You received an invitation
     */
    INVITATION_SENT(1, 0, Target.RECEIVING_PLAYER) {
        // Like most constants, the icon and text here are fixed resources that ignore the report.
        // That is why the default getTitle, which passes a null report to getText, works for them.
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.invitation_sent;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.invitation_sent);
        }
    },
    /**
     * Your invitation was accepted
     */
    INVITATION_ACCEPTED(2, 1, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.invitation_accepted;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.invitation_accepted);
        }
    },
    /**
     * Your invitation was declined
     */
    INVITATION_DECLINED(3, 2, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.invitation_declined;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.invitation_declined);
        }
    },
    /**
     * You have been dismissed from your alliance
     */
    PLAYER_DISMISSED(4, 3, Target.RECEIVING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.player_dismissed;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.player_dismissed);
        }
    },
    /**
     * You were granted a new permission
     */
    PERMISSION_CHANGED(5, 4, Target.RECEIVING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.permission_changed;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.permission_changed);
        }
    },
    /**
     * A player left your alliance
     */
    MEMBER_LEAVES_ALLIANCE(6, 5, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.member_left;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.member_left);
        }
    },
    /**
     * Your diplomacy changed
     */
    DIPLOMACY_CHANGED(7, 6, Target.ALLIANCE) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.diplomacy_changed;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.diplomacy_changed);
        }
    },
    /**
     * An application has been sent.
     */
    APPLICATION_SENT2(8, 8, Target.SENDING_PLAYER) {
        // Order is 8, not 7, because order 7 belongs to ALLIANCE_DESCRIPTION_CHANGED. The cursor
        // therefore returns that type between DIPLOMACY_CHANGED and this one, although its server
        // id is 32.
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.application_sent;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.application_sent);
        }
    },
    /**
     * An application has been accepted.
     */
    APPLICATION_ACCEPTED(9, 9, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.application_accepted;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.application_accepted);
        }
    },
    /**
     * An application has been declined.
     */
    APPLICATION_DECLINED(10, 10, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.application_declined;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.application_declined);
        }
    },
    /**
     * Castles have been captured
     */
    CASTLES_CAPTURED(11, 11, Target.CASTLE) {
        // The icon depends on the captured habitat's type. getCapturedHabitatType picks the
        // PublicType, and its res supplies the conquest icon. getTitle is not overridden, so the
        // title also reaches the getText below, with a null report passed to
        // getCapturedHabitatType.
        @Override
        public int getResId(final AllianceReport report) {
            PublicHabitat.Type.PublicType habitatType = AllianceReport.getCapturedHabitatType(report);
            return habitatType.res.conquestIconRes();
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            PublicHabitat.Type.PublicType habitatType = AllianceReport.getCapturedHabitatType(report);
            return ResourceManager.getInstance().getStringFromContext(context,
                    habitatType.res.conquestSuccessRes());
        }
    },
    /**
     * Castles have been lost
     */
    CASTLE_LOST(12, 12, Target.CASTLE) {
        // Uses the same captured-habitat lookup as CASTLES_CAPTURED, but picks the abandon icon
        // and abandon title resources instead of the conquest ones.
        @Override
        public int getResId(final AllianceReport report) {
            PublicHabitat.Type.PublicType habitatType = AllianceReport.getCapturedHabitatType(report);
            return habitatType.res.abandonIconRes();
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            PublicHabitat.Type.PublicType habitatType = AllianceReport.getCapturedHabitatType(report);
            return ResourceManager.getInstance().getStringFromContext(context,
                    habitatType.res.abandonTitleRes());
        }
    },
    /**
     * Ranking position has changed
     */
    RANKING_POSITION_CHANGED(13, 13, Target.RANKINGS) {
        @Override
        public int getResId(final AllianceReport report) {
            // A missing report or missing variables falls back to the "better" icon. This is also
            // the path taken when no report data exists.
            if (report == null) {
                return DrawableIds.ranking_better;
            } else if (report.variables == null) {
                return DrawableIds.ranking_better;
            } else {
                // Equal positions count as worse. Examples: old 5 and new 3 gives ranking_better;
                // old 3 and new 5 gives ranking_worse; old 4 and new 4 gives ranking_worse.
                return report.variables.oldRankingPosition <= report.variables.newRankingPosition ?
                        DrawableIds.ranking_worse : DrawableIds.ranking_better;
            }
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            // The default getTitle passes a null report, so the title is always the plain
            // ranking_position_changed string. A real report with variables gets the formatted
            // text instead; for example, new position 3 is inserted into
            // ranking_position_changed_format.
            if (report == null || report.variables == null) {
                return ResourceManager.getInstance().getStringFromContext(context,
                        StringIds.ranking_position_changed);
            } else {
                return ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.ranking_position_changed_format, report.variables.newRankingPosition);
            }
        }
    },
    /**
     * A fortress was created
     */
    FORTRESS_CREATED(14, 14, Target.CASTLE) {
        @Override
        public int getResId(final AllianceReport report) {
            // The icon comes from the fortress habitat type's resources, whatever the report
            // holds.
            return PublicHabitat.Type.FORTRESS.publicType.res.foundIconRes();
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.fortress_created);
        }

        @Override
        public boolean isAvailable() {
            // Reads the flag from the active session's default values on every call, so the answer
            // follows whichever server is current.
            return GameSession2.getInstance().getDefaultValues().featureFortress;
        }
    },
    /**
     * A city was created
     */
    CITY_CREATED(15, 15, Target.CASTLE) {
        @Override
        public int getResId(final AllianceReport report) {
            return PublicHabitat.Type.CITY.publicType.res.foundIconRes();
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.city_created);
        }

        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureCity;
        }
    },
    /**
     * A metropolis was created
     */
    METROPOLIS_CREATED(38, 16, Target.CASTLE) {
        // The server id is 38, the highest, but the order is 16. The cursor therefore returns this
        // type right after CITY_CREATED.
        @Override
        public int getResId(final AllianceReport report) {
            return PublicHabitat.Type.METROPOLIS.publicType.res.foundIconRes();
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.metropolis_created);
        }

        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureMetropolis;
        }
    },
    /**
     * Help application was accepted
     */
    ALLIANCE_HELP_ACCEPTED(16, 17, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.alliance_help;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.alliance_help_accepted);
        }
    },
    /**
     * A bridge was shared
     */
    SUPPORT_BRIDGE_SHARED(17, 18, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.alliance_notice;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.support_bridge_shared);
        }
    },
    /**
     * Region captured
     */
    REGION_CAPTURED(18, 19, Target.REGION) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.region_captured;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.region_captured);
        }

        // Each region-related type, and REGION_BUILDING_UPGRADE_STARTED, is gated by the same
        // featureRegion flag.
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureRegion;
        }
    },
    /**
     * Region lost
     */
    REGION_LOST(19, 20, Target.REGION) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.region_lost;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.region_lost);
        }

        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureRegion;
        }
    },
    /**
     * Region pending
     */
    REGION_PENDING(20, 21, Target.REGION) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.region_pending;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.region_pending);
        }

        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureRegion;
        }
    },
    /**
     * Resources posted in alliance treasury newsfeed
     */
    RESOURCES_DEPOSITED(21, 22, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.resources_deposited;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.resources_deposited);
        }

        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureAllianceTreasury;
        }
    },
    /**
     * Treasury upgrade started
     */
    TREASURY_UPGRADE_STARTED(22, 23, Target.SENDING_PLAYER) {
        // Overrides getTitle with a dedicated title string, instead of reusing getText with a null
        // report.
        @Override
        public String getTitle(Context context) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.treasury_upgrade_started_title);
        }

        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.treasury_upgrade_started;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.treasury_upgrade_started);
        }

        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureAllianceTreasury;
        }
    },
    /**
     * Treasury upgrade sped up
     */
    TREASURY_UPGRADE_SPED_UP(23, 24, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.treasury_upgrade_sped_up;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.treasury_upgrade_sped_up);
        }

        @Override
        public boolean isAvailable() {
            // Returns false regardless of any server flag. Callers that filter by isAvailable
            // therefore leave this type out.
            return false;
        }
    },
    /**
     * Treasury upgrade finished
     */
    TREASURY_UPGRADE_FINISHED(24, 25, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.treasury_upgrade_finished;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.treasury_upgrade_finished);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    },
    /**
     * Region building upgraded started
     */
    REGION_BUILDING_UPGRADE_STARTED(25, 26, Target.REGION) {
        @Override
        public String getTitle(Context context) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.region_building_upgrade_started_title);
        }

        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.region_building_upgrade_started;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.region_building_upgrade_started);
        }

        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureRegion;
        }
    },
    /**
     * Region building upgraded sped up
     */
    REGION_BUILDING_UPGRADE_SPED_UP(26, 27, Target.REGION) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.region_building_upgrade_sped_up;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.region_building_upgrade_sped_up);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    },
    /**
     * Region building upgraded finished
     */
    REGION_BUILDING_UPGRADE_FINISHED(27, 28, Target.REGION) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.region_building_upgrade_finished;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.region_building_upgrade_finished);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    },
    /**
     * A tournament started.
     */
    TOURNAMENT_STARTED(28, 29, Target.TOURNAMENT) {
        @Override
        public String getText(final Context context, final AllianceReport report) {
            // The text is the report's translation of the tournament's title localisation key. It
            // is only looked up when the report, its details, its variables and the tournament are
            // all present.
            CharSequence text = null;
            if (report != null && report.getDetails() != null && report.variables != null && report.variables.tournament != null) {
                text = report.getDetails().getTranslation(context, report.variables.tournament.getTitleLocKey());
            }
            // A missing link in that chain, or a null translation, yields an empty string rather
            // than null.
            return text != null ? text.toString() : "";
        }

        @Override
        public boolean isAvailable() {
            final DefaultValues dv = GameSession2.getInstance().getDefaultValues();
            // Both the tournament feature and its newsfeed entries must be enabled for this type
            // to count as available.
            return dv.featureAllianceTournaments && dv.featureTournamentNewsfeedEntries;
        }

        @Override
        public String getTitle(final Context context) {
            // A dedicated title is needed here because getText with a null report would return an
            // empty string.
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.tournament_started_title);
        }

        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.tournament;
        }
    },
    /**
     * Tournament ended
     */
    TOURNAMENT_ENDED(29, 30, Target.TOURNAMENT) {

        @Override
        public String getText(final Context context, final AllianceReport report) {
            // A rank of -1 is treated as "no rank" and gives an empty string; for example, rank 4
            // is formatted into tournament_rank_format. getTitle is not overridden, so the title
            // of this type is always empty.
            boolean show = report != null && report.variables != null && report.variables.tournament != null && report.variables.tournament.getRank() != -1;
            return show ? ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.tournament_rank_format, report.variables.tournament.getRank()) : "";
        }

        @Override
        public int getResId(AllianceReport report) {
            return DrawableIds.tournament;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    },
    /**
     * Tournament reward claimed
     */
    TOURNAMENT_REWARD_CLAIMED(30, 31, Target.TOURNAMENT) {

        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.tournament;
        }

        @Override
        public String getText(final Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.tournament_reward_claimed);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    },
    /**
     * Alliance shop purchase
     */
    ALLIANCE_SHOP_PURCHASE(31, 32, Target.SENDING_PLAYER) {
        @Override
        public boolean isAvailable() {
            final DefaultValues dv = GameSession2.getInstance().getDefaultValues();
            // Needs both the alliance shop feature and its newsfeed flag.
            return dv.featureAllianceShop && dv.featureAllianceShopNewsfeed;
        }

        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.alliance_shop;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.alliance_shop_purchase);
        }
    },
    /**
     * Alliance description changed
     */
    ALLIANCE_DESCRIPTION_CHANGED(32, 7, Target.SENDING_PLAYER) {
        // The server id is 32 but the order is 7, so the cursor places this type between
        // DIPLOMACY_CHANGED and APPLICATION_SENT2.
        @Override
        public int getResId(AllianceReport report) {
            return DrawableIds.alliance_notice;
        }

        @Override
        public String getText(Context context, AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.alliance_description_changed);
        }

        @Override
        public boolean isAvailable() {
            final DefaultValues dv = GameSession2.getInstance().getDefaultValues();
            return dv.featureAllianceDescriptionNewsfeed;
        }
    },
    /**
     * Alliance banner set to new
     */
    ALLIANCE_BANNER_RAISED(33, 33, Target.SENDING_PLAYER) {

        @Override
        public String getTitle(final Context context) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.alliance_banner_raised_title);
        }

        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.alliance_banner;
        }

        @Override
        public String getText(final Context context, final AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.alliance_banner_raised);
        }

        @Override
        public boolean isAvailable() {
            final DefaultValues dv = GameSession2.getInstance().getDefaultValues();
            // Availability follows the featureDranoNix flag alone.
            return dv.featureDranoNix;
        }
    },
    /**
     * Alliance banner extended
     */
    ALLIANCE_BANNER_EXTENDED(34, 34, Target.SENDING_PLAYER) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.alliance_banner;
        }

        @Override
        public String getText(final Context context, final AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.alliance_banner_extended);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    },
    /**
     * Country created
     */
    COUNTRY_CREATED(35, 35, Target.COUNTRY) {

        @Override
        public String getTitle(final Context context) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.country_created_title);
        }

        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.country;
        }

        @Override
        public String getText(final Context context, final AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.country_created);
        }

        @Override
        public boolean isAvailable() {
            DefaultValues dv = GameSession2.getInstance().getDefaultValues();
            // Only COUNTRY_CREATED among the country types follows a server flag; the other two
            // return false.
            return dv.featureCountryNewsfeed;
        }
    },
    /**
     * Country extended
     */
    COUNTRY_EXTENDED(36, 36, Target.COUNTRY) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.country;
        }

        @Override
        public String getText(final Context context, final AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.country_extended);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    },
    /**
     * Country benefit upgraded
     */
    COUNTRY_BENEFIT_UPGRADED(37, 37, Target.COUNTRY) {
        @Override
        public int getResId(final AllianceReport report) {
            return DrawableIds.country;
        }

        @Override
        public String getText(final Context context, final AllianceReport report) {
            return ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.country_benefit_upgraded);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    },;

    /**
     * The strategy that getTargetText delegates to. Constants that share a Target share the same
     * target-name logic.
     */
    private final Target mTarget;
    /**
     * The server id of this type
     */
    public final int id;
    /**
     * Position in display order. Across all constants except UNKNOWN, the orders run from 0 to 37
     * with no gaps or repeats, and AllianceReportTypeCursor depends on that.
     */
    private final int mOrder;

    /**
     * Types by id
     */
    public final static SparseArray<AllianceReportType> typesById = new SparseArray<AllianceReportType>();

    // Build table
    static {
        // Java forbids enum constructors from touching the enum's static fields, so the table is
        // filled here, after all constants exist. If two constants shared an id, the later one
        // would overwrite the earlier.
        for (AllianceReportType e : values()) {
            typesById.put(e.id, e);
        }
    }

    /**
     * Retrieve the type associated to id (or UNKNOWN).
     *
     * @param id the server id
     * @return the type
     */
    public static AllianceReportType fromId(final int id) {
        // Any id not in the table maps to UNKNOWN. For example, fromId(38) gives
        // METROPOLIS_CREATED and fromId(99) gives UNKNOWN; fromId(-1) returns UNKNOWN through its
        // own table entry.
        return typesById.get(id, UNKNOWN);
    }

    /**
     * Cursor class. Useful to iterate types by order.
     */
    public final static class AllianceReportTypeCursor {
        /**
         * The next order value to hand out. It is held per cursor, so each create() starts again
         * at 0.
         */
        private int nextOrder = 0;

        /**
         * Private, so cursors can only be obtained through create().
         */
        private AllianceReportTypeCursor() {
        }

        /**
         * Returns the next type or null when there is no next one left.
         */
        public AllianceReportType nextType() {
            // Scans every constant on each call for the one whose order equals nextOrder, then
            // advances nextOrder. The first call returns INVITATION_SENT (order 0) and the eighth
            // returns ALLIANCE_DESCRIPTION_CHANGED (order 7). isAvailable is not consulted here,
            // so unavailable types are returned too.
            for (AllianceReportType e : values()) {
                int order = e.getOrder();
                if (order == nextOrder) {
                    nextOrder++;
                    return e;
                }
            }
            // Reached once nextOrder passes 37, or at any gap in the order sequence. nextOrder
            // then stops advancing, so later calls keep returning null.
            return null;
        }

        public static AllianceReportTypeCursor create() {
            return new AllianceReportTypeCursor();
        }
    }

    AllianceReportType(final int id, final int order, final Target target) {
        this.id = id;
        this.mTarget = target;
        this.mOrder = order;
    }

    /**
     * Returns the icon of this report type
     *
     * @param report
     *            The report
     * @return resource id of the icon
     */
    public abstract int getResId(final AllianceReport report);

    /**
     * Returns the text of this report type.
     *
     * @param context The context.
     * @param report The report.
     * @return The text.
     */
    public abstract String getText(final Context context, final AllianceReport report);

    /**
     * Returns the title of this report type.
     *
     * @param context The context.
     * @return The title.
     */
    public String getTitle(final Context context) {
        // Passes a null report, so every getText reached this way must cope with null.
        // RANKING_POSITION_CHANGED returns its plain string and TOURNAMENT_ENDED returns an empty
        // string.
        return getText(context, null);
    }

    /**
     * Returns the order of this type.
     * @return the order of this type.
     */
    public int getOrder() {
        return mOrder;
    }

    /**
     * Get the text with target information of this report type
     *
     * @param report
     *            The report
     * @param context
     *            The context
     * @return The target text
     */
    public String getTargetText(final AllianceReport report, final Context context) {
        // The Target strategies read report fields directly, so most of them expect a non-null
        // report.
        return mTarget.getTargetName(report, context);
    }

    /**
     * Returns whether this type is available on the now active server.
     */
    public boolean isAvailable() {
        // Constants that depend on a server feature override this, reading flags from
        // GameSession2's default values at call time.
        return true;
    }

    /**
     * Each variant derives the label for the subject of a report. Depending on the variant, it
     * uses the sender, the receiver, the report variables or the logged-in player's alliance.
     */
    private enum Target {
        UNKNOWN {
            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                // Ignores the report and returns a fixed "unknown" string.
                return ResourceManager.getInstance().getStringFromContext(context, StringIds.report_target_unknown);
            }
        },
        RECEIVING_PLAYER {
            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                // Returns the receiver's name, or an empty string when the report has no receiver.
                Player player = report.receiver;
                return player != null ? player.getName() : "";
            }
        },
        SENDING_PLAYER {
            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                Player player = report.sender;
                return player != null ? player.getName() : "";
            }
        },
        ALLIANCE {
            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                // Uses the alliance carried in the report variables. An empty string covers a
                // missing variables object or a missing alliance.
                if (report.variables != null && report.variables.alliance != null) {
                    return report.variables.alliance.name;
                } else {
                    return "";
                }
            }
        },
        CASTLE {
            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                // Castle reports are labelled with the sending player's name, the same way as
                // SENDING_PLAYER.
                Player player = report.sender;
                return player != null ? player.getName() : "";
            }
        },
        RANKINGS {
            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                // Return alliance name
                GameSession session = GameSession.from(context);
                // Ignores the report and shows the current player's own alliance name. The result
                // stays empty without a session, when not connected, without an alliance, or when
                // the alliance has no name.
                String targetName = "";
                if (session != null) {
                    // getPlayer is only called while the session is connected.
                    Alliance alliance = session.session.isConnected() ? session.session.getPlayer().getAlliance() : null;
                    if (alliance != null && alliance.getName() != null) {
                        targetName = alliance.getName();
                    }
                }
                return targetName;
            }
        },
        REGION {
            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                // Prefers variables.regionId. When that is -1, it falls back to the id of
                // variables.region, and without variables the lookup uses -1.
                int regionId = report.variables != null ? report.variables.regionId : -1;
                if (regionId == -1 && report.variables != null && report.variables.region != null) {
                    regionId = report.variables.region.getId();
                }
                // Looks the region up in the current game state's regions, so the name reflects
                // the locally known region. An unfound region gives an empty string.
                AbstractModelObject r = (BkRegion) GameSession2.getInstance().getGameState().regions.findById(regionId);
                return r != null ? r.getName(context) : "";
            }
        },
        TOURNAMENT {

            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                // When the report carries a tournament with a real rank, a generic tournament
                // target label replaces the sender's name.
                if (report.variables != null && report.variables.tournament != null && report.variables.tournament.getRank() != -1) {
                    return ResourceManager.getInstance().getStringFromContext(context, StringIds.tournament_target);
                } else {
                    // Without a ranked tournament, the sender's name is used, or a fixed "no
                    // sender" string when there is no sender.
                    return report.sender != null ? report.sender.getName() : ResourceManager.getInstance().getStringFromContext(context, StringIds.tournament_no_sender);
                }
            }
        },
        COUNTRY {

            @Override
            public String getTargetName(final AllianceReport report, final Context context) {
                // Unlike the other targets, this returns null rather than an empty string when the
                // report has no variables.
                if (report.variables != null) {
                    return report.variables.name;
                } else {
                    return null;
                }
            }
        };

        public abstract String getTargetName(final AllianceReport report, final Context context);
    }

}
