/*
 * Runs an in-app purchase recovery pass when the service is started with the "init" action.
 * onStartCommand calls recoverPurchases, which sets up the BillingManager and moves to the main
 * thread. startRecovery then asks the server for the product list, restoreProducts queries the
 * store inventory for those products, and runPurchaseVerification hands off to a BillingHandler.
 * The listener's outcomes are reported to the UI through EventBus dialog events. The disposables
 * and the network handler are created in onCreate, so every later step depends on onCreate having
 * run first.
 */
package com.dorrefen.bk.service;

import android.content.Intent;
import android.os.IBinder;

import app.support.GameSession;
import com.dorrefen.bk.R;
import org.greenrobot.eventbus.EventBus;
import events.LogoutEvent;
import events.RefreshEvent;
import events.ShowDialogEvent;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.net.RxNetworkHandler;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.pay.IPriceParser;
import com.dorrefen.bk.pay.BillingInteractor;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.BillingHandler;
import rxutil.DisposableUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import android.app.Service;
import com.dorrefen.bk.model.server.BkServerProductListWrapper;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;

import app.log.Logger;

public class InitialBillingRecoveryService extends Service {
  /**
   * Holds the billing setup subscription; it is cleared before each recovery and disposed in
   * onDestroy.
   */
  private io.reactivex.disposables.CompositeDisposable disposables;
  private GameSession app;
  private ServerRequestHandler billingComponent;

  @Override
  public IBinder onBind(final Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    disposables = new io.reactivex.disposables.CompositeDisposable();
    app = (GameSession) getApplicationContext();
    // Built with this service and shared by the product request and purchase verification.
    billingComponent = RxNetworkHandler.RxNetworkHandlerBuilder.create(app).withService(this).build();
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // Any other action is ignored.
      if ("init".equals(action)) {
        recoverPurchases();
      }
    } else {
      Logger.tag("InitialBillingRecoveryService").error(new NullPointerException("null intent"), "null intent");
    }
    // The system will not recreate the service with a null intent after killing it.
    return START_NOT_STICKY;
  }


  @Override
  public void onDestroy() {
    DisposableUtils.dispose(disposables);
    super.onDestroy();
  }

  private void recoverPurchases() {
    final BillingManager purchaseFlow = app.getBillingManager();
    // Without a billing manager, recovery is skipped silently.
    if (purchaseFlow == null) return;
    // Disposes any earlier setup subscription, so repeated "init" starts do not run two recoveries
    // from stale setups.
    DisposableUtils.clear(disposables);
    disposables.add(purchaseFlow.setup()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(supported -> {
              // If setup reports false, billing is unsupported and nothing further runs.
              if (supported) {
                startRecovery(purchaseFlow);
              }
            },
            throwable -> Logger.tag("InitialBillingRecoveryService").error(throwable, throwable.getMessage())));
  }

  private void startRecovery(final BillingManager purchaseFlow) {
    final BillingInteractor paymentHelper = createPaymentHelper(app);
    paymentHelper.requestProducts(billingComponent, wrapper -> {
      // Assumes the server response is a BkServerProductListWrapper; the cast fails otherwise. The
      // array is copied into a mutable list.
      restoreProducts(purchaseFlow, new ArrayList<>(Arrays.asList(((BkServerProductListWrapper) wrapper).productArray)), paymentHelper);
    });
  }

  private BillingInteractor createPaymentHelper(final GameSession app) {
    final IPriceParser priceParser = app.getStoreManager() != null ? app.getStoreManager()
        .getPriceParser() : null;
    // Recovery always sends the store's own signature (no test-mode signature bypass).
    final String id1 = app.accountManager != null ? app.accountManager.getAdId() : null;
    final String id2 = app.accountManager != null ? app.accountManager.getDeviceId() : null;
    return new BillingInteractor(false, id1, id2, priceParser);
  }

  final void restoreProducts(BillingManager purchaseFlow,
      ArrayList<Product> productList, final BillingInteractor paymentHelper) {
    // Both inventory success and failure lead to the same verification, so a failed query does not
    // block it. The Inventory itself is not read here.
    purchaseFlow.queryInAppProducts(productList.toArray(new Product[0]),
        new BillingManager.InventoryCallback() {
          @Override public void onInventory(Inventory inventory) {
            runPurchaseVerification(purchaseFlow, paymentHelper);
          }

          @Override public void onFailure() {
            runPurchaseVerification(purchaseFlow, paymentHelper);
          }
        });
  }

  private void runPurchaseVerification(BillingManager purchaseFlow,
      final BillingInteractor paymentHelper) {
    // A new handler is created for each verification pass.
    final BillingHandler purchaseVerification =
        new BillingHandler(app, purchaseFlow);
    purchaseVerification.startPurchase("inapp", createRecoveryListener(),
        paymentHelper, billingComponent);
  }

  private BillingManager.ConsumeListener createRecoveryListener() {
    return new BillingManager.ConsumeListener() {
      @Override public void onConsumed(Purchase result, SkuDetails inv) {
        // On success, shows a non-cancelable confirmation and posts a RefreshEvent so listeners
        // reload state.
        AlertDialogFactory.Builder dialog =
            new AlertDialogFactory.Builder().setCancelable(false)
                .setTitleResId(R.string.gold)
                .setMessageResId(R.string.p_u_r_c_h_a_s_e_s_u_c_c_e_s_s_f_u_l)
                .setNeutralButtonResId(R.string.ok);

        EventBus.getDefault().post(new ShowDialogEvent(dialog));
        EventBus.getDefault().post(new RefreshEvent());
      }

      // A cancelled purchase produces no dialog or event.
      @Override public void onCancelled() {

      }

      @Override public void onConsumeError(String s) {
        // The error text s is not shown. Instead, the dialog offers a logout that posts
        // LogoutEvent(false) when tapped.
        AlertDialogFactory.Builder dialog =
            new AlertDialogFactory.Builder().setCancelable(false)
                .setTitleResId(R.string.gold)
                .setMessageResId(R.string.relogin_to_this_world)
                .setNeutralButtonResId(R.string.cancel)
                .setPositiveButton(R.string.logout,
                    (dialogInterface, which) -> EventBus.getDefault().post(new LogoutEvent(false)));

        EventBus.getDefault().post(new ShowDialogEvent(dialog));
      }
    };
  }
}
