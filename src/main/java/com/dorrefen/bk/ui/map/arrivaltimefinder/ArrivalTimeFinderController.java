/*
 * Shows the arrival time finder for one destination habitat. A segmented control chooses the mode,
 * and one list section is built from a data source. That source is configured with the mode's
 * current time selection, the destination, and the unit loaded from saved settings. open passes
 * the destination id in a bundle, and onCreate turns it back into a habitat. setUpAdapters creates
 * the listener and data source used later by createSections and applyPendingSelection. Each mode
 * keeps its own selection, so switching segments brings back that mode's last value. setSelection
 * and segment changes both trigger a rebuild through onObservedChange.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder;

import android.os.Bundle;
import android.widget.RadioGroup;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListController;
import com.dorrefen.bk.ui.common.controller.SegmentChangeListener;
import com.dorrefen.bk.ui.common.controller.SegmentOption;
import com.dorrefen.bk.ui.common.controller.SegmentOptionItem;
import com.dorrefen.bk.ui.common.controller.SegmentOptionsProvider;
import com.dorrefen.bk.ui.common.controller.SegmentedControl;
import app.section.Section;
import com.dorrefen.bk.ui.map.arrivaltimefinder.settings.ArrivalTimeFinderSettings;
import com.dorrefen.bk.ui.map.arrivaltimefinder.settings.ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Controller to help finding the arrival time for the selected habitat.
 */
public class ArrivalTimeFinderController extends ListController implements SegmentOptionsProvider, SegmentChangeListener {
  /**
   * Also registered as a notify type in onCreate.
   */
  public static final String TAG = ArrivalTimeFinderController.class.getName();

  /**
   * Holds one selection per mode; a missing entry means nothing has been picked yet and reaches
   * the data source as null.
   */
  private final EnumMap<ArrivalTimeFinderController$ArrivalTimeFinderType, TimeSelection> selections = new EnumMap<>(ArrivalTimeFinderController$ArrivalTimeFinderType.class);
  private SegmentedControl<ArrivalTimeFinderController$ArrivalTimeFinderType> typeSelector;
  private ArrivalTimeFinderDataSource settingsSection;
  private ArrivalTimeFinderEventListener cellListener;
  private PublicHabitat habitat;

  /**
   * Opens the controller for {@link ArrivalTimeFinderController}.
   */
  public static void open(Controller controller, final PublicHabitat habitat) {
    // onCreate reads the id back under the same "destinationHabitatId" key, so both sides must use
    // it.
    Bundle bundle = new Bundle(1);
    bundle.putInt("destinationHabitatId", habitat.getId2());
    controller.getParent().openController(ArrivalTimeFinderController.class, bundle);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    final int destinationHabitatId = getArguments().getInt("destinationHabitatId");
    this.habitat = getContext().session.publicHabitats.getHabitat(destinationHabitatId);
    addNotifyType(TAG);
  }

  @Override
  public void onViewCreated() {
    // Saved segment index, 0 by default; createOptions builds options in enum order, so index 0 is
    // ARRIVAL_TIME.
    int preselection = getPreferences().getInt("arrival-time-finder-preselection", 0);
    // createSections reads typeSelector, so it is created and preselected before the superclass
    // view setup.
    typeSelector = new SegmentedControl<>(getActivity().getLayoutInflater(), getView(), this, this);
    typeSelector.setSelectedIndex(preselection);
    setUpHeader();
    setTitleRes(R.string.arrival_time_finder);
    super.onViewCreated();
  }

  @Override
  protected void setUpAdapters() {
    this.cellListener = new ArrivalTimeFinderEventListener(this);
    this.settingsSection = new ArrivalTimeFinderDataSource();
  }

  @Override
  protected List<Section> createSections() {
    final ArrivalTimeFinderController$ArrivalTimeFinderType type = this.typeSelector.getSelectedValue();
    // Only duration selections are replaced by their refreshed() copy on each rebuild; arrival
    // dates are passed on as stored.
    if (type.usesDuration()) {
      final TimeSelection currentSelection = selections.get(type);
      if (currentSelection != null) {
        selections.put(type, currentSelection.refreshed());
      }
    }
    // May be null when nothing has been chosen yet for this mode.
    settingsSection.setTimeSelection(selections.get(type));
    settingsSection.setType(type);
    settingsSection.setDestinationHabitat(habitat);
    final GameSession context = getContext();
    // The action is loaded only to constrain the unit: loadUnit falls back to the default unit
    // when the action is not the default one and the saved unit is attack-only.
    final ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection actionSelection = ArrivalTimeFinderSettings.loadActionSelection(context, type, habitat);
    settingsSection.setUnit(ArrivalTimeFinderSettings.loadUnit(context, type, actionSelection));
    // Called after all setters so the update sees the complete configuration.
    settingsSection.update(context);

    List<Section> sections = new ArrayList<Section>(1);
    sections.add(new ArrivalTimeFinderSection(this.settingsSection, getActivity(), this.cellListener));
    return sections;
  }

  @Override
  protected void applyPendingSelection() {
    // Null means there is no row to scroll to.
    final Integer selectedRow = this.settingsSection.getSelectedRow();
    if (selectedRow != null) {
      scrollToRow(selectedRow);
    }
  }

  /**
   * Set new value for selection.
   */
  public void setSelection(ArrivalTimeFinderController$ArrivalTimeFinderType type, final TimeSelection newValue) {
    // Stores the value before notifying so the rebuild's createSections reads the new selection.
    this.selections.put(type, newValue);
    onObservedChange();
  }

  @Override
  public void onCheckedChanged(final RadioGroup group, final int checkedId) {
    // Saves the index under the key that onViewCreated reads, then rebuilds for the new mode.
    getPreferences().edit().putInt("arrival-time-finder-preselection", this.typeSelector.getSelectedIndex()).apply();
    onObservedChange();
  }

  @Override
  public SegmentOption[] createOptions() {
    final ArrivalTimeFinderController$ArrivalTimeFinderType[] types = ArrivalTimeFinderController$ArrivalTimeFinderType.values();
    SegmentOption[] result = new SegmentOption[types.length];
    // Option i matches enum ordinal i, so a saved index keeps pointing to the same mode as long as
    // the enum order is unchanged.
    for (int i = 0; i < types.length; i++) {
      final ArrivalTimeFinderController$ArrivalTimeFinderType type = types[i];
      result[i] = new SegmentOptionItem<>(type, getContext().getString(type.getTitleRes()));
    }
    return result;
  }

  @Override
  public String getControllerName() {
    return "ArrivalTimeFinderController";
  }
}
