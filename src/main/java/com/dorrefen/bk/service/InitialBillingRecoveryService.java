package com.dorrefen.bk.service;

import android.content.Intent;
import android.os.IBinder;

import com.dorrefen.bk.GameApplication;
import com.dorrefen.bk.R;
import org.greenrobot.eventbus.EventBus;
import events.LogoutEvent;
import events.RefreshEvent;
import events.ShowDialogEvent;
import com.dorrefen.bk.net.BillingComponent;
import com.dorrefen.bk.net.BillingComponentFactory;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.pay.IPriceParser;
import com.dorrefen.bk.pay.PaymentHelper;
import com.dorrefen.bk.pay.PurchaseFlow;
import com.dorrefen.bk.pay.PurchaseVerifier;
import rxutil.DisposableUtils;
import com.dorrefen.bk.view.dialog.GameDialog;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;

import app.log.Logger;

/**
 * Started service that retries verification of store purchases left unverified, shows the outcome
 * as dialogs through the event bus, and holds no binding clients.
 */
public class InitialBillingRecoveryService extends BaseService {
  private io.reactivex.disposables.CompositeDisposable disposables;
  private GameApplication app;
  private BillingComponent billingComponent;

  @Override
  public IBinder onBind(final Intent intent) {
    // Binding is not supported; only started commands with the "init" action do anything.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    disposables = new io.reactivex.disposables.CompositeDisposable();
    app = (GameApplication) getApplicationContext();
    billingComponent = BillingComponentFactory.Builder.create(app).withService(this).build();
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // The system can redeliver a null intent after the process restarts; that case is logged and
    // otherwise ignored.
    if (intent != null) {
      final String action = intent.getAction();
      if ("init".equals(action)) {
        recoverPurchases();
      }
    } else {
      Logger.tag("InitialBillingRecoveryService").error(new NullPointerException("null intent"), "null intent");
    }
    // Not sticky, so the system never restarts this service with a null intent once it has been
    // killed.
    return START_NOT_STICKY;
  }


  @Override
  public void onDestroy() {
    // Disposing here stops a pending store setup callback from starting recovery after the service
    // is gone.
    DisposableUtils.dispose(disposables);
    super.onDestroy();
  }

  /**
   * Quietly does nothing when the application has no purchase flow yet.
   */
  private void recoverPurchases() {
    final PurchaseFlow purchaseFlow = app.getPurchaseFlow();
    if (purchaseFlow == null) return;
    // Clears any earlier subscription first, so a repeated "init" command never runs two
    // recoveries at once.
    DisposableUtils.clear(disposables);
    disposables.add(purchaseFlow.setup()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(supported -> {
              // When the store reports billing unsupported there is nothing to recover, so no
              // dialog is shown.
              if (supported) {
                startRecovery(purchaseFlow);
              }
            },
            throwable -> Logger.tag("InitialBillingRecoveryService").error(throwable, throwable.getMessage())));
  }

  private void startRecovery(final PurchaseFlow purchaseFlow) {
    final PaymentHelper paymentHelper = createPaymentHelper(app);
    // The fetched products are copied into a fresh ArrayList, so the purchase flow works on its
    // own list and the wrapper's array is left untouched.
    paymentHelper.fetchProducts(billingComponent, wrapper -> {
      restoreProducts(purchaseFlow, new ArrayList<>(Arrays.asList(wrapper.productArray)), paymentHelper);
    });
  }

  private PaymentHelper createPaymentHelper(final GameApplication app) {
    final IPriceParser priceParser = app.getBillingSettings()
        .getPriceParser();
    final boolean isAmazon = app.getStoreInfo().isAmazonStore();
    final String id1 = app.identity.getPrimaryId();
    final String id2 = app.identity.getSecondaryId();
    return new PaymentHelper(isAmazon, id1, id2, priceParser);
  }

  final void restoreProducts(PurchaseFlow purchaseFlow,
      ArrayList<Product> productList, final PaymentHelper paymentHelper) {
    // Verification runs even when loading products fails, so pending purchases are still checked
    // without product details.
    purchaseFlow.loadProducts(productList, getString(R.string.product_prefix),
        new PurchaseFlow.ProductsListener() {
          @Override public void onProductsLoaded() {
            runPurchaseVerification(purchaseFlow, paymentHelper);
          }

          @Override public void onProductsFailed() {
            runPurchaseVerification(purchaseFlow, paymentHelper);
          }
        });
  }

  private void runPurchaseVerification(PurchaseFlow purchaseFlow,
      final PaymentHelper paymentHelper) {
    final PurchaseVerifier purchaseVerification =
        new PurchaseVerifier(app, purchaseFlow);
    purchaseVerification.verify(createRecoveryListener(),
        paymentHelper, billingComponent);
  }

  private PurchaseFlow.VerificationListener createRecoveryListener() {
    return new PurchaseFlow.VerificationListener() {
      @Override public void onPurchaseVerified(Purchase result, SkuDetails inv) {
        // Not cancelable, so the user must tap OK to confirm the credited gold; the refresh that
        // follows reloads the balance.
        GameDialog.Builder dialog =
            new GameDialog.Builder().cancelable(false)
                .title(R.string.gold)
                .message(R.string.p_u_r_c_h_a_s_e_s_u_c_c_e_s_s_f_u_l)
                .neutralButton(R.string.ok);

        EventBus.getDefault().post(new ShowDialogEvent(dialog));
        EventBus.getDefault().post(new RefreshEvent());
      }

      // A skipped verification leaves nothing to report, so no dialog is shown.
      @Override public void onVerificationSkipped() {

      }

      // Cancel only dismisses the dialog; the logout event is posted only when the user confirms.
      @Override public void onReloginRequired(String s) {
        GameDialog.Builder dialog =
            new GameDialog.Builder().cancelable(false)
                .title(R.string.gold)
                .message(R.string.relogin_to_this_world)
                .negativeButton(R.string.cancel)
                .positiveButton(R.string.logout,
                    (dialogInterface, which) -> EventBus.getDefault().post(new LogoutEvent(false)));

        EventBus.getDefault().post(new ShowDialogEvent(dialog));
      }
    };
  }
}
