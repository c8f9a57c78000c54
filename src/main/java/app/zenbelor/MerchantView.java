package app.zenbelor;

import massaction2.MassActionPresenter;

/**
 * Presenter side of the merchant screen; adds only the request to open the trade date picker.
 */
interface MerchantView extends MassActionPresenter {
    void openTradeDateDialog();

    /** The mass action button: confirm and start the trade on the selected habitats. */
    void onMassActionClicked();
}
