/*
 * Report for a battle round in which the own attacking units were all lost, chosen by the factory
 * when losses exist but the unit dictionary is empty. applyServerReport reads only the own
 * offender dictionary and gives every other slot of BattleDataHolder an empty collection. Its
 * title names the destination castle, and it uses the INVALID text type.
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

public class BattleRoundAllUnitsLostAttackReport extends AttackReport {
    @Override
    public void applyServerReport(BkServerReport serverReport, BkServerHabitat serverHabitat, Database gameContext) {
        super.applyServerReport(serverReport, serverHabitat, gameContext);
        SparseIntArray battleStartOwn = new SparseIntArray();
        Map<BkServerReportHabitat, SparseIntArray> offenderUsernameToUnitIds = new HashMap<>();
        // The own offender data goes in through the third argument, with a throwaway array in the
        // second. The result lands in the holder's second slot, the position
        // BattleRoundSomeUnitsSurvivedAttackReport fills with battleEndOwn.
        collectBattleUnits(serverReport.content.ownOffenderUnitDictionary,
                new SparseIntArray(0), battleStartOwn);
        // Likewise, only the third-argument map is kept and passed as the holder's sixth argument,
        // where the some-survived report puts offender losses.
        collectPartyMaps(serverReport.content.ownOffenderUnitDictionary,
                new HashMap<BkServerReportHabitat, SparseIntArray>(0), offenderUsernameToUnitIds);
        mBattleDataHolder = new BattleDataHolder(new SparseIntArray(0), battleStartOwn,
                new SparseIntArray(0), new SparseIntArray(0),
                new HashMap<BkServerReportHabitat, SparseIntArray>(0), offenderUsernameToUnitIds,
                new HashMap<BkServerReportHabitat, SparseIntArray>(0), new HashMap<BkServerReportHabitat, SparseIntArray>(0));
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
        return ICell.TextType.INVALID;
    }

    @Override
    public ReportType getReportType() {
        return ReportType.BATTLE_ROUND_ALL_UNITS_LOST_ATTACK;
    }

    @Override
    public String getTitle(Context context) {
        // An unknown destination yields an empty castle name rather than failing.
        return ResourceManager.getInstance()
                .getFormattedStringFromContext(context, StringKeys.battle_round_title,
                        mDestinationHabitat != null ? mDestinationHabitat.getLocalizedName(context) : "");
    }
}
