package app.disband;

import massaction2.MassActionPresenter;

interface DisbandUnitsPresenter extends MassActionPresenter {
    void refreshSelection();
    /**
     * unitId -1 selects the first unit, and the flag forces a reload even for the same unit.
     */
    void selectUnit(int unitId, boolean backResultModified);

    /**
     * Sends the disband of the selected unit amount for the selected habitats (the fab action).
     */
    void submitDisband();
}
