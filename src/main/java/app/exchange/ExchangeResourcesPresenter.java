package app.exchange;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;

import massaction2.MassActionPresenter;

/**
 * Presenter for the mass exchange screen.
 */
interface ExchangeResourcesPresenter extends MassActionPresenter {

    /**
     * countWithResources comes from the silver exchange flag in the fragment arguments.
     */
    void updateData(final Session session, final GameSession2 settings, boolean countWithResources);

    void showSummary();
    void onResourceSelected(int resId, int unitId);

    /** Sends the exchange for the selected habitats (the screen's action button). */
    void performExchange();

}
