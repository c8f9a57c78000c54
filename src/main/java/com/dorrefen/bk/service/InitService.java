/*
 * An Android service that, when started with the action "init", sets up in-app payments and then
 * restores earlier purchases. initPayment chains three asynchronous steps: PaymentManager.init
 * runs a Runnable, that Runnable starts a PaymentInitTask through an AsyncTaskRunner, and the
 * task's onInitialized callback starts a PurchaseRestorer. A successful restore dispatches a
 * non-cancelable gold purchase dialog through CommandDispatcher.
 */
package com.dorrefen.bk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.command.CommandDispatcher;
import com.dorrefen.bk.dialog.DialogBuilder;
import com.dorrefen.bk.ext.AsyncTaskRunner;
import com.dorrefen.bk.pay.PaymentInitCallback;
import com.dorrefen.bk.pay.PaymentInitTask;
import com.dorrefen.bk.pay.PaymentManager;
import com.dorrefen.bk.pay.PurchaseListener;
import com.dorrefen.bk.pay.PurchaseRestorer;
import app.log.Logger;

import org.onepf.oms.appstore.googleUtils.SkuDetails;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class InitService extends Service {
    GameSession context;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        // The application context must be the GameSession, or this cast throws.
        this.context = (GameSession) getApplicationContext();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A switch on a String throws NullPointerException if the intent has no action; any
            // action other than "init" does nothing.
            switch (intent.getAction()) {
                case "init":
                    initPayment();
                    break;
            }
        } else {
            Logger.logError("InitService", "null intent", new NullPointerException("null intent"));
        }

        // START_NOT_STICKY tells the system not to recreate the service after killing it unless
        // new intents are pending.
        return Service.START_NOT_STICKY;
    }

    private void initPayment() {
        final PaymentManager paymentManager = context.getPaymentManager();
        // Without a payment manager nothing happens and no callback runs.
        if (paymentManager != null) {
            paymentManager.init(new Runnable() {
                @Override
                public void run() {
                    PaymentInitCallback initPaymentCallback = new PaymentInitCallback() {
                        @Override
                        public void onInitialized() {
                            // Restoring starts only after payment initialization reports
                            // onInitialized, so it never runs against an uninitialized manager.
                            PurchaseRestorer gold = new PurchaseRestorer(context, paymentManager);
                            gold.restore(new PurchaseListener() {
                                @Override
                                public void onSuccess(SkuDetails product, Purchase purchase) {
                                    DialogBuilder dialog = new DialogBuilder()
                                            .setCancelable(false)
                                            .setTitle(R.string.gold)
                                            .setMessage(R.string.gold_buy_successful)
                                            .setPositiveButton(R.string.ok);
                                    CommandDispatcher.instance.dispatch(dialog);
                                }

                                @Override
                                public void onError(String productName) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    };
                    PaymentInitTask init = new PaymentInitTask(context, initPaymentCallback);
                    new AsyncTaskRunner(init).execute(new Void[0]);
                }
            });
        }
    }
}
