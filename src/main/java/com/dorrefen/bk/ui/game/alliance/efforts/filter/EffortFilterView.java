/*
 * Lifecycle-bound contract for editing effort filters: TimePickerDialog values are added or
 * removed one at a time, or cleared. Public habitat types and int periods are toggled by flag, and
 * showFilterList takes the preference store.
 */
package com.dorrefen.bk.ui.game.alliance.efforts.filter;

import app.ui.base.TimePickerDialog;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.habitat.PublicHabitat;

public interface EffortFilterView extends ViewLifecycle {
    void removeFilter(TimePickerDialog.Values valuesA);

    void addFilter(TimePickerDialog.Values values);

    void clearFilters();

    void showFilterList(PreferenceStore preferences);

    void setTypeFilter(PublicHabitat.Type.PublicType type, boolean selected);

    void setFilterChecked(int period, boolean checked);

    void hideFilter();
}
