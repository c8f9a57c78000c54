/*
 * Lists the calls the presenter makes on the alliance screen: clearSections, then the add calls in
 * display order, then submitSections, plus one-off messages and dialogs.
 */
package alliance;

import mvp.MvpView;
import mvp.RefreshView;

import app.combined.CombinedBridge;

import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils;

import java.util.ArrayList;

import app.dranonix.DranoNixHelper;

interface AllianceView extends MvpView, RefreshView, CombinedBridge {
  void addAllianceHeader(String description, int maxTextLength, boolean isLeader, boolean canEditDescription);

  void addAllianceInfoSection(Player2 currentPlayer, OwnAlliance alliance, ArrayList shareLinks, int tagMinLength, int tagMaxLength,
      boolean isEditable);

  void addOwnBuildingsSection(Player2 currentPlayer);

  void addBuildingsSection(Player2 currentPlayer);

  void addStrategySection(Session session, OwnAlliance alliance, DranoNixHelper.DranoNixInfo dranoNix);

  void addMedalsSection(int allianceMedals);

  void addMembersListSection(OwnAlliance alliance);

  /**
   * The count is captured by the castle section's cancel callback and returned to the presenter
   * after confirmation.
   */
  void addCastleSection(Player2 currentPlayer, int castleReservations);

  void addInvitationsSection();

  void addRankingsStatisticsSection(OwnAlliance alliance);

  void addRegionActionsSection(Session session, int regionNumberTop, int regionNumberLeft, int regionId,
                               AllianceBuildingUtils.AllianceBuildingData allianceBuilding,
                               RankTable.Rank regionRank,
                               RankTable.Rank leftRegionRank, int regionCityCount);

  void addRegionSection(int regionNumber);

    /**
     * Must come before a new round of add calls, because the sections accumulate until cleared.
     */
    void clearSections();

    /**
     * Publishes every section added since the last clearSections.
     */
    void submitSections();

    void showEmptyState();

    /**
     * The value is shown directly as a snackbar string resource.
     */
    void openCountryInfo(int countryInfoStringId);

    void showNoAllianceMessage();

    void showWorldsDialog(Worlds worlds, Habitable habitable);
}
