/*
 * Shows the alliance news feed and routes its actions through AllianceNewsFeedPresenter. When a
 * connected session is present, onLoadData asks the presenter to load; the presenter then pushes
 * the reports through showReports and the filter entry's visibility through setLoading. Tapped
 * reports come back through showEvent, which opens the related habitat. The filter screen runs in
 * a modal activity through an activity-result launcher; a saved filter posts a ReportSettingsEvent
 * that makes this screen reload, and a RESULT_OK return shows a confirmation.
 */
package alliance.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import app.event.ReportSettingsEvent;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.welvera.WelveRaFragment;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.server.BkServerWelveRa;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Displays the list of news that are connected to the current player's alliance.
 */
public class AllianceNewsFeedFragment extends BaseMvpFragment<AllianceReportView, AllianceReportListView>
        implements AllianceReportListView {
    /**
     * Filter menu entry, looked up when the menu is built and cleared in onDestroyView so no stale
     * menu item is kept.
     */
    @Nullable
    private MenuItem filterItem;
    /**
     * Remembers the last value passed to setLoading, because the presenter may report it before
     * the menu exists; onMenuCreated applies it then.
     */
    private boolean filterVisible = false;
    /**
     * Launcher for the modal filter screen; registered in onCreateView and unregistered in
     * onDestroyView.
     */
    @Nullable
    private ActivityResultLauncher resultLauncher = null;

    @Override
    public MenuConfig createMenuAction() {
        // Menu taps go to handleMenuItem; the built menu goes to onMenuCreated so the filter entry
        // can be looked up.
        return new MenuConfig(MenuResources.alliance_news_feed, AllianceNewsFeedFragment.this::handleMenuItem, menu -> onMenuCreated(menu));
    }

    @Override
    protected int getHintRes() {
        return StringIds.no_alliance_news;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.alliance_news_feed;
    }

    @Override
    protected void onLoadData() {
        // Loads only with a connected session; otherwise the feed stays as it is.
        if (FragmentUtils.isSessionConnected(session)) {
            if (presenter != null) {
                presenter.showAlliance(session.session);
            }
        }
    }

    @Override
    protected AllianceReportListView createView() {
        return this;
    }

    /**
     * The presenter passes whether the player's alliance permission grants forum moderation, so
     * the filter entry is shown only to such players.
     */
    @Override
    public void setLoading(boolean isLoading) {
        filterVisible = isLoading;
        if (filterItem != null) {
            filterItem.setVisible(isLoading);
        }
    }

    @Override
    public void showPlayer(int playerId) {
        AllianceNewsFeedFragment.this.openFragment(NewBuildingDetailFragment.Companion.newInstance(playerId));
    }

    /**
     * Reports without variables are ignored; otherwise the presenter loads the related data and
     * the callback opens the habitat named in the report's variables.
     */
    @Override
    public void showEvent(@NonNull AllianceReport event) {
        if (presenter != null) {
            if (event.variables != null) {
                presenter.showReport(event, welveRa -> AllianceNewsFeedFragment.this.onMemberSelected(event, welveRa));
            }
        }
    }

    @Override
    public void showEmptyState() {
        // Without an attached activity no dialog can be built, so the call is dropped.
        if(getActivity() == null) {
            return;
        }
        new AlertDialogFactory.Builder()
                .setCancelable(false)
                .setTitleResId(StringIds.news_feed_dialog_title)
                .setMessageResId(StringIds.news_feed_dialog_message)
                .setPositiveButtonResId(StringIds.ok)
                .create(getActivity())
                .show();
    }

    private void onMenuCreated(Menu menu) {
        filterItem = menu.findItem(MenuIds.menu_filter);
        if (filterItem != null) {
            filterItem.setVisible(filterVisible);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered each time the view is created, pairing with the unregister in onDestroyView.
        resultLauncher = registerResultLauncher();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.filterItem = null;
        if (resultLauncher != null) {
            this.resultLauncher.unregister();
        }
    }

    /**
     * Returns true for handled items; a sort tap with no presenter falls through and returns
     * false.
     */
    private boolean handleMenuItem(final MenuItem item) {
        if (item.getItemId() == MenuIds.menu_filter) {
            openFilter();

            return true;
        } else if (item.getItemId() == MenuIds.menu_scroll_top) {
            contentHelper.scrollToTop();

            return true;
        } else if (item.getItemId() == MenuIds.menu_sort) {
            if (presenter != null) {
                presenter.toggleSortOrder();

                return true;
            }
        }

        return false;
    }

    private void openFilter() {
        // Opens AllianceReportFilteringFragment inside ModalActivity; nothing happens without a
        // session or before the launcher is registered.
        if (session != null && resultLauncher != null) {
            Intent i = ModalActivity.IntentBuilder.from(this)
                    .build(AllianceReportFilteringFragment.class);
            resultLauncher.launch(i);
        }
    }

    /** The feed reloads on the saved news filter (ReportSettingsEvent): it is on the event bus while shown. */
    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    /**
     * The event is sticky, so it is removed on delivery; otherwise it would be delivered again,
     * and trigger another reload, each time the fragment registers with the bus.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ReportSettingsEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        onLoadData();
    }

    @Override
    public void showRegion(int regionId) {
        // The region screen also needs the player's alliance id, read from the connected session.
        if (FragmentUtils.isSessionConnected(session)) {
            RegionDetailsFragment regionDetailsFragment = RegionDetailsFragment.Companion
                    .newInstance(regionId, session.session.getPlayer().getAlliance().getId());
            openFragment(regionDetailsFragment);
        }
    }

    private ActivityResultLauncher registerResultLauncher() {
        return registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                (result) -> AllianceNewsFeedFragment.this.onActivityResult(result));
    }

    /**
     * Only RESULT_OK, which the filter screen sets after a successful save, shows the
     * confirmation; an unchanged filter closes without it.
     */
    private void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showSnackbarText(getString(StringIds.report_settings_saved));
        }
    }

    /**
     * The loaded welveRa is not used; only the report's habitat id decides what opens.
     */
    private void onMemberSelected(AllianceReport event, BkServerWelveRa welveRa) {
        showHabitatDetails(event.variables.habitatID);
    }

    public void showHabitatDetails(final int showHabitatID) {
        openFragment(WelveRaFragment.newInstance(showHabitatID, null));
    }

    @Override
    public void addSection(@NonNull FragmentRequest request) {
        openFragment(request);
    }

    @Override
    public String getLogTag() {
        return "AllianceNewsFeedFragment";
    }

    /** The alliance's news, as the inbox's alliance news: a screen of the messages tab. */
    @Override
    public int getTabType() {
        return 2;
    }

    @Override
    public void showReports(@NonNull List<AllianceReport> events, @NonNull ResultCallback<AllianceReport> onResult) {
        // An empty report list gives a null section from AllianceNewsListSection.create, and that
        // null is what gets set.
        contentHelper.setSections(AllianceNewsListSection.create(events, onResult));
    }

    @Override
    protected AllianceReportView createPresenter() {
        return new AllianceNewsFeedPresenter();
    }
}
