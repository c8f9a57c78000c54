/*
 * Turns a server battle report into unit totals and per-habitat breakdowns for both sides, then
 * hands them to a BattleDataHolder for display. applyServerReport walks every battle party and
 * sorts it by battleType: types 0 and 1 count as defenders, type 2 as attackers, and any other
 * value is skipped. Defender totals are held in fields, while attacker totals are built in locals
 * on each call. The holder is created last, once every party has been read.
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
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
import com.dorrefen.bk.ui.game.inbox.messages.report.BattleDataHolder;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

import app.support.DrawableIds;
import app.support.StringIds;

public class BattleDefenseReport extends DefenseReport {

  /**
   * Keyed the same way as each party's unitDictionary; never cleared in this class, so each call
   * to applyServerReport adds to what earlier calls collected.
   */
  @NonNull
  private final SparseIntArray mDefendingUnitsSurvivors = new SparseIntArray();

  @NonNull
  private final SparseIntArray mDefendingUnitsLosses = new SparseIntArray();

  /**
   * Battle defense reports offer no source habitat alias, so callers always get null.
   */
  @Override
  public PublicHabitat getSourceHabitatAlias() {
    return null;
  }

  @Override
  public void applyServerReport(final BkServerReport report, final BkServerHabitat habitat, final Database database) {
    super.applyServerReport(report, habitat, database);

    // String ids for the attacker and defender unit section headings; they are set on every call,
    // whatever the party data holds.
    mAttackingUnitsTitle = StringIds.E0;
    mDefendingUnitsTitle = StringIds.F0;

    @NonNull
    final SparseIntArray attackingUnits = new SparseIntArray();
    @NonNull
    final SparseIntArray attackingUnitsLosses = new SparseIntArray();

    @NonNull
    final Map<BkServerReportHabitat, SparseIntArray> attackersLossesByHabitats = new HashMap<>();
    @NonNull
    final Map<BkServerReportHabitat, SparseIntArray> attackersSurvivorsByHabitats = new HashMap<>();
    @NonNull
    final Map<BkServerReportHabitat, SparseIntArray> defendersLossesByHabitats = new HashMap<>();
    @NonNull
    final Map<BkServerReportHabitat, SparseIntArray> defendersSurvivorsByHabitats = new HashMap<>();

    // Reads the sparse dictionary by index and uses only its values; each party's own battleType
    // decides its side.
    for (int i = 0; i < report.content.battlePartyDictionary.size(); i++) {
      BkServerReportBattleParty party = report.content.battlePartyDictionary.valueAt(i);

      // Types 0 and 1 share the defender branch. For example, parties of types 0, 2 and 1 give two
      // defender entries and one attacker entry, and a party of type 3 is ignored.
      switch (party.battleType) {
        case 0:
        case 1:
          ArrayUtils.accumulate(party.unitDictionary, mDefendingUnitsSurvivors);
          ArrayUtils.accumulate(party.lossDictionary, mDefendingUnitsLosses);
          // The maps are keyed by each party's habitat object, so two parties with equal habitat
          // contents still get separate entries.
          defendersSurvivorsByHabitats.put(party.habitatDictionary, party.unitDictionary);
          defendersLossesByHabitats.put(party.habitatDictionary, party.lossDictionary);
          break;
        case 2:
          // Attacker figures go into locals made fresh on this call, unlike the defender fields
          // above.
          ArrayUtils.accumulate(party.unitDictionary, attackingUnits);
          ArrayUtils.accumulate(party.lossDictionary, attackingUnitsLosses);
          attackersSurvivorsByHabitats.put(party.habitatDictionary, party.unitDictionary);
          attackersLossesByHabitats.put(party.habitatDictionary, party.lossDictionary);
          break;
      }
    }

    // The constructor takes attacker totals, then defender totals, then the attacker maps and the
    // defender maps, with survivors before losses in each pair; keep this order if either side
    // changes.
    mBattleDataHolder =
      new BattleDataHolder(attackingUnits, attackingUnitsLosses, mDefendingUnitsSurvivors,
                           mDefendingUnitsLosses,
                           attackersSurvivorsByHabitats, attackersLossesByHabitats,
                           defendersSurvivorsByHabitats, defendersLossesByHabitats);
  }

  @Override
  public int getReportCategory() {
    return StringIds.L2;
  }

  @Override
  public int getResourceCategory() {
    return DrawableIds.Y1;
  }

  @Override
  public ReportType getReportType() {
    return ReportType.BATTLE_DEFENSE;
  }

  @Override
  public String getTitle(final Context context) {
    // The title uses a different string id from the one getReportCategory returns.
    return ResourceManager.getInstance().getStringFromContext(context, StringIds.O2);
  }

}
