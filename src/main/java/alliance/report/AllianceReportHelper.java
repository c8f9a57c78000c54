/*
 * Routes a tapped alliance report to the matching screen or action, chosen by its report type.
 * handleReport switches on reportType; most branches act at once through the NewsFeedView by
 * adding a section or calling showRegion, showPlayer or showEvent. Two branches first make a
 * network call through the factory and continue in a callback: help-accepted reports fetch the
 * sender and then pick between the help screen and the caller's action in showHelpOrRun, and
 * ranking reports load the "alliance" rank categories and open the first one. Report types with no
 * case do nothing, since the switch has no default.
 */
package alliance.report;

import app.callback2.Action;

import alliance.AllianceFragment;

import org.greenrobot.eventbus.EventBus;

import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.alliance.details.AllianceDetailFragment;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankCategoryArrayResponse;
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.alliance.tournaments.TournamentDetailsFragment;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.inbox.messages.alliance.help.AllianceHelpFragment;

import app.dranonix.DranoNixFragment;

import events.AllianceDescriptionChangedEvent;

import app.net.parse.RxNetHandlerFactory;

import app.ranking.RankingsFragment;
import app.ranking.RankCategoryGateway;

import request.GetPlayerRequest;

public abstract class AllianceReportHelper {

    /**
     * Looks up the report's sender among the session's alliance-help players. It opens the help
     * screen only when that player exists and canRequestHelp is true; otherwise it runs the
     * caller's action instead. report.sender must be non-null; the only caller checks it before
     * scheduling this.
     */
    private static void showHelpOrRun(Session session, AllianceReport report, NewsFeedView view,
                                      Action action) {
        final AllianceHelpPlayer allianceHelpPlayer = (AllianceHelpPlayer) session.getDatabase()
                .getAllianceHelpPlayers()
                .findById(report.sender.getId());
        if (allianceHelpPlayer != null && allianceHelpPlayer.canRequestHelp()) {
            view.addSection(AllianceHelpFragment.newInstance());
        } else {
            action.call();
        }
    }

