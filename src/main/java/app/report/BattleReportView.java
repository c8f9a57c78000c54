/*
 * View contract that receives a battle report's data and whether the viewer was the attacker.
 */
package app.report;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ui.game.inbox.messages.report.IBattleDataHolder;

interface BattleReportView extends ViewLifecycle {

    void showBattleData(IBattleDataHolder battleData, boolean isAttacker);
}
