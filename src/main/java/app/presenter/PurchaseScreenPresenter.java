/*
 * Presenter contract: view lifecycle and action callbacks, plus a purchase request that is handed
 * a BillingManager.
 */
package app.presenter;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;
import com.dorrefen.bk.pay.BillingManager;

public interface PurchaseScreenPresenter extends ViewLifecycle, ActionCallback {
    void onPurchaseRequested(BillingManager activity);
}
