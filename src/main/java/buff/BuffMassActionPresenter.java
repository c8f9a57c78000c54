package buff;

import massaction2.MassActionPresenter;

/**
 * Buff version of the mass action presenter; it adds no methods of its own.
 */
interface BuffMassActionPresenter extends MassActionPresenter {
}
