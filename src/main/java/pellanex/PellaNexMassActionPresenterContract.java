package pellanex;

import massaction2.MassActionPresenter;

/**
 * Presenter contract of the fill res stock mass action screen.
 */
interface PellaNexMassActionPresenterContract
        extends MassActionPresenter {

    /** Recomputes the displayed restock duration after the habitat selection changed. */
    void onSelectionChanged();
}
