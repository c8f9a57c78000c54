/*
 * Screen that exchanges resources across many habitats. onLoadData passes the session, the game
 * settings and a silver-exchange flag read from the arguments to the presenter, which pushes back
 * its figures through setSections. User actions (fab, summary click, public-type and habitat
 * toggles) are forwarded to the presenter when one exists. launchExchangeScreen opens
 * ResourcesUnitsListFragment in a modal activity for a result, and the picked resource and unit
 * ids go to onResourceSelected. The result launcher exists only between onCreateView and
 * onDestroyView.
 */
package app.exchange;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.conquer.ResourcesUnitsListFragment;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import massaction2.MassActionFragment;

public class ExchangeResourcesMassActionFragment extends MassActionFragment<ExchangeResourcesPresenter, ExchangeResourcesView> implements ExchangeResourcesView {
    private static final String KEY_IS_SILVER_EXCHANGE = "KEY_IS_SILVER_EXCHANGE";
    private ActivityResultLauncher resultLauncher = null;

    /**
     * Sets the flag to true; without these arguments onLoadData passes false.
     */
    public static Bundle createArguments() {
        final Bundle arguments = new Bundle(1);
        arguments.putBoolean(KEY_IS_SILVER_EXCHANGE, true);
        return arguments;
    }

    private void handleActivityResult(ActivityResult result) {
        // Results are ignored unless they are RESULT_OK, carry data and a presenter exists.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && presenter != null) {
            // Missing extras default to resource 1 and unit -1.
            int resourceId = result.getData().getIntExtra("EXTRA_RESOURCE_ID", 1);
            int loyaltyId = result.getData().getIntExtra("EXTRA_UNIT_ID", -1);
            presenter.onResourceSelected(resourceId, loyaltyId);
        }
    }

    @Override
    protected void onLoadData() {
        // Loads only while the session is connected; the listener is set again before each update.
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            Bundle args = getArguments();
            final GameSession2 settings = GameSession2.getInstance();
            presenter.setListener(getRequestHolder());
            presenter.updateData(
                    session.session,
                    settings,
                    args != null && args.getBoolean(KEY_IS_SILVER_EXCHANGE, false));
        }
    }

    private void requestReload() {
        if (presenter != null) {
            // The fab's action: sends the exchange through performExchange.
            presenter.performExchange();
        }
    }

    private void onSummaryClicked() {
        if (presenter != null) {
            presenter.showSummary();
        }
    }

    private void onPublicTypeToggled(PublicHabitat.Type.PublicType type, Boolean selected) {
        if (presenter != null) {
            presenter.selectPublicType(type, selected);
        }
    }

    private void onHabitatToggled(OwnedHabitat habitat, Boolean selected) {
        if (presenter != null) {
            presenter.onHabitatSelected(habitat, selected);
        }
    }

    @Override
    protected ExchangeResourcesPresenter createPresenter() {
        return new ExchangeResourcesMassActionPresenter(getSchedulerProvider());
    }

    @Override
    protected int getTitleResId() {
        return StringIds.EXCHANGE_TITLE;
    }

    protected int getFabIconRes() {
        return DrawableIds.EXCHANGE_RESOURCES_LAYOUT;
    }

    @Override
    protected ExchangeResourcesView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "ExchangeResourcesMassActionFragment";
    }

    @Override
    protected void onSetupModalRecyclerView(ViewGroup parent, LayoutInflater inflater) {
        FabContent fabContent = new FabContent(2, this::requestReload, getFabIconRes(), inflater, parent);
        contentHelper.addFab(fabContent);
    }

    @Override
    public void setSections(List habitatList, Set editedHabitats, GameResource gameResource, Unit loyaltyPoints, SparseArray resourceAmounts, SparseIntArray resourceCounts, int amount, int loyaltyAmount, SparseArray loyaltyAmounts, SparseArray loyaltyCounts, Set excludedHabitats) {
        List<Section> sections = new ArrayList<>();

        // The summary section's last slot takes a two-argument callback that routes public-type
        // toggles to the presenter.
        sections.add(new ExchangeResourcesSummarySection(habitatList, editedHabitats, excludedHabitats, gameResource, loyaltyPoints, amount, loyaltyAmount, this::onSummaryClicked,
                (type, selected) -> onPublicTypeToggled((PublicHabitat.Type.PublicType) type, (Boolean) selected)));
        // The habitat section gets the loyalty figures in its unit slots and a habitat-toggle
        // callback; with an empty habitat list, create returns null and that null goes into the
        // array.
        sections.add(ExchangeResourceHabitatsSection.create(habitatList, editedHabitats, gameResource.getIconId(), loyaltyPoints.getIconRes(),
                resourceAmounts, resourceCounts, loyaltyAmounts, loyaltyCounts,
                (habitat, selected) -> onHabitatToggled((OwnedHabitat) habitat, (Boolean) selected)));

        contentHelper.setSections(sections.toArray(new Section[] {}));
    }

    @Override
    public void launchExchangeScreen(int resId, int unitId) {
        // Outside the view's lifetime the launcher is null and the request is dropped.
        if (resultLauncher != null) {
            resultLauncher.launch(ModalActivity.IntentBuilder.from(this)
                    .withArguments(ResourcesUnitsListFragment.resourceUnitBundle(resId, unitId))
                    .build(ResourcesUnitsListFragment.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the view is built, so launchExchangeScreen can use it while the view
        // lives.
        resultLauncher = registerResultLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resultLauncher != null) {
            // Unregistering and clearing the launcher makes the next onCreateView register a fresh
            // one.
            resultLauncher.unregister();
            resultLauncher = null;
        }
    }

    private ActivityResultLauncher registerResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult);
    }
}
