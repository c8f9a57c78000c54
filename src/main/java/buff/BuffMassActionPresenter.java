package buff;

import massaction2.MassActionPresenter;

/**
 * Buff version of the mass action presenter; it adds the confirmation of the buff mass action.
 */
interface BuffMassActionPresenter extends MassActionPresenter {

    /** Confirms the buff for the selected habitats. */
    void confirmMassAction();
}
