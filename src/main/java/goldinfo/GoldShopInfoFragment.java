/*
 * Collects offers from the presenter through the OfferScreenView callbacks: clearOffers empties
 * the list, showOffer appends to it and finishOffers rebuilds the content. onLoadData starts the
 * request only when a presenter exists and the session is connected. refreshView turns the
 * collected offers into at most one section and leaves the screen empty when the session is not
 * connected.
 */
package goldinfo;

import app.presenter.OfferScreenView;
import app.presenter.PurchaseScreenPresenter;
import app.section.Section;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.ui.main.gameoptions.subscriptions.SubscriptionOptionsPresenter;
import com.dorrefen.bk.ui.main.goldshop.SubscriptionSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscriptions info screen the gold shop opens for an active subscription: lists the
 * subscriptions the billing manager holds (SubscriptionOptionsPresenter loads them). The rows only
 * inform; buying goes through the gold shop.
 */
public class GoldShopInfoFragment extends BaseFragment<PurchaseScreenPresenter, OfferScreenView>
        implements OfferScreenView {

    /**
     * Offers keep their arrival order, and duplicates are kept, between clearOffers and
     * finishOffers.
     */
    private final List<Product> offers = new ArrayList<>();

    @Override
    public void showOffer(Product offer) {
        offers.add(offer);
    }

    @Override
    public void clearOffers() {
        offers.clear();
    }

    @Override
    public void finishOffers() {
        refreshView();
    }

    @Override
    public void refreshView() {
        // The section gets its own copy of the list, so a later clearOffers does not change rows
        // already shown. Both callbacks do nothing, which is why the rows only inform.
        Section section = FragmentUtils.isSessionConnected(session)
                ? SubscriptionSection.Companion.create(new ArrayList<>(offers), session.session.getTextProvider(),
                        value -> { }, value -> { })
                : null;
        // Without a connected session an empty section array is set, so rows from an earlier
        // session are removed.
        contentHelper.setSections(section != null ? new Section[]{section} : new Section[0]);
    }

    @Override
    protected void onLoadData() {
        // The billing manager is read only from a connected session. Without one, or without a
        // presenter, no request starts and the list stays as it was.
        BillingManager billing = FragmentUtils.isSessionConnected(session) ? session.getBillingManager() : null;
        if (presenter != null && billing != null) {
            presenter.onPurchaseRequested(billing);
        }
    }

    @Override
    protected int getTitleResId() {
        return StringIds.subscriptionsTitle;
    }

    @Override
    protected PurchaseScreenPresenter createPresenter() {
        return new SubscriptionOptionsPresenter();
    }

    @Override
    protected OfferScreenView createView() {
        // The fragment is its own view, so the presenter's callbacks land in the methods above.
        return this;
    }

    @Override
    public String getLogTag() {
        return "GoldShopInfoFragment";
    }
}
