/*
 * Sends store purchases to the game server for verification and maps the server's answer onto
 * PurchaseVerifier callbacks. verifyAndSend first adds ad id, device id and price fields to the
 * request parameters, while submitPurchase sends them unchanged. Both go through sendPurchase,
 * which lets only one verification run at a time through an atomic flag cleared when the request
 * succeeds or fails. A successful reply posts any advertising cluster on the EventBus, then the
 * states of the returned goods select failure, success or already-credited. requestProducts
 * separately fetches the product list.
 */
package com.dorrefen.bk.pay;

import app.callback2.ResultCallback;

import android.util.Pair;

import com.dorrefen.bk.model.server.BkServerData;
import com.dorrefen.bk.model.server.BkServerGood;
import com.dorrefen.bk.model.server.BkServerProductListWrapper;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import ui.goldpopup.ProductPrice;

import org.greenrobot.eventbus.EventBus;

import events.AdvClusterEvent;

public class BillingInteractor {
    /**
     * True while a verification request is outstanding. A call made during that time is dropped
     * without calling its verifier.
     */
    private final AtomicBoolean inProgress = new AtomicBoolean();
    private final boolean bypassSignature;
    private final String adId;
    private final String deviceId;
    private final IPriceParser priceParser;

    public BillingInteractor(boolean bypassSignature, final String adId,
                             final String deviceId, IPriceParser priceParser) {
        this.bypassSignature = bypassSignature;
        this.adId = adId;
        this.deviceId = deviceId;
        this.priceParser = priceParser;
    }

    private void sendPurchase(ServerRequestHandler rh,
                              Pair<String, Map<String, String>> params,
                              Purchase purchase,
                              PaymentController.PurchaseVerifier event) {
        // getAndSet claims the flag atomically, so two concurrent calls cannot both start a
        // request.
        if (!inProgress.getAndSet(true)) {
            // The caller's map is changed in place before the action is built from it.
            applySignatureBypass(params.second);
            final NetworkAction action = NetworkApi.verifyPurchase(params);
            if (rh != null) {
                rh.requestWithCallbacks(
                        action,
                        result -> onPurchaseSuccess(purchase, event, (BkServerResponse) result),
                        throwable -> onPurchaseError(event, purchase, (Throwable) throwable)
                );
            }
        }
    }

    /**
     * The flag is cleared before failure is reported with shouldSyncPurchases set to true.
     */
    private void onPurchaseError(PaymentController.PurchaseVerifier event, Purchase purchase, Throwable throwable) {
        inProgress.set(false);
        event.onVerificationFailed(purchase, true);
    }

    /**
     * The verifier runs before the flag is cleared, so a sendPurchase started synchronously from
     * inside that callback would be dropped.
     */
    private void onPurchaseSuccess(Purchase purchase, PaymentController.PurchaseVerifier event, BkServerResponse result) {
        createResponseHandler(purchase, event).onResult(result);
        inProgress.set(false);
    }

    private void applySignatureBypass(Map<String, String> postData) {
        // The signature is replaced only when the key is already present and bypass was enabled at
        // construction; the replacement is a fixed constant.
        if (postData.containsKey("signature")) {
            if (bypassSignature) {
                postData.put("signature", "ZmFrZQ==");
            }
        }
    }

    /**
     * Ids are added only when non-null. When the parser yields a price, the amount is sent as an
     * unscaled integer plus a scale; for example, 4.99 becomes revenue_int 499 and revenue_scale
     * 2. When parsing fails or returns null, the store's price string is sent as revenue instead.
     */
    private void addPriceInfo(Map<String, String> postData, Purchase purchase, SkuDetails inventory) {
        if (adId != null) {
            postData.put("adid", adId);
        }
        if (deviceId != null) {
            postData.put("deviceid", deviceId);
        }
        ProductPrice price = null;
        try {
            price = priceParser.parsePrice(inventory, purchase);
        } catch (IPriceParser.PriceParsingException ignored) {
        }
        if (price != null) {
            postData.put("currencycode", price.getCurrency().getCurrencyCode());
            final BigDecimal p = price.getAmount();
            postData.put("revenue_int", p.unscaledValue().toString());
            postData.put("revenue_scale", String.valueOf(p.scale()));
        } else {
            postData.put("revenue", inventory.getPrice());
        }
    }

    private ResultCallback createResponseHandler(final Purchase purchase, final PaymentController.PurchaseVerifier event) {
        return result -> handleVerifiedResponse(event, purchase, (BkServerResponse) result);
    }

    /**
     * The advertising cluster is published before the state check, so the event is posted even
     * when the purchase is rejected.
     */
    private void handleVerifiedResponse(PaymentController.PurchaseVerifier event, Purchase purchase, BkServerResponse result) {
        publishAdvCluster(result);
        int verificationResult = resolveGoodState(result);
        dispatchVerification(verificationResult, event, purchase);
    }

    private void dispatchVerification(int verificationResult, PaymentController.PurchaseVerifier event, Purchase purchase) {
        // The codes come from resolveGoodState: 0 means rejected, 1 verified and 2 already
        // credited.
        switch (verificationResult) {
            case 0: {
                Logger.tag("BillingInteractor").warn("failed to verify paid product: " + purchase);
                event.onVerificationFailed(purchase, false);
                break;
            }
            case 1: {
                event.onPurchased(purchase);
                break;
            }
            case 2: {
                event.onAlreadyCredited(purchase);
                break;
            }
        }
    }

    private void publishAdvCluster(BkServerResponse result) {
        if (result.advCluster != null) {
            final AdvClusterEvent message = new AdvClusterEvent(result.advCluster);
            EventBus.getDefault().post(message);
        }
    }

    /**
     * Goods are scanned in order, and the scan stops at the first good with state 2 (returns 2) or
     * state 1 (returns 0); other states are skipped. Missing data, missing or empty goods, or no
     * matching state all return 1. For example, states [0, 1, 2] return 0 because the 1 comes
     * first.
     */
    private int resolveGoodState(BkServerResponse result) {
        final BkServerData data = result.data;
        if (data != null) {
            final BkServerGood[] goods = data.goods;
            if (goods != null && goods.length != 0) {
                for (BkServerGood good : goods) {
                    final int state = good.state;

                    if (2 == state) {
                        return 2;
                    }
                    if (1 == state) {
                        return 0;
                    }
                }
                return 1;
            }
        }
        return 1;
    }

    public void verifyAndSend(ServerRequestHandler rh, Pair<String, Map<String, String>> params, Purchase purchase, SkuDetails inventory, PaymentController.PurchaseVerifier callback) {
        // params.second is modified in place, so the added fields travel in the same map that
        // sendPurchase later sends.
        Map<String, String> postData = params.second;
        addPriceInfo(postData, purchase, inventory);
        sendPurchase(rh, params, purchase, callback);
    }

    public void requestProducts(ServerRequestHandler rh, ResultCallback resultCallback) {
        final NetworkAction action = NetworkApi.productArray();
        // Unlike sendPurchase, this dereferences rh without a null check.
        rh.requestWithClass(BkServerProductListWrapper.class, action, resultCallback, null);
    }

    public void submitPurchase(ServerRequestHandler rh, Pair<String, Map<String, String>> params, Purchase purchase, PaymentController.PurchaseVerifier callback) {
        sendPurchase(rh, params, purchase, callback);
    }
}
