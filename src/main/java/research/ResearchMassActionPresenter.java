package research;

import massaction2.MassActionPresenter;

/**
 * Adds research picking and confirm and cancel of the bulk action to the mass action flow.
 */
interface ResearchMassActionPresenter extends MassActionPresenter {
    void onResearchSelected(int habitatTypeId, int researchId);

    void onBulkActionConfirmed();

    void onBulkActionCancelled();

    /** Starts the selected research in every selected habitat (the screen's first action). */
    void startResearch();

}
