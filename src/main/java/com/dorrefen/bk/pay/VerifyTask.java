/*
 * Verifies one purchased product with the game server in a network task and reports the outcome to
 * a listener. performRequest stores a VerifyResult in the result field, and onComplete reads that
 * field to pick onVerified, onAlreadyCredited or onVerifyFailed. If result was never set it stays
 * null, and the failure path runs.
 */
package com.dorrefen.bk.pay;

import android.util.Pair;

import app.support.GameSession;
import com.dorrefen.bk.engine.net.NetworkException;
import app.log.Logger;
import com.dorrefen.engine.net.NetworkTask;

import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.Map;

public class VerifyTask extends NetworkTask {
    private final SkuDetails product;
    private final VerifyListener listener;
    private GameSession context;

    private VerifyResult result;

    public VerifyTask(SkuDetails product, VerifyListener listener, GameSession context) {
        this.product = product;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void performRequest() throws NetworkException {
        PaymentManager paymentManager = context.getPaymentManager();
        // Without a payment manager there are no verify parameters, so ERROR is stored and
        // onComplete reports failure.
        if (paymentManager == null) {
            this.result = VerifyResult.ERROR;
        } else {
            Pair<String, Map<String, String>> verifyParams;
            try {
                verifyParams = paymentManager.getVerifyParams(product);
            } catch (NoSuchFieldException e) {
                // The lookup error is rethrown as a PARSING NetworkException, so it leaves
                // performRequest as the one checked type it declares.
                throw new NetworkException(e, NetworkException.Type.PARSING);
            }

            if (verifyParams == null) {
                this.result = VerifyResult.ERROR;
            } else {
                Map<String, String> stringStringMap = verifyParams.second;
                // The value is replaced with a fixed string only when a signature entry already
                // exists and the remote config reports test mode.
                if (stringStringMap.containsKey("signature") && shouldFakeSignature()) {
                    stringStringMap.put("signature", "ZmFrZQ==");
                }
                // The pair's first element and the parameter map, altered or not, go to the
                // server, and its answer becomes the result.
                this.result = context.server.verifyPayment(verifyParams.first, stringStringMap);
            }
        }
    }

    @Override
    public void onComplete() {
        if (this.result == VerifyResult.SUCCESS) {
            this.listener.onVerified(this.product);
        } else if (this.result == VerifyResult.ALREADY_CREDITED) {
            this.listener.onAlreadyCredited(this.product);
        } else {
            // Reached for ERROR and for a result that was never set.
            Logger.e("VerifyTask", "failed to verify paid product: " + this.product);
            this.listener.onVerifyFailed(this.product);
        }
    }

    private boolean shouldFakeSignature() {
        return context.getRemoteConfig().isTestMode();
    }

    public enum VerifyResult {
        ERROR,
        SUCCESS,
        ALREADY_CREDITED
    }
}
