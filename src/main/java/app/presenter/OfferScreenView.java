package app.presenter;

import mvp.MvpView;
import com.dorrefen.bk.model.server.Product;

/**
 * View contract for an offer screen: a loading state, a full refresh, and showing one offer.
 */
public interface OfferScreenView extends MvpView {
    public void showLoading();

    public void hideLoading();

    public void refreshView();

    void showOffer(Product goldBagOffer);

    /** Empties the shown offers before a redraw. */
    void clearOffers();

    /** Called after the last showOffer of a redraw (also when none was shown). */
    void finishOffers();
}
