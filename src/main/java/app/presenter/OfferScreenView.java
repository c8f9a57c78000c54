package app.presenter;

import mvp.MvpView;
import ui.goldpopup.Product2;

/**
 * View contract for an offer screen: a loading state, a full refresh, and showing one offer.
 */
public interface OfferScreenView extends MvpView {
    public void showLoading();

    public void hideLoading();

    public void refreshView();

    void showOffer(Product2 goldBagOffer);
}
