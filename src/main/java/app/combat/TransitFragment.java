/*
 * Base screen for transit forms that wires an info menu toggle, a refresh fab, a progress
 * indicator and a transport-time section into the content helper. Subclasses supply the fab icon,
 * the binding of request params and the feedback string id. The presenter reports travel timing
 * through onTransitTimeChanged, which refreshes the time section, and it asks for the date picker
 * through showTransitDialog. The viewCreated flag is set in onViewCreated and cleared in
 * onDestroyView. It decides whether sticky bus events trigger a reload, and every such event is
 * removed as it arrives so it is handled only once.
 */
package app.combat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import app.callback2.ResultCallback;
import events.TransitsChangedEvent;
import events.HabitatChangedEvent;
import app.support.MenuIds;
import app.support.MenuResources;
import app.transit.TransitRequest;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TransportTimeSection;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.view.dialog.DateTimeDialogs;
import com.dorrefen.common.model.BkDeviceDate;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class TransitFragment<P extends TransitPresenterContract, V extends TransitView> extends BaseMvpFragment<P, V> implements TransitView {

    protected TransportTimeSection transportTimeSection;
    /**
     * True only between onViewCreated and onDestroyView, so events that arrive while no view
     * exists skip the reload.
     */
    private boolean viewCreated;


    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.TRANSIT_MENU, this::handleMenuItem);
    }

    /**
     * Consumes only the info item, which toggles the sections; other items return false so other
     * handlers can take them.
     */
    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == MenuIds.MENU_INFO) {
            contentHelper.toggleSections();
            return true;
        }
        return false;
    }


    protected void openHabitatDialog(PublicHabitat habitat) {
        openScreen(new CastleMapArgsBuilder(0).setHabitat(habitat).build());
    }

    @Override
    public void setProgressVisible(boolean visible) {
        contentHelper.setVisibleAt(2, visible);
    }

    protected void onRefreshRequested() {
        if (presenter != null) {
            presenter.refresh();
        }
    }


    /**
     * Order after a send: bind the returned params, hide progress and reload, then show the
     * feedback snackbar only if the "areActionFeedbackEnabled" preference is true, which is the
     * default when it is unset.
     */
    public void bindData(TransitRequest.Params args) {
        bindTransitArgs(args);
        setProgressVisible(false);
        onLoadData();
        if (ResourceManager.getInstance().getDefaultPreferences().getBoolean("areActionFeedbackEnabled", true)) {
            String feedback = ResourceManager.getInstance().getStringFromContext(getContext(), getFeedbackType());
            showSnackbarText(feedback);
        }
    }

    @Override
    public void onTransitTimeChanged(long timeDifference, BkDeviceDate pendingDate, int fromPhase, int toPhase) {
        // The section is null until a subclass creates it and again after onDestroyView, and in
        // those cases the timing update is dropped.
        if (transportTimeSection != null) {
            transportTimeSection.setTiming(timeDifference, pendingDate, fromPhase, toPhase);
            contentHelper.updateSection(transportTimeSection);
        }
    }

    protected abstract int getFabIconResId();

    protected abstract void bindTransitArgs(TransitRequest.Params args);

    protected abstract int getFeedbackType();

    @Override
    public int getTransitType() {
        return 1;
    }

    @Override
    public void showTransitDialog(ResultCallback callback,
                                  BkDeviceDate transitDate, BkDeviceDate startDate, BkDeviceDate endDate) {
        DateTimeDialogs.showDatePicker(getActivity(), callback, transitDate, startDate, endDate, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Releasing the section ties it to the view's lifetime, so later timing callbacks are
        // ignored.
        transportTimeSection = null;
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull TransitsChangedEvent event) {
        // Removing the sticky event keeps it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        if (viewCreated) {
            onLoadData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull HabitatChangedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The current habitat id is written to the arguments under "sourceHabitat" even when no
        // view exists, so the arguments always hold the latest habitat.
        getArguments().putInt("sourceHabitat", session.session.getHabitatList().getId2());
        if (viewCreated) {
            setProgressVisible(false);
            onLoadData();
        }
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater inflater) {
        // The fab calls onRefreshRequested, which forwards to the presenter's refresh when a
        // presenter is attached.
        FabContent fabContent = new FabContent(2, this::onRefreshRequested, getFabIconResId(), inflater, parent);
        contentHelper.addFab(fabContent);
    }
}
