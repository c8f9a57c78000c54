/*
 * Keeps the report filter selection as a bitmask. Each ReportSetting is selected when its bit is
 * set in the mask. Applying the filters ORs the selected settings' bits back into a mask and
 * reports that mask to the ReportFilterView.
 */
package app.report;

import com.dorrefen.bk.model.ReportSetting;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.net.parse.RxNetHandlerFactory;
import app.selection.SelectionPresenter;

/**
 * Presenter for report filter
 */
class ReportSettingsPresenter extends SelectionPresenter implements ReportFilterActions {

    private final ReportRequestSender store;
    private RxNetHandlerFactory callback;
    private int filterMask;

    public ReportSettingsPresenter() {
        this.store = new ReportRequestSender();
    }

    @Override
    public void applyFilters() {
        int selectFilters = 0;
        if (selectedItems != null) {
            for (ReportSetting item : ((Set<ReportSetting>) selectedItems)) {
                // Example: selected settings with masks 1 and 4 give 5, and an empty selection
                // gives 0.
                selectFilters |= item.getBitMask();
            }
        }
        // A changed mask is sent to the server and reported with true once the request returns. An
        // unchanged mask, or a missing callback, reports the computed mask with false.
        if (selectFilters != filterMask && callback != null && view != null) {
            final int savedMask = selectFilters;
            store.markReportSeen(callback, savedMask, () -> onSettingToggled(savedMask));
        } else if (view != null) {
            ((ReportFilterView) view).onFilterApplied(selectFilters, false);
        }
    }

    @Override
    public void setFilterMask(int filterMask) {
        // The mask is stored before initialize runs, because createSelection derives the selected
        // set from it.
        this.filterMask = filterMask;
        initialize();
    }

    @Override
    protected Set createSelection() {
        Set<ReportSetting> settings = new HashSet<>();
        for (ReportSetting setting : ReportSetting.values()) {
            boolean canAddItem = (filterMask & setting.getBitMask()) != 0;
            if (canAddItem) {
                settings.add(setting);
            }
        }
        return settings;
    }

    private void onSettingToggled(Integer mask) {
        ((ReportFilterView) view).onFilterApplied(mask, true);
    }

    @Override
    protected List createItems() {
        return Arrays.asList(ReportSetting.values());
    }

    @Override
    public void onResult(RxNetHandlerFactory callback) {
        this.callback = callback;
    }
}
