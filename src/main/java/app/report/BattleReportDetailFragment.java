/*
 * Shows one side's survivors and losses from a battle report as one section per habitat, and
 * clicking a section opens the castle map at that habitat's coordinates. newInstance writes the
 * battle data holder, title resource id and attacking flag into the argument bundle, and
 * onLoadData reads them back for the presenter from createPresenter. createView returns this
 * fragment as the view, and its showSelection receives the presenter's result and passes the built
 * sections to contentHelper.setSections.
 */
package app.report;

import android.os.Bundle;
import android.util.SparseIntArray;

import app.ui.base.BaseMvpFragment;

import app.section.Section;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.inbox.messages.report.IBattleDataHolder;
import com.dorrefen.bk.ui.game.inbox.messages.report.sections.ReportSurvivorsAndLossesUnitsSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BattleReportDetailFragment extends BaseMvpFragment<BattleReportView, ReportSelectionView> implements ReportSelectionView {
    /**
     * The three keys written here must match the keys read back in getTitleResId and onLoadData,
     * and the bundle is sized for exactly these entries.
     */
    public static BattleReportDetailFragment newInstance(IBattleDataHolder battleDataHolder, int titleResId, boolean isAttackingReport) {
        BattleReportDetailFragment battleReportDetailFragment = new BattleReportDetailFragment();
        Bundle args = new Bundle(3);
        args.putParcelable("BATTLE_DATA_HOLDER_KEY", battleDataHolder);
        args.putInt("TITLE_RES_ID_KEY", titleResId);
        args.putBoolean("IS_ATTACKING_KEY", isAttackingReport);
        battleReportDetailFragment.setArguments(args);
        return battleReportDetailFragment;
    }

    /**
     * A null habitat is ignored; otherwise a map child is attached with its position set to the
     * habitat's mapX and mapY.
     */
    private void showHabitatOnMap(BkServerReportHabitat serverReportHabitat) {
        if (serverReportHabitat != null) {
            CastleMapArgsBuilder castleMapArgsBuilder = new CastleMapArgsBuilder(0);
            castleMapArgsBuilder.setMapPosition(serverReportHabitat.mapX, serverReportHabitat.mapY);
            attachChild(castleMapArgsBuilder.build());
        }
    }

    @Override
    public void showSelection(Set habitats, Map survivors, Map losses) {
        List stubSections = new ArrayList();
        for (BkServerReportHabitat habitat : (Set<BkServerReportHabitat>) habitats) {
            // habitats is the union of both maps' keys, so a habitat found in only one map gets
            // null from the other lookup; for example, a habitat with losses but no survivors
            // passes a null habitatSurvivors.
            SparseIntArray habitatSurvivors = (SparseIntArray) survivors.get(habitat);
            SparseIntArray habitatLosses = (SparseIntArray) losses.get(habitat);
            stubSections.add(ReportSurvivorsAndLossesUnitsSection.createForHabitat(habitat, habitat.resolveName(getContext(), PublicHabitat.Type.BASE.id), habitatSurvivors, habitatLosses,
                    clicked -> showHabitatOnMap(clicked)));
        }
        this.contentHelper.setSections((Section[]) stubSections.toArray(new Section[0]));
    }

    @Override
    protected int getTitleResId() {
        if (getArguments() != null) {
            return getArguments().getInt("TITLE_RES_ID_KEY");
        }
        return 0;
    }

    @Override
    protected void onLoadData() {
        IBattleDataHolder battleDataHolder = null;
        if (getArguments() != null) {
            battleDataHolder = (IBattleDataHolder) getArguments().getParcelable("BATTLE_DATA_HOLDER_KEY");
        }
        // A missing bundle, a missing holder or no presenter each lead to the empty state; the
        // second getArguments call is reached only when the holder, and so the bundle, is
        // non-null.
        if (this.presenter != null && battleDataHolder != null) {
            this.presenter.showBattleData(battleDataHolder, getArguments().getBoolean("IS_ATTACKING_KEY"));
        } else {
            showNoData();
        }
    }

    private void showNoData() {
        showEmptyState();
    }

    @Override
    protected BattleReportView createPresenter() {
        return new BattleReportPresenterImpl();
    }

    @Override
    protected ReportSelectionView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "BattleReportDetailFragment";
    }

    @Override
    public int getLayoutId() {
        return 2;
    }
}
