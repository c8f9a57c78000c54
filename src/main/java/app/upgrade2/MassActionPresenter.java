package app.upgrade2;

/**
 * Adds mass upgrade steps to the shared mass action presenter.
 */
interface MassActionPresenter extends massaction2.MassActionPresenter {

  void onMassUpgradeRequested();

  /**
   * Passes the habitat type and building picked in the selection screen.
   */
  void onBuildingSelected(int habitatTypeId, int buildingId);

  void onBuildingPickerRequested();

  /** Starts the upgrade on every selected habitat. */
  void onStartAllClicked();
}
