package recruit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import app.conquer.ResourcesUnitsListFragment;
import app.disband.DisbandUnitSummarySection;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;

import java.util.List;
import java.util.Set;

import massaction2.MassActionFragment;

/**
 * Mass recruitment: one unit type recruited in several habitats at once. The unit comes from the
 * unit picker; the habitat list shows how many of it each habitat can recruit, and the fab
 * recruits in the selected habitats.
 */
public class RecruitUnitsMassActionFragment extends MassActionFragment<RecruitUnitsPresenter, RecruitUnitsMassActionView> implements RecruitUnitsMassActionView {
    private ActivityResultLauncher<Intent> resultLauncher = null;

    /**
     * Cancelled results and results without data change nothing; a missing unit id arrives as -1,
     * which the presenter maps to the first unit. Limits changed in the picker reload the same unit.
     */
    private void onUnitResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && presenter != null) {
            presenter.selectUnit(result.getData().getIntExtra("EXTRA_UNIT_ID", -1),
                    result.getData().getBooleanExtra("EXTRA_LIMITS_CHANGED", false));
        }
    }

    @Override
    protected int getTitleResId() {
        return StringIds.recruitTitle;
    }

    @Override
    protected RecruitUnitsPresenter createPresenter() {
        return new RecruitUnitsMassActionPresenter(getSchedulerProvider());
    }

    @Override
    protected RecruitUnitsMassActionView createView() {
        return this;
    }

    @Override
    public void showSections(List<OwnedHabitat> habitats, Set<Integer> selectedHabitatIds, @Nullable Unit selectedUnit,
                             SparseIntArray recruitableByHabitatId, int selectedAmount, SparseArray resourceValues,
                             SparseArray unitValues, Set<PublicHabitat.Type.PublicType> flaggedTypes) {
        // With no unit to show, the sections are cleared instead of built.
        if (selectedUnit == null) {
            contentHelper.setSections();
            return;
        }
        // The unit and the amount ordered, as the mass disband's summary: its row opens the unit picker.
        Section summary = new DisbandUnitSummarySection(selectedUnit, selectedAmount, habitats, selectedHabitatIds, flaggedTypes,
                presenter::refreshSelection, (type, selected) -> presenter.selectPublicType((PublicHabitat.Type.PublicType) type, (Boolean) selected));
        Section habitatsSection = RecruitUnitHabitatsSection.create(habitats, selectedHabitatIds, selectedUnit.getIconRes(),
                recruitableByHabitatId, resourceValues, unitValues,
                (habitat, selected) -> presenter.onHabitatSelected((OwnedHabitat) habitat, (Boolean) selected));
        if (habitatsSection != null) {
            contentHelper.setSections(summary, habitatsSection);
        } else {
            contentHelper.setSections(summary);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the fragment is started, as the Activity Result API requires.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onUnitResult);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resultLauncher != null) {
            resultLauncher.unregister();
            resultLauncher = null;
        }
    }

    @Override
    public void showUnitPicker(int selectedUnitId) {
        if (resultLauncher != null) {
            resultLauncher.launch(ModalActivity.IntentBuilder.from(this)
                    .withArguments(ResourcesUnitsListFragment.unitBundle(selectedUnitId))
                    .build(ResourcesUnitsListFragment.class));
        }
    }

    @Override
    protected void onSetupModalRecyclerView(ViewGroup container, LayoutInflater inflater) {
        contentHelper.addFab(new FabContent(2,
                () -> presenter.submitRecruit(),
                DrawableIds.recruitFab,
                inflater, container));
    }

    @Override
    public String getLogTag() {
        return "RecruitUnitsMassActionFragment";
    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            // The recruit requests go through this screen's request holder.
            presenter.setListener(getRequestHolder());
            presenter.initialize(session.session, GameSession2.getInstance(), session.session.getToken(),
                    GameSession2.getInstance().hasGlobalSilver());
        }
    }
}
