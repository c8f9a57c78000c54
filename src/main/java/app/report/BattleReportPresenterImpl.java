/*
 * Presenter that picks the survivor and loss maps for the attacking or defending side and sends
 * them, together with every habitat that appears in either map, to the attached
 * ReportSelectionView.
 */
package app.report;

import android.util.SparseArray;

import mvp.MvpView;

import com.dorrefen.bk.ui.game.inbox.messages.report.IBattleDataHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class BattleReportPresenterImpl implements BattleReportView {
    private ReportSelectionView view;
    /**
     * Reused on every call and handed to the view itself, so the view sees its contents replaced
     * by the next showBattleData.
     */
    private final Set habitatKeys = new HashSet();

    @Override
    public void attachObserver(MvpView observer) {
        setView((ReportSelectionView) observer);
    }

    @Override
    public void onDestroyView() {
        this.view = null;
    }

    @Override
    public void showBattleData(IBattleDataHolder battleDataHolder, boolean isAttackingReport) {
        Map habitatLosses;
        // Without an attached view or without battle data, the view gets no callback at all.
        if (this.view != null && battleDataHolder.hasBattleData()) {
            SparseArray allHabitatUnits = battleDataHolder.getHabitatUnits();
            // survivors sit at index 0 (attacker) / 2 (defender), losses at 1 / 3
            Map survivors = allHabitatUnits != null ? (Map) allHabitatUnits.get(isAttackingReport ? 0 : 2) : new HashMap();
            if (allHabitatUnits != null) {
                habitatLosses = (Map) allHabitatUnits.get(isAttackingReport ? 1 : 3);
            } else {
                habitatLosses = new HashMap();
            }
            // Clearing drops habitats from an earlier call, and adding both key sets builds the
            // union; for example, survivors {A, B} and losses {B, C} give {A, B, C}.
            this.habitatKeys.clear();
            this.habitatKeys.addAll(survivors.keySet());
            this.habitatKeys.addAll(habitatLosses.keySet());
            this.view.showSelection(this.habitatKeys, survivors, habitatLosses);
        }
    }

    public void setView(ReportSelectionView view) {
        this.view = view;
    }
}
