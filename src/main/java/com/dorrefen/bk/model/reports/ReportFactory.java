/*
 * Maps each raw server report to a typed Report subclass and fills it from the server data.
 * createReport switches on the numeric report type. It either builds a report directly or hands
 * off to a helper that inspects fields of the report content, such as survivors, losses or transit
 * direction, to pick a finer subclass. Every branch that produces a report goes through
 * attachReport, which calls applyServerReport with the shared Database, so callers receive a
 * populated object. Unhandled types and unhandled field combinations yield null, which callers
 * must tolerate.
 */
package com.dorrefen.bk.model.reports;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.reports.attack.BattleRoundAllUnitsLostAttackReport;
import com.dorrefen.bk.model.reports.attack.BattleRoundAllUnitsSurvivedAttackReport;
import com.dorrefen.bk.model.reports.attack.BattleRoundSomeUnitsSurvivedAttackReport;
import com.dorrefen.bk.model.reports.attack.ConquestFailedLessConquestResourcesRatioAttackReport;
import com.dorrefen.bk.model.reports.attack.ConquestFailedNotEnoughConquestResourcesAttackReport;
import com.dorrefen.bk.model.reports.attack.ConquestFailedNotEnoughUnitsAttackReport;
import com.dorrefen.bk.model.reports.attack.ConquestSuccessfulAttackReport;
import com.dorrefen.bk.model.reports.defense.AttackWarningDefenseReport;
import com.dorrefen.bk.model.reports.defense.BattleDefenseReport;
import com.dorrefen.bk.model.reports.defense.LostCastleDefenseReport;
import com.dorrefen.bk.model.reports.defense.SupportFromOutsideLostDefenseReport;
import com.dorrefen.bk.model.reports.spy.EnemySpyCapturedReport;
import com.dorrefen.bk.model.reports.spy.OwnSpyCapturedReport;
import com.dorrefen.bk.model.reports.spy.OwnSpyFinishedReport;
import com.dorrefen.bk.model.reports.transit.AttackersReturnedTransitReport;
import com.dorrefen.bk.model.reports.transit.MarketReturnedTransitReport;
import com.dorrefen.bk.model.reports.transit.OtherTransportersArrivedTransitReport;
import com.dorrefen.bk.model.reports.transit.OwnDefendersArrivedTransitReport;
import com.dorrefen.bk.model.reports.transit.OwnDefendersReturnedTransitReport;
import com.dorrefen.bk.model.reports.transit.OwnTransportersArrivedTransitReport;
import com.dorrefen.bk.model.reports.transit.OwnTransportersReturnedTransitReport;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportContent;

public class ReportFactory {
    /**
     * Shared game database handed to every report's applyServerReport; the factory only stores it
     * and never reads it itself.
     */
    private final Database gameContext;

    public ReportFactory(Database gameContext) {
        this.gameContext = gameContext;
    }

    /**
     * Returns null for any type id not listed, and for type 8 without a battle type. The order of
     * the cases does not affect the result, since each id reaches exactly one branch.
     */
    public Report createReport(BkServerReport serverReport, BkServerHabitat serverHabitat) {
        switch (serverReport.type) {
            case 1:
                return attachReport(serverReport, serverHabitat, new AttackWarningDefenseReport());
            case 10:
                return createConquestFailedReport(serverReport, serverHabitat);
            case 11:
                return attachReport(serverReport, serverHabitat, new ConquestSuccessfulAttackReport());
            case 16:
                return attachReport(serverReport, serverHabitat, new LostCastleDefenseReport());
            case 13:
                return attachReport(serverReport, serverHabitat, new EnemySpyCapturedReport());
            case 7:
                // Type 7 is split by content.successful: true gives the finished spy report, false
                // gives the captured one.
                if (serverReport.content.successful) {
                    return attachReport(serverReport, serverHabitat, new OwnSpyFinishedReport());
                }
                return attachReport(serverReport, serverHabitat, new OwnSpyCapturedReport());
            case 8:
                // battleType is boxed here and is unboxed when passed to the int parameter of
                // createBattleDefenseReport, so the null check must come first; a null value falls
                // through to the final return null.
                if (serverReport.content.battleType != null) {
                    return createBattleDefenseReport(serverReport.content.battleType, serverReport, serverHabitat);
                }
                break;
            // Three type ids share one path; the finer choice comes from content.transitType, not
            // from the report type.
            case 6:
            case 14:
            case 15:
                return createTransitReport(serverReport, serverHabitat);
            case 9:
                return attachReport(serverReport, serverHabitat, new SupportFromOutsideLostDefenseReport());
            default:
                break;
        }
        return null;
    }

