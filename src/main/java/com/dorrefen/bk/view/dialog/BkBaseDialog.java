package com.dorrefen.bk.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.view.BkCustomTextView;
import com.dorrefen.bk.view.BkTimerTextView;

import java.util.Collections;

import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import app.events3.ServerEvent;
import app.events3.TrackableEventManager;
import app.log.Logger;
import app.resources4.EventTarget;
import app.support.GameSession;

/**
 * A package offer of an event: a panel (the background view) inside a root view that closes the
 * dialog when tapped outside the panel, with a title, a description, a timer, the rewards of the
 * package and a price button for its store product.
 */
public abstract class BkBaseDialog extends TrackableEventDialog {

    protected BkBaseDialog(Activity activity, GameSession bkContext, int theme) {
        super(activity, bkContext, theme);
    }

    /** The whole dialog; the content view that is set on the window. */
    @Override
    public abstract View getRootView();

    /** The panel of the offer inside the root view. */
    public abstract View getBackgroundView();

    public abstract BkCustomTextView getTitleView();

    /** Shows the event's description. */
    @Override
    public abstract BkCustomTextView getDescriptionView();

    @Override
    public abstract BkTimerTextView getTimerView();

    public abstract TextView getPriceButton();

    /** The store product of the package, or null. */
    public abstract String getProductKey();

    /** Shows the rewards of the event's package, resolved against the resources storage. */
    protected abstract void loadRewards(ServerEvent event, EventTarget resourcesStorage);

    @Override
    protected View getContentView() {
        return getRootView();
    }

    @Override
    protected BkCustomTextView getMessageView() {
        return getDescriptionView();
    }

    /** Sets the content and then shows the dialog's views. */
    @Override
    protected void setupDialog() {
        super.setupDialog();
        bindViews();
    }

    @Override
    protected void setupEvent(ServerEvent handler, EventTarget referenceTarget) {
        if (handler != null && referenceTarget != null) {
            loadRewards(handler, referenceTarget);
        }
        loadProduct();
    }

    /** Asks the store for the package's product (getProductKey); once it is priced, the price button offers it. */
    private void loadProduct() {
        final BillingManager billing = getBkContext().getBillingManager();
        final String key = getProductKey();
        if (billing != null && key != null) {
            billing.startSetup(ready -> {
                if (Boolean.TRUE.equals(ready)) {
                    billing.queryDetails(Collections.singletonList(key), "inapp", new BillingManager.InventoryCallback() {
                        @Override
                        public void onInventory(Inventory inventory) {
                            SkuDetails details = inventory.getSkuDetails(key);
                            if (details != null) {
                                Product product = billing.createProduct(key, details);
                                billing.applyProductDetails(product, details, inventory.getPurchase(key));
                                showProduct(product);
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }, error -> Logger.tag("BkBaseDialog").error(error));
        }
    }

    /** The product's price on the price button; a tap reports the product's purchase (action -2, the product as payload). */
    private void showProduct(Product product) {
        getPriceButton().setText(product.getPriceLabel(getContext()));
        getPriceButton().setOnClickListener(button -> {
            TrackableEventManager.DialogListener listener = getResultListener();
            if (listener != null && getEvent() != null) {
                listener.onAction(new DialogArgs(this, getEvent(), -2, 0, null, null, product));
            }
        });
    }

    /** The title goes to the title view; the description view shows the message. */
    @Override
    protected void updateTitle() {
        ServerEvent event = getEvent();
        BkServerTrackableEventClientInfo info = event != null ? event.getClientInfo() : null;
        if (info != null) {
            boolean complete = (getFlags() & FLAG_COMPLETE) != 0;
            getTitleView().setText(resolveFormattedText(complete ? info.successTitleLocKey : info.titleLocKey,
                    complete ? info.getLocalizedSuccessTitleArgs() : info.getLocalizedTitleArgs()));
        }
    }

    /** The flag bit of a completed event (see TrackableEventDialog). */
    private static final int FLAG_COMPLETE = 1;
}
