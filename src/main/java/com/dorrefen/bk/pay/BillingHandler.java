/*
 * Drives a store purchase from token consumption through server verification to final consumption.
 * startPurchase asks BillingManager to consume the token. On success, the purchase is turned into
 * request parameters and passed to BillingInteractor.submitPurchase, whose verifier callbacks
 * decide the outcome. A failed verification stores the purchase's developer payload in the default
 * preferences, while a verified or already-credited purchase removes it and calls
 * consumeWithPrice. createPlayerInfo separately gathers player, world, version and device data
 * into a PurchasePayload.
 */
package com.dorrefen.bk.pay;

import android.util.Pair;

import app.support.GameSession;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.Map;

import org.onepf.oms.appstore.googleUtils.Purchase;

import app.log.Logger;

/**
 * Perform a purchase as well as the resolving of the possible credit issues of the already consumed tokens.
 *
 * {@link BillingHandler#startPurchase(String, BillingManager.ConsumeListener, BillingInteractor, ServerRequestHandler)} - when a user purchased a token
 *
 */
public class BillingHandler {
    private final GameSession session;
    /**
     * Used both to consume the token and, after verification, to call consumeWithPrice.
     */
    private final BillingManager billingService;

    public BillingHandler(GameSession session, BillingManager billingService) {
        this.session = session;
        this.billingService = billingService;
    }

    /**
     * Returns null when there is no session or it is not both initialized and connected. World id
     * and name become empty strings when no world is selected, and device type becomes empty when
     * there is no account manager.
     */
    public static PurchasePayload createPlayerInfo(GameSession session) {
        if (session == null || !session.session.isInitialized() || !session.session.isConnected()) {
            return null;
        }
        final int playerId = session.session.getPlayer().getId();
        final String playerName = session.session.getPlayer().getName();
        final String worldId = session.worlds.getSelectedWorld() != null ? session.worlds.getSelectedWorld().id : "";
        final String worldName = session.worlds.getSelectedWorld() != null ? session.worlds.getSelectedWorld().name : "";
        final String clientVersion = ResourceManager.getInstance().getVersionName();
        final AccountManager account = session.accountManager;
        final String deviceType = account != null ? account.getDeviceModel() : "";

        return PurchasePayload.PurchasePayloadBuilder
                .create()
                .setPlayerId(String.valueOf(playerId))
                .setPlayerName(playerName)
                .setWorldId(worldId)
                .setWorldName(worldName)
                .setClientVersion(clientVersion)
                .setDeviceType(deviceType)
                .build();
    }

    public void startPurchase(final String token,
                              final BillingManager.ConsumeListener listener,
                              final BillingInteractor billingInteractor,
                              final ServerRequestHandler rh) {
        BillingManager.PurchaseCallback purchaseCallback = createPurchaseCallback(billingInteractor, rh, listener);
        billingService.consumeToken(token, purchaseCallback);
    }

    private BillingManager.PurchaseCallback createPurchaseCallback(final BillingInteractor billingInteractor,
                                                                   final ServerRequestHandler rh,
                                                                   final BillingManager.ConsumeListener listener) {
        return new BillingManager.PurchaseCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onPayloadMismatch(PurchasePayload payload) {
            }

            @Override
            public void onPurchaseSuccess(Purchase purchase) {

                // If buildDelegateParams throws NoSuchFieldException, params stays null and is
                // still passed to submitPurchase.
                Pair<String, Map<String, String>> params = null;
                PaymentController.PurchaseVerifier callback = createVerificationListener(listener);

                try {
                    params = billingService.buildDelegateParams(purchase);
                } catch (NoSuchFieldException e) {
                    Logger.tag("BillingHandler").exception(e, "No such Field");
                }

                billingInteractor.submitPurchase(rh, params, purchase, callback);
            }
        };
    }

    private PaymentController.PurchaseVerifier createVerificationListener(final BillingManager.ConsumeListener consumeListener) {
        return new PaymentController.PurchaseVerifier() {
            @Override
            public void onVerificationFailed(Purchase purchase, boolean shouldSyncPurchases) {
                // The payload is saved under this key before the listener is told of the failure;
                // onPurchased removes the same key.
                ResourceManager.getInstance().getDefaultPreferences().edit().putString("previous_purchase_payload_data", purchase.getDeveloperPayload()).apply();

                // BillingInteractor passes true when the verification request itself failed and
                // false when the server rejected the purchase (already logged there as a warning),
                // so only request failures are logged at error level here.
                if (shouldSyncPurchases) {
                    Logger.tag("BillingHandler").error("failed to verify paid product: " + purchase);
                }
                consumeListener.onConsumeError("failed to verify paid product.");
            }

            @Override
            public void onAlreadyCredited(Purchase purchase) {
                Logger.tag("BillingHandler").info("product is already credited: " + purchase);
                // The listener first receives an error, and then the purchase is consumed exactly
                // as a verified one would be.
                consumeListener.onConsumeError("product is already credited.");
                // remove the stored payload and consume this purchase again
                onPurchased(purchase);
            }

            @Override
            public void onPurchased(Purchase purchase) {
                Logger.tag("BillingHandler").debug("BillingHandler VerificationCallBack.onVerified");
                ResourceManager.getInstance().getDefaultPreferences().edit().remove("previous_purchase_payload_data").apply();
                // A new wrapper binds the session and the original listener to the consume result.
                billingService.consumeWithPrice(purchase, new PurchaseListenerWrapper(session, consumeListener));
            }
        };
    }

}
