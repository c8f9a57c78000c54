package app.unit;

import app.model.collections.ModifierList;
import mvp.MvpView;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.CastleFragment;

import dialog.DialogArgs;

import java.util.List;

interface UnitRecruitingView extends MvpView, CastleFragment {
    void showLoading();

    void hideLoading();

    void showCosts(OwnedHabitat habitat, Unit unit, ModifierList modifiers);

    void showUpkeep(OwnedHabitat habitat, Unit unit, ModifierList modifiers, List builings);

    void showError(Throwable throwable);

    /**
     * extractHeroUnitDelta carries the extra hero unit ids from the modifier load.
     */
    void showRecruitDetails(OwnedHabitat habitat, Unit unit, ModifierList modifiers, int[] extractHeroUnitDelta, List buildings);

    void hideProgress();

    void showRecruitCount(int recruitCount);

    void setCanRecruit(boolean canRecruit);

    void updateMaxCount(int count, boolean autoRecruit);

    /**
     * menu says whether the emerald menu opens. empty is true when normal recruiting is also
     * possible.
     */
    void setStatusText(DialogArgs args, boolean menu, boolean empty);
}
