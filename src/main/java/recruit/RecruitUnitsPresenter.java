package recruit;

import massaction2.MassActionPresenter;

interface RecruitUnitsPresenter extends MassActionPresenter {
    void refreshSelection();

    /**
     * unitId -1 selects the first unit, and the flag forces a reload even for the same unit.
     */
    void selectUnit(int unitId, boolean forceReload);

    /**
     * Recruits, in every selected habitat, as many of the selected unit as the habitat can afford
     * (the fab action).
     */
    void submitRecruit();
}
