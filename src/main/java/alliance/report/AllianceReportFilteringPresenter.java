/*
 * Loads and saves the alliance report-type filter. refresh fetches the saved type ids, keeps them
 * as a SortedIntSet and calls initialize; createItems and createSelection give the available types
 * and those among them whose ids were saved. On leaving, showError turns the current selection
 * into ids and saves them only when they differ from the saved ones; a successful save posts
 * ReportSettingsEvent so the feed reloads, then tells the view to close with success.
 */
package alliance.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import app.event.ReportSettingsEvent;
import app.net.parse.RxNetHandlerFactory;
import app.selection.SelectionPresenter;

import com.dorrefen.bk.model.alliance.AllianceReportType;
import com.dorrefen.bk.model.server.BkServerAllianceReportTypeSettings;
import com.dorrefen.bk.util.collections.SortedIntSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllianceReportFilteringPresenter extends SelectionPresenter
        implements AllianceReportPage {

    private final AllianceNetworkRequests network = new AllianceNetworkRequests();

    /**
     * Saved type ids from the server; null until refresh succeeds.
     */
    @Nullable
    private SortedIntSet selectedSettings;

    @Nullable
    private RxNetHandlerFactory session;

    private void saveSettings(@NonNull final int[] selectedSettings) {
        if (session != null) {
            network.saveReportTypes(session, selectedSettings,
                    this::onSaveSuccess);
        }
    }

    private void onSaveSuccess() {
        // Posts the settings event for the feed, then closes the screen with a success result.
        EventBus.getDefault().post(new ReportSettingsEvent());
        if (view != null) {
            ((ReportFilterView)view).applyFilter(true);
        }
    }

    private void applySettings(@NonNull final BkServerAllianceReportTypeSettings response) {
        this.selectedSettings = new SortedIntSet(response.reportSettings);
        initialize();
    }

    @Override
    protected List<AllianceReportType> createItems() {
        final AllianceReportType[] allianceReportTypes = AllianceReportType.values();
        List<AllianceReportType> filteredTypes = new ArrayList<>(allianceReportTypes.length);
        // Types come from the cursor, while values() only sizes the list; unavailable types are
        // skipped.
        AllianceReportType.AllianceReportTypeCursor iterator = AllianceReportType.AllianceReportTypeCursor.create();
        AllianceReportType type;
        while ((type = iterator.nextType()) != null) {
            if (type.isAvailable()) {
                filteredTypes.add(type);
            }
        }

        return filteredTypes;
    }

    @Override
    protected Set<AllianceReportType> createSelection() {
        Set<AllianceReportType> selection = new HashSet<>();

        if (selectedSettings != null) {
            AllianceReportType.AllianceReportTypeCursor iterator = AllianceReportType.AllianceReportTypeCursor.create();
            AllianceReportType type;
            while ((type = iterator.nextType()) != null) {
                // A saved id whose type is not available is not selected.
                if (type.isAvailable() && selectedSettings.contains(type.id)) {
                    selection.add(type);
                }
            }
        }

        return selection;
    }

    @Override
    public void refresh() {
        if (session != null) {
            network.fetchReportSettings(session,
                    response -> applySettings((BkServerAllianceReportTypeSettings) response));
        }
    }

    @Override
    public void showError() {
        // Ids of the current selection; stays null when there is no selection set.
        SortedIntSet new_selectedSettings = null;
        if (this.selectedItems != null) {
            new_selectedSettings = new SortedIntSet(this.selectedItems.size());
            for (final AllianceReportType selectedItem : (Set<AllianceReportType>) this.selectedItems) {
                new_selectedSettings.add(selectedItem.id);
            }
        }
        // Closes without saving when either side is missing, the id arrays are equal, or there is
        // no view; otherwise, for example a selection of {1} against saved {1,3}, the new ids are
        // saved.
        if (new_selectedSettings == null || this.selectedSettings == null ||
                Arrays.equals(new_selectedSettings.toArray(), this.selectedSettings.toArray()) ||
                view == null) {
            if (this.view != null) {
                ((ReportFilterView)this.view).applyFilter(false);
            }
        } else {
            saveSettings(new_selectedSettings.toArray());
        }
    }

    @Override
    public void onResult(final @NonNull RxNetHandlerFactory session) {
        this.session = session;
    }
}
