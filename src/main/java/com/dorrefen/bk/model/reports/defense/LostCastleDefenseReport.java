/*
 * Builds the report for a lost castle. After the parent applies the server data, applyServerReport
 * reads the public type of the report's habitat, treats a missing type as a castle, and keeps that
 * type's resource bundle for the category name, icon and title. It also looks up the current
 * player in the database for the description's nick line. applyServerReport has to run before
 * getReportCategory, getResourceCategory, getTitle or buildDescription, because they read the
 * fields it sets.
 */
package com.dorrefen.bk.model.reports.defense;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.HabitatResources;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;

import app.support.StringIds;
import support.TextConstants;

public class LostCastleDefenseReport extends DefenseReport {

  /**
   * Resource bundle of the habitat's public type; null until applyServerReport runs.
   */
  private HabitatResources mResourceProvider;

  /**
   * Player whose name buildDescription prints as the nick line, found by the database's current
   * player id.
   */
  private Player mCurrentPlayer;

  /**
   * The source alias is the report's own habitat.
   */
  @Override
  public PublicHabitat getSourceHabitatAlias() {
    return getHabitat();
  }

  @Override
  public void applyServerReport(final BkServerReport report, final BkServerHabitat habitat, final Database database) {
    super.applyServerReport(report, habitat, database);

    final PublicHabitat habitat4Messageholder = getHabitat();
    PublicHabitat.Type.PublicType habititatType = habitat4Messageholder.getPublicType();
    mCurrentPlayer = database.getPlayer(database.getCurrentPlayerId());
    // A habitat with no public type is treated as a castle, so mResourceProvider is still set to a
    // bundle.
    if (habititatType == null) {
      habititatType = PublicHabitat.Type.PublicType.CASTLE;
    }
    mResourceProvider = habititatType.res;
  }

  @Override
  public int getReportCategory() {
    return mResourceProvider.nameRes();
  }

  @Override
  public int getResourceCategory() {
    return mResourceProvider.iconRes();
  }

  @Override
  public ReportType getReportType() {
    return ReportType.LOST_CASTLE_DEFENSE;
  }

  @Override
  public String getTitle(final Context context) {
    return ResourceManager.getInstance().getStringFromContext(context, mResourceProvider.nameRes());
  }

  /**
   * Appends a habitat name line and a nick line, then an alliance line only when the habitat's
   * current player is in an alliance whose name is not null; each line is followed by the
   * separator. A player in no alliance gives two lines.
   */
  @Override
  protected String buildDescription(final PublicHabitat habitat) {
    final StringBuilder str = new StringBuilder();
    ResourceManager res = ResourceManager.getInstance();
    // Habitat Name
    PublicHabitat.Type.PublicType publicType = habitat.getPublicType();
    // Same castle fallback as in applyServerReport, here applied to the habitat passed in, which
    // need not be the one from getHabitat().
    if (publicType == null) {
      publicType = PublicHabitat.Type.PublicType.CASTLE;
    }
    str.append(res.getStringWithArgs(publicType.res.infoTextRes(), habitat.getDisplayName()));
    str.append(TextConstants.SEPARATOR);
    // Nick
    str.append(res.getStringWithArgs(StringIds.Sj, mCurrentPlayer.getName()));
    str.append(TextConstants.SEPARATOR);
    // Ally
    final Player currentPlayerOwnerLastVisit = habitat.getCurrentPlayer();
    if (currentPlayerOwnerLastVisit.isInAlliance()) {
      final String allianceName = currentPlayerOwnerLastVisit.getAlliance().getName();
      if (allianceName != null) {
        str.append(res.getStringWithArgs(StringIds.s1, allianceName));
        str.append(TextConstants.SEPARATOR);
      }
    }
    return str.toString();
  }
}
