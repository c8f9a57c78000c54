/*
 * Builds a defense report for lost support from outside, holding only defender data. Unit counts
 * from the report's own-defender and defender dictionaries go into one survivor total and one loss
 * total, plus per-habitat maps. The attacker side of the BattleDataHolder gets empty arrays and
 * maps, so the report shows no attackers. The title uses the same string id as
 * BattleDefenseReport's title.
 */
package com.dorrefen.bk.model.reports.defense;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.ui.game.inbox.messages.report.BattleDataHolder;

import java.util.HashMap;
import java.util.Map;

import app.support.DrawableIds;
import app.support.StringIds;

public class SupportFromOutsideLostDefenseReport extends DefenseReport {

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

    @NonNull
    final SparseIntArray defenderSurvivors = new SparseIntArray();
    @NonNull
    final SparseIntArray defenderLosses = new SparseIntArray();
    @NonNull
    final Map<BkServerReportHabitat, SparseIntArray> defenderLossesByHabitats = new HashMap<>();
    @NonNull
    final Map<BkServerReportHabitat, SparseIntArray> defenderSurvivorsByHabitats = new HashMap<>();

    // Both dictionaries feed the same two totals, own defenders first, so the totals cover both
    // groups together.
    collectBattleUnits(report.content.ownDefenderUnitDictionary, defenderSurvivors, defenderLosses);
    collectBattleUnits(report.content.defenderUnitDictionary, defenderSurvivors, defenderLosses);

    // Both sources fill the same maps; an identical habitat key from the second call
    // replaces the entry from the first.
    collectPartyMaps(report.content.ownDefenderUnitDictionary, defenderSurvivorsByHabitats, defenderLossesByHabitats);
    collectPartyMaps(report.content.defenderUnitDictionary, defenderSurvivorsByHabitats, defenderLossesByHabitats);

    // Arguments follow BattleDefenseReport's order: attacker totals, defender totals, attacker
    // maps, defender maps; the attacker slots get zero-capacity empty containers.
    mBattleDataHolder = new BattleDataHolder(new SparseIntArray(0), new SparseIntArray(0),
                                             defenderSurvivors, defenderLosses,
                                             new HashMap<BkServerReportHabitat, SparseIntArray>(0), new HashMap<BkServerReportHabitat, SparseIntArray>(0),
                                             defenderSurvivorsByHabitats, defenderLossesByHabitats);
  }

  @Override
  public int getReportCategory() {
    // The category string id differs from the title's id used in getTitle.
    return StringIds.Tf;
  }

  @Override
  public int getResourceCategory() {
    return DrawableIds.Y7;
  }

  @Override
  public ReportType getReportType() {
    return ReportType.SUPPORT_FROM_OUTSIDE_LOST_DEFENSE;
  }

  @Override
  public String getTitle(final Context context) {
    return ResourceManager.getInstance().getStringFromContext(context, StringIds.O2);
  }

}
