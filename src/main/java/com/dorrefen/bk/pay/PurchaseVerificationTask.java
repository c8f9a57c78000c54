/*
 * A network task that verifies a store purchase with the game server, then reports the outcome
 * through a PurchaseCallback. doNetwork builds a receipt from the purchase and, when SkuDetails
 * are present, adds device identifiers and price data to the receipt's parameter map. It then
 * passes the receipt to the session for verification and keeps the result in verifyResult.
 * onPostNetwork reads that field afterwards and calls exactly one callback method.
 */
package com.dorrefen.bk.pay;

import android.util.Pair;

import app.support.GameSession;
import com.dorrefen.bk.engine.net.NetworkException;
import app.log.Logger;
import com.dorrefen.engine.net.NetworkException$Type;
import com.dorrefen.engine.net.NetworkTask;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.math.BigDecimal;
import java.util.Map;

public class PurchaseVerificationTask extends NetworkTask {

	public static PurchaseVerificationTask create (Purchase product,
												   SkuDetails productDetails,
												   PurchaseCallback purchaseCallback,
												   GameSession context) {
		return new PurchaseVerificationTask(product, productDetails, purchaseCallback, context);
	}

	/**
	 * Without SkuDetails, no device identifiers or price parameters are added to the receipt.
	 */
	public static PurchaseVerificationTask create (Purchase product,
												   PurchaseCallback purchaseCallback,
												   GameSession context) {
		return new PurchaseVerificationTask(product, null, purchaseCallback, context);
	}

	private final Purchase product;
	private final SkuDetails skuDetails;
	private final PurchaseCallback callback;
	private final GameSession context;
	/**
	 * Written by doNetwork and read by onPostNetwork. Any value other than SUCCESS or
	 * ALREADY_CREDITED, including null, takes the failure branch.
	 */
	private PurchaseVerificationTask$VerifyResult verifyResult;

	private PurchaseVerificationTask(Purchase product,
									 SkuDetails skuDetails,
									 PurchaseCallback purchaseCallback,
									 GameSession context)
	{
		this.product = product;
		this.skuDetails = skuDetails;
		this.callback = purchaseCallback;
		this.context = context;
	}

	@Override
	public void doNetwork() throws NetworkException {
		ReceiptBuilder receiptBuilder = context.getReceiptBuilder();
		// Without a receipt builder the result is ERROR and no verification request is made.
		if (receiptBuilder == null) {
			verifyResult = PurchaseVerificationTask$VerifyResult.ERROR;
			return;
		}

		Pair<String, Map<String, String>> receipt = null;
		try {
			receipt = receiptBuilder.createReceipt(product);
		} catch (NoSuchFieldException e) {
			// Rethrown as a PARSING NetworkException, the checked type that doNetwork declares.
			throw new NetworkException(e, NetworkException$Type.PARSING);
		}

		if (receipt != null) {
			if (skuDetails != null) {
				// Modifies the receipt's own map, so the added entries go out in the same params
				// passed to verifyPurchase.
				addPurchaseParams(receipt.second, product, skuDetails);
			}
			// fake signature for debug, if testing purchases
			Map<String, String> params = receipt.second;
			// The value is replaced only when the key already exists. It is never added.
			if (params.containsKey("signature") && shouldFakeSignature()) {
				// set hardcoded base 64 encoded signature
				params.put("signature", "ZmFrZQ==");
			}
			verifyResult = context.session.verifyPurchase(receipt.first, params);
		} else {
			verifyResult = PurchaseVerificationTask$VerifyResult.ERROR;
		}
	}

	protected void addPurchaseParams (Map<String, String> params, Purchase mo, SkuDetails skud) {
		// A null identifier is left out instead of being sent as an empty value.
		final String adid = context.deviceInfo.getAdvertisingId();
		final String deviceid = context.deviceInfo.getDeviceId();
		if (adid != null) {
			params.put("adid", adid);
		}
		if (deviceid != null) {
			params.put("deviceid", deviceid);
		}
		Price price = null;
		try {
			// A parsing failure is swallowed, and the raw store price string below is sent
			// instead.
			price = context.getStoreManager().getPriceParser().parsePrice(skud, mo);
		} catch (IPriceParser$PriceParsingException ppe) {
			// no price!
		}

		if (price != null) {
			params.put ("currencycode", price.getCurrency().getCurrencyCode());
			BigDecimal amount = price.getAmount();
			// Sends the amount as an unscaled integer plus a scale, so 4.99 becomes revenue_int
			// 499 and revenue_scale 2. This rebuilds the exact decimal without floating point.
			params.put("revenue_int", amount.unscaledValue().toString());
			params.put("revenue_scale", String.valueOf(amount.scale()));
		} else {
			// The fallback sends the store's display price under a different key, revenue.
			params.put ("revenue", skud.getPrice());
		}
	}

	@Override
	public void onPostNetwork() {
		if (verifyResult == PurchaseVerificationTask$VerifyResult.SUCCESS) {
			callback.onVerified(product);
		} else if (verifyResult == PurchaseVerificationTask$VerifyResult.ALREADY_CREDITED) {
			callback.onAlreadyCredited(product);
		} else {
			// verification went wrong
			Logger.e("VerifyTask", "failed to verify paid product: " + product);
			callback.onVerificationFailed(product);
		}
	}

	private boolean shouldFakeSignature() {
		return context.getDebugSettings().isFakeSignatureEnabled();
	}
}
