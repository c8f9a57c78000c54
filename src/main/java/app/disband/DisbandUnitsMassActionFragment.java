/*
 * Hosts the mass disband screen and serves as its own view for the presenter. Presenter updates
 * arrive through showSections, which rebuilds the summary and habitat sections. The summary row
 * opens a unit picker activity through an activity result launcher, and the chosen unit id comes
 * back through onUnitResult into presenter.selectUnit. The floating button submits the disband,
 * and loading starts only once a session is connected.
 */
package app.disband;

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
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.conquer.ResourcesUnitsListFragment;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import massaction2.MassActionFragment;

public class DisbandUnitsMassActionFragment extends MassActionFragment<DisbandUnitsPresenter, DisbandUnitsMassActionView> implements DisbandUnitsMassActionView {
    /**
     * Created in onCreateView and unregistered in onDestroyView. While it is null, showUnitPicker
     * does nothing.
     */
    private ActivityResultLauncher resultLauncher = null;

    private void onUnitResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // A missing unit id arrives as -1, which the presenter turns into its first unit. The
            // limits flag forces a reload even when the same unit comes back.
            if (result.getData() != null && presenter != null) {
                int unitId = result.getData().getIntExtra("EXTRA_UNIT_ID", -1);
                boolean limitsOrSilverChanged = result.getData().getBooleanExtra("EXTRA_LIMITS_CHANGED", false);
                presenter.selectUnit(unitId, limitsOrSilverChanged);
            }
        }
    }

    @StringRes
    @Override
    protected int getTitleResId() {
        return StringIds.disbandUnitsTitle;
    }

    @DrawableRes
    protected int getLayoutId5() {
        return DrawableIds.disbandUnitsIcon;
    }

    @Override
    protected DisbandUnitsPresenter createPresenter() {
        return new DisbandUnitsMassActionPresenter(getSchedulerProvider());
    }

    @Override
    public void showSections(List<OwnedHabitat> floatingHabitats, Set<Integer> totalHabitatsForPublicHabitatType, @Nullable Unit selectedUnit, SparseIntArray totalUnitsInHabitatByHabitatType, int selectedAmount, SparseArray items, SparseArray units, Set<PublicHabitat.Type.PublicType> flaggedHabitatIds) {
        // With no selected unit, which happens when the presenter has no units, all sections are
        // cleared.
        if (selectedUnit != null) {
            List<Section> sections = new ArrayList<>();
            // The summary's tap runs refreshSelection, which reopens the picker. The public type
            // and habitat toggles cast their untyped arguments back before they reach the
            // presenter.
            sections.add(new DisbandUnitSummarySection(selectedUnit, selectedAmount, floatingHabitats, totalHabitatsForPublicHabitatType, flaggedHabitatIds, presenter::refreshSelection, (publicType, selected) -> presenter.selectPublicType((PublicHabitat.Type.PublicType) publicType, (Boolean) selected)));
            int selectedUnitResId = selectedUnit.getIconRes();
            // The habitats section receives the icon resource, not a unit id, for its rows.
            DisbandUnitHabitatsSection habitatsSection = DisbandUnitHabitatsSection.create(floatingHabitats, totalHabitatsForPublicHabitatType, selectedUnitResId, totalUnitsInHabitatByHabitatType, items, units, (habitat, selected) -> presenter.onHabitatSelected((OwnedHabitat) habitat, (Boolean) selected));
            sections.add(habitatsSection);
            contentHelper.setSections(sections.toArray(new Section[0]));
        } else {
            contentHelper.setSections();
        }
    }

    @Override
    protected DisbandUnitsMassActionView createView() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new launcher is registered for each view, and onDestroyView releases it.
        resultLauncher = registerResultLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resultLauncher != null) {
            resultLauncher.unregister();
        }
    }

    @Override
    public void showUnitPicker(int selectedUnitId) {
        // Use result launcher to get the data back
        if (resultLauncher != null) {
            // The picker opens on the currently selected unit, and its result is handled by
            // onUnitResult.
            Intent intent = ModalActivity.IntentBuilder.from(this)
                    .withArguments(ResourcesUnitsListFragment.massDisbandBundle(selectedUnitId, true, true))
                    .build(ResourcesUnitsListFragment.class);
            resultLauncher.launch(intent);
        }
    }

    @Override
    protected void onSetupModalRecyclerView(ViewGroup container, LayoutInflater inflater) {
        // The fab shows the disband icon from getLayoutId5 and calls submitDisband on the
        // presenter.
        contentHelper.addFab(new FabContent(2,
                presenter::submitDisband,
                getLayoutId5(),
                inflater, container));
    }

    @Override
    public String getLogTag() {
        return "DisbandUnitsMassActionFragment";
    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session)) {
            if (presenter != null) {
                // The listener is the request holder that submitDisband later sends through, and
                // it is set before initialize.
                presenter.setListener(getRequestHolder());
                presenter.initialize(session.session, GameSession2.getInstance(), session.session.getToken(), GameSession2.getInstance().hasGlobalSilver());
            }
        }
    }

    private ActivityResultLauncher registerResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    this.onUnitResult(result);
                });
    }
}
