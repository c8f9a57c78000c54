/*
 * Report for a battle round in which all own attacking units survived, which the factory picks
 * when the loss dictionary is missing or empty. applyServerReport collects own offender and
 * defender units and party maps. It leaves the own second slot and the offender loss map of
 * BattleDataHolder empty, and it uses the VALID text type.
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

public class BattleRoundAllUnitsSurvivedAttackReport extends AttackReport {
    @Override
    public void applyServerReport(BkServerReport serverReport, BkServerHabitat serverHabitat, Database gameContext) {
        super.applyServerReport(serverReport, serverHabitat, gameContext);
        // Sets the heading used by the defending units section.
        mDefendingUnitsTitle = StringKeys.battle_round_defending_units;

        SparseIntArray battleStartOwn = new SparseIntArray();
        SparseIntArray battleStartForeign = new SparseIntArray();
        SparseIntArray battleEndForeign = new SparseIntArray();
        Map<BkServerReportHabitat, SparseIntArray> offenderUsernameToUnitIds = new HashMap<>();
        Map<BkServerReportHabitat, SparseIntArray> defenderUsernameToUnitIds = new HashMap<>();
        Map<BkServerReportHabitat, SparseIntArray> defenderUsernameToLosses = new HashMap<>();

        // For the own side only the second-argument output is kept and passed as the holder's
        // first slot. The third argument is a throwaway array, so no own end figures are recorded.
        collectBattleUnits(serverReport.content.ownOffenderUnitDictionary, battleStartOwn, new SparseIntArray(0));
        // The defender dictionary fills both outputs, which become the holder's third and fourth
        // slots.
        collectBattleUnits(serverReport.content.defenderUnitDictionary, battleStartForeign, battleEndForeign);
        // Party maps follow the same split: offender unit maps are kept and offender losses are
        // discarded, while defenders keep both maps.
        collectPartyMaps(serverReport.content.ownOffenderUnitDictionary, offenderUsernameToUnitIds, new HashMap<BkServerReportHabitat, SparseIntArray>(0));
        collectPartyMaps(serverReport.content.defenderUnitDictionary, defenderUsernameToUnitIds, defenderUsernameToLosses);

        mBattleDataHolder = new BattleDataHolder(
                battleStartOwn, new SparseIntArray(0), battleStartForeign, battleEndForeign,
                offenderUsernameToUnitIds, new HashMap<BkServerReportHabitat, SparseIntArray>(0),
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
        return ICell.TextType.VALID;
    }


    @Override
    public ReportType getReportType() {
        return ReportType.BATTLE_ROUND_ALL_UNITS_SURVIVED_ATTACK;
    }

    @Override
    public String getTitle(Context context) {
        // The title is the battle round text with the destination castle name, or an empty name
        // when no destination is known.
        return ResourceManager.getInstance().getFormattedStringFromContext(context, StringKeys.battle_round_title,
                mDestinationHabitat != null ? mDestinationHabitat.getLocalizedName(context) : "");
    }
}
