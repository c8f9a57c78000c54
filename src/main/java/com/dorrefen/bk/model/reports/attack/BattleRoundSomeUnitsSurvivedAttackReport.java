/*
 * Report for a battle round in which the own attackers took losses but some survived, picked by
 * the factory when both the loss and unit dictionaries are non-empty. Unlike the all-lost and
 * all-survived variants, applyServerReport keeps every output of collectBattleUnits and
 * collectPartyMaps for both sides, so all eight BattleDataHolder slots carry data. It uses the
 * WARNING text type and the shared battle round title.
 */
package com.dorrefen.bk.model.reports.attack;

import android.content.Context;
import android.util.SparseIntArray;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.ui.game.inbox.messages.report.BattleDataHolder;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.HashMap;
import java.util.Map;

import app.support.StringKeys;

public class BattleRoundSomeUnitsSurvivedAttackReport extends AttackReport {
    @Override
    public void applyServerReport(BkServerReport serverReport, BkServerHabitat serverHabitat, Database gameContext) {
        super.applyServerReport(serverReport, serverHabitat, gameContext);
        // Uses the battle round heading for the defending units section, as the all-survived
        // variant does.
        mDefendingUnitsTitle = StringKeys.battle_round_defending_units;

        SparseIntArray battleStartOwn = new SparseIntArray();
        SparseIntArray battleEndOwn = new SparseIntArray();
        SparseIntArray battleStartForeign = new SparseIntArray();
        SparseIntArray battleEndForeign = new SparseIntArray();
        Map<BkServerReportHabitat, SparseIntArray> offenderUsernameToUnitIds = new HashMap<>();
        Map<BkServerReportHabitat, SparseIntArray> offenderUsernameToLosses = new HashMap<>();
        Map<BkServerReportHabitat, SparseIntArray> defenderUsernameToUnitIds = new HashMap<>();
        Map<BkServerReportHabitat, SparseIntArray> defenderUsernameToLosses = new HashMap<>();

        // The own and defender dictionaries each fill a pair of arrays, which are passed to the
        // holder in the order own start, own end, foreign start, foreign end.
        collectBattleUnits(serverReport.content.ownOffenderUnitDictionary, battleStartOwn, battleEndOwn);
        collectBattleUnits(serverReport.content.defenderUnitDictionary, battleStartForeign, battleEndForeign);
        // Party maps pair per-habitat unit maps with loss maps, first for offenders and then for
        // defenders, matching the holder's last four arguments.
        collectPartyMaps(serverReport.content.ownOffenderUnitDictionary, offenderUsernameToUnitIds, offenderUsernameToLosses);
        collectPartyMaps(serverReport.content.defenderUnitDictionary, defenderUsernameToUnitIds, defenderUsernameToLosses);

        mBattleDataHolder = new BattleDataHolder(
                battleStartOwn, battleEndOwn, battleStartForeign, battleEndForeign,
                offenderUsernameToUnitIds, offenderUsernameToLosses,
                defenderUsernameToUnitIds, defenderUsernameToLosses);
    }

    @Override
    public PublicHabitat getSourceHabitatAlias() {
        return getHabitat();
    }

    @Override
    public int getReportCategory() {
        return StringKeys.battle_round;
    }


    @Override
    public ICell.TextType getTextType() {
        return ICell.TextType.WARNING;
    }

    @Override
    public ReportType getReportType() {
        return ReportType.BATTLE_ROUND_SOME_UNITS_SURVIVED_ATTACK;
    }

    @Override
    public String getTitle(Context context) {
        // An empty string replaces the castle name when no destination habitat is set.
        return ResourceManager.getInstance().getFormattedStringFromContext(context, StringKeys.battle_round_title,
                mDestinationHabitat != null ? mDestinationHabitat.getLocalizedName(context) : "");
    }
}