    /**
     * The value e is passed through unchanged to both network calls. A null factory turns the
     * help-accepted and ranking branches into no-ops, action is used only by the help-accepted
     * path, and session only by that path and by the country lookup.
     */
    public static void handleReport(NewsFeedView view, AllianceReport report,
                                    RankCategoryGateway rankingRequester,
                                    RxNetHandlerFactory factory, int e, Session session,
                                    Action action) {
        switch (report.reportType) {
            // These types need only the report id, so no variables are read and no null checks are
            // needed.
            case INVITATION_SENT:
            case PLAYER_DISMISSED:
            case PERMISSION_CHANGED:
            case MEMBER_LEAVES_ALLIANCE:
            case APPLICATION_SENT2:
            case APPLICATION_ACCEPTED:
            case APPLICATION_DECLINED:
            case DIPLOMACY_CHANGED:
            case INVITATION_ACCEPTED:
            case INVITATION_DECLINED:
            case RESOURCES_DEPOSITED:
            case ALLIANCE_SHOP_PURCHASE:
            case TOURNAMENT_REWARD_CLAIMED:
            case COUNTRY_EXTENDED:
                // For these types, report.id is passed as the report id.
                view.addSection(
                        new AllianceDetailFragment.Builder()
                                .setReportId(report.id)
                                .build()
                );
                break;
            case SUPPORT_BRIDGE_SHARED:
                // The whole report is handed to the view unchanged.
                view.showEvent(report);
                break;
            case CASTLE_LOST:
            case CASTLES_CAPTURED:
                // Captured and lost castles are located by variables.capturedHabitat; if variables
                // or that habitat is missing, nothing is shown.
                if (report.variables != null && report.variables.capturedHabitat != null) {
                    view.addSection(
                            new CastleMapArgsBuilder(0)
                                    .setMapPosition(report.variables.capturedHabitat.mapX,
                                            report.variables.capturedHabitat.mapY
                                    )
                                    .build()
                    );
                }
                break;
            case FORTRESS_CREATED:
            case CITY_CREATED:
            case METROPOLIS_CREATED:
                // Newly created habitats are located by variables.habitat, not capturedHabitat.
                if (report.variables != null && report.variables.habitat != null) {
                    view.addSection(
                            new CastleMapArgsBuilder(0)
                                    .setMapPosition(report.variables.habitat.mapX, report.variables.habitat.mapY)
                                    .build()
                    );
                }
                break;
            case REGION_CAPTURED:
            case REGION_LOST:
            case REGION_PENDING:
                if (report.variables != null) {
                    // An id of -1 means there is no region (the report's region holds no owner).
                    if (report.variables.region != null && report.variables.region.getId() != -1) {
                        view.showRegion(report.variables.region.getId());
                    }
                }
                break;

            case ALLIANCE_HELP_ACCEPTED:
                // The sender id is both the request key and the later lookup key, so both it and
                // the factory are required. showHelpOrRun is passed as the completion callback, so
                // the help-player lookup happens only when send invokes it.
                if (factory != null && report.sender != null) {
                    final GetPlayerRequest getPlayerRequest = new GetPlayerRequest();
                    getPlayerRequest.send(factory, e, report.sender.getId(),
                            () -> showHelpOrRun(session, report, view, action)
                    );
                }
                break;
            case TREASURY_UPGRADE_STARTED:
            case TREASURY_UPGRADE_SPED_UP:
            case TREASURY_UPGRADE_FINISHED:
                // showPlayer(report.id) runs when sender, targetId and resources all pass the
                // checks, or otherwise whenever report.id is not -1; for example, a report with
                // null variables and id 42 still shows player 42.
                if (report.sender != null && report.variables != null &&
                        report.variables.targetId != -1 && report.variables.resources != null) {
                    view.showPlayer(report.id);
                } else if (report.id != -1) {
                    view.showPlayer(report.id);
                }
                break;
            case REGION_BUILDING_UPGRADE_STARTED:
            case REGION_BUILDING_UPGRADE_SPED_UP:
            case REGION_BUILDING_UPGRADE_FINISHED:
                // A -1 in any of targetId, regionId or percentage, or a null sender or variables,
                // skips the report.
                if (
                        report.sender != null && report.variables != null &&
                        report.variables.targetId != -1 &&
                        report.variables.regionId != -1 &&
                        report.variables.percentage != -1
                ) {
                    view.showPlayer(report.id);
                }
                break;
            case RANKING_POSITION_CHANGED:
                // rankingRequester is used only when the factory exists. The untyped response is
                // cast to RankCategoryArrayResponse before the top category is picked.
                if (factory != null) {
                    rankingRequester.loadRankCategories(factory,
                            "alliance",
                            e,
                            response -> showRanking(view, (RankCategoryArrayResponse) response)
                    );
                }
                break;
            case TOURNAMENT_STARTED:
            case TOURNAMENT_ENDED:
                view.addSection(TournamentDetailsFragment.Companion.create());
                break;
            case ALLIANCE_DESCRIPTION_CHANGED:
                view.addSection(new AllianceFragment());
                // Besides opening the alliance screen, this posts on the default EventBus, so
                // every subscriber registered for AllianceDescriptionChangedEvent receives it.
                EventBus.getDefault().post(new AllianceDescriptionChangedEvent());
                break;
            case ALLIANCE_BANNER_RAISED:
            case ALLIANCE_BANNER_EXTENDED:
                view.addSection(new DranoNixFragment());
                break;
            case COUNTRY_CREATED:
                // Scans the region countries for one whose rank equals capitalId and opens details
                // for the first match. The inner break leaves only the for loop, and the break on
                // the next case line ends the switch. With no match, or a capitalId of -1, nothing
                // is shown.
                if (report.variables != null && report.variables.capitalId != -1) {
                    for (RegionCountry rc : session.getDatabase().getRegionCountries()) {
                        if (rc.getRank() == report.variables.capitalId) {
                            view.addSection(CountryDetailFragment.newInstance(rc.getCountryNumber()));
                            break;
                        }
                    }
                }
                break;
            case COUNTRY_BENEFIT_UPGRADED:
                if (report.variables != null &&
                        report.variables.targetId != -1 && report.variables.countryId != -1) {
                    view.showPlayer(report.id);
                }
                break;
        }
    }

    private static void showRanking(NewsFeedView view, RankCategoryArrayResponse response) {
        showTopRankCategory(view, response);
    }


    /**
     * A null response, a null or empty array, or a null first element shows nothing. Otherwise
     * only index 0 is opened; for an array of three categories, only the first one is shown.
     */
    private static void showTopRankCategory(NewsFeedView view, RankCategoryArrayResponse response) {
        if (response != null) {
            RankCategory[] rankCategories = response.rankCategories;
            if (rankCategories != null && rankCategories.length > 0) {
                RankCategory data = rankCategories[0];
                if (data != null) {
                    view.addSection(RankingsFragment.newInstance(data));

                }
            }
        }
    }

}