    /**
     * hasSurvivors is a three-state Boolean. When it is set, false means not enough units, and
     * true checks partial conquest resources before the conqueror, returning null if neither
     * applies. When it is unset, the conqueror is checked before partial resources and not enough
     * units is the fallback. Because the two orders differ, a report with both partial resources
     * and a conqueror gives the not-enough-resources report when hasSurvivors is true but the
     * less-ratio report when hasSurvivors is null.
     */
    private Report createConquestFailedReport(BkServerReport serverReport, BkServerHabitat serverHabitat) {
        BkServerReportContent content = serverReport.content;
        if (content.hasSurvivors != null) {
            if (!content.hasSurvivors) {
                return attachReport(serverReport, serverHabitat, new ConquestFailedNotEnoughUnitsAttackReport());
            }
            if (serverReport.content.hasPartialConquestResources()) {
                return attachReport(serverReport, serverHabitat, new ConquestFailedNotEnoughConquestResourcesAttackReport());
            }
            if (serverReport.content.conqueror != null) {
                return attachReport(serverReport, serverHabitat, new ConquestFailedLessConquestResourcesRatioAttackReport());
            }
            return null;
        }
        if (content.conqueror != null) {
            return attachReport(serverReport, serverHabitat, new ConquestFailedLessConquestResourcesRatioAttackReport());
        }
        if (content.hasPartialConquestResources()) {
            return attachReport(serverReport, serverHabitat, new ConquestFailedNotEnoughConquestResourcesAttackReport());
        }
        return attachReport(serverReport, serverHabitat, new ConquestFailedNotEnoughUnitsAttackReport());
    }

    /**
     * Battle types 0 and 2 produce battle reports, type 1 reuses the same class as report type 9,
     * and any other value returns null.
     */
    private Report createBattleDefenseReport(int battleType, BkServerReport serverReport, BkServerHabitat serverHabitat) {
        switch (battleType) {
            case 0:
                return attachReport(serverReport, serverHabitat, new BattleDefenseReport());
            case 1:
                return attachReport(serverReport, serverHabitat, new SupportFromOutsideLostDefenseReport());
            case 2:
                return createBattleRoundReport(serverReport, serverHabitat);
            default:
                return null;
        }
    }

    /**
     * Losses are tested before units, so a missing or empty lossDictionary yields the all-survived
     * report even when unitDictionary is empty too. Only when losses are present does a missing or
     * empty unitDictionary mean all units were lost; otherwise both dictionaries are non-empty and
     * some units survived.
     */
    private Report createBattleRoundReport(BkServerReport serverReport, BkServerHabitat serverHabitat) {
        if (serverReport.content.lossDictionary == null || serverReport.content.lossDictionary.size() == 0) {
            return attachReport(serverReport, serverHabitat, new BattleRoundAllUnitsSurvivedAttackReport());
        }
        if (serverReport.content.unitDictionary == null || serverReport.content.unitDictionary.size() == 0) {
            return attachReport(serverReport, serverHabitat, new BattleRoundAllUnitsLostAttackReport());
        }
        return attachReport(serverReport, serverHabitat, new BattleRoundSomeUnitsSurvivedAttackReport());
    }

    private Report createTransitReport(BkServerReport serverReport, BkServerHabitat serverHabitat) {
        // Transit.Type.fromId converts the raw numeric transitType into the enum the switch needs.
        Transit.Type transitType = Transit.Type.fromId(serverReport.content.transitType);
        switch (transitType) {
            case RETURN_TRANSPORT:
                // Both endpoints with ids above 0 mean own transporters returned. Only the
                // destination set, for example source id 0 and destination id 42, means a market
                // return. Any other combination breaks out to null.
                if ((serverReport.content.sourceHabitat != null && serverReport.content.sourceHabitat.id > 0) &&
                        (serverReport.content.destinationHabitat != null && serverReport.content.destinationHabitat.id > 0)) {
                    return attachReport(serverReport, serverHabitat, new OwnTransportersReturnedTransitReport());
                }
                if (serverReport.content.destinationHabitat != null && serverReport.content.destinationHabitat.id > 0) {
                    return attachReport(serverReport, serverHabitat, new MarketReturnedTransitReport());
                }
                break;
            case RETURN_ATTACKER:
                return attachReport(serverReport, serverHabitat, new AttackersReturnedTransitReport());
            case TRANSPORT:
                // Only a null unitDictionary marks other players' transporters; an empty but
                // non-null dictionary still gives the own-transporters report.
                if (serverReport.content.unitDictionary == null) {
                    return attachReport(serverReport, serverHabitat, new OtherTransportersArrivedTransitReport());
                } else {
                    return attachReport(serverReport, serverHabitat, new OwnTransportersArrivedTransitReport());
                }
            case DEFENSE:
                return attachReport(serverReport, serverHabitat, new OwnDefendersArrivedTransitReport());
            case RETURN_DEFENSE:
                return attachReport(serverReport, serverHabitat, new OwnDefendersReturnedTransitReport());
            default:
                break;
        }
        return null;
    }

    /**
     * Fills the new report from the server data before handing it back, so every factory branch
     * returns a report already populated through applyServerReport.
     */
    private Report attachReport(BkServerReport serverReport, BkServerHabitat serverHabitat, Report report) {
        report.applyServerReport(serverReport, serverHabitat, gameContext);
        return report;
    }
}
