/*
 * Coordinates in-app purchases between the billing manager, the server and the UI. A purchase goes
 * from purchase through purchaseProduct to the store flow, and a successful store purchase goes to
 * finishPurchase. finishPurchase fetches product details and then has the BillingInteractor check
 * the purchase with the server, with the price details or without them. Depending on the
 * verifier's outcome, the purchase is consumed, its payload is saved and an error dialog is shown,
 * or an already-credited dialog is shown before consuming. restorePurchases runs store setup and,
 * on success, loads the server product list and queries the store before reporting products. The
 * activity and product request are nullable shared state that release clears, after which the
 * dialogs that check the activity are skipped.
 */
package com.dorrefen.bk.pay;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.BkServerProductListWrapper;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.goldshop.GoldShopFragment;
import com.dorrefen.bk.ui.main.goldshop.GoldShopSourceImpl;
import com.dorrefen.bk.ui.main.goldshop.ProductListLoader;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.List;

import app.net.parse.RxNetHandlerFactory;
import app.support.GameSession;
import app.support.PermissionRes;
import app.support.StringIds;
import app.launcher.GameActivity2;
import com.dorrefen.bk.model.server.Product;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class PaymentController {
	/**
	 * Held until release sets it to null, so the UI-thread helpers and showPurchaseResult check it
	 * before use.
	 */
	@Nullable
	private BkBaseActivity activity;
	@NonNull
	private final BillingManager paymentService;
	/**
	 * Loads the server product list when products are reloaded after store setup.
	 */
	private final ProductListLoader goldShopSource = new GoldShopSourceImpl();
	@Nullable
	private final GameSession session;
	@Nullable
	private final ServerRequestHandler networkClient;
	/**
	 * Built from the session in the constructor and null without one, in which case the price
	 * callbacks send nothing to the server.
	 */
	@Nullable
	private final BillingInteractor priceInfo;
	/**
	 * Not final because release clears it; once it is null, restorePurchases and
	 * handleProductCheck skip the product reload.
	 */
	@Nullable
	private RxNetHandlerFactory productRequest;

	/**
	 * release references to the activity and the product request.
	 */
	public void release() {
		activity = null;
		productRequest = null;
	}

	/**
	 * start purchase process for passed product. A product whose store purchase is still pending only shows the result.
	 *
	 * @param listener receives the purchase process result.
	 */
	public void purchase(@NonNull final Product product,
						 @NonNull final BillingManager.ConsumeListener listener) {
		// A pending product does not start a new store flow; it only shows which player owns the
		// purchase, using the product's store payload.
		if (product.isPending()) {
			showResult(product.getDisplayName(), product.getStore());
		} else {
			BillingManager.ConsumeListener consumedListener = listener;
			// The caller's listener is wrapped with the session only when isNotCbStore is true and
			// a session exists; otherwise it is passed through unchanged.
			if (paymentService.isNotCbStore() && session != null) {
				consumedListener = new PurchaseListenerWrapper(session, listener);
			}
			purchaseProduct(product, consumedListener);
		}
	}

	/**
	 * init controller with required params.
	 */
	public PaymentController(@NonNull final BkBaseActivity activity,
							 @Nullable final GameSession session,
							 @NonNull final BillingManager paymentService,
							 @Nullable RxNetHandlerFactory productRequest) {
		this.activity = activity;
		this.session = session;
		this.paymentService = paymentService;
		// Price info and the network client are derived once here; a null session or product
		// request leaves them null for the controller's lifetime, because release does not rebuild
		// them.
		this.priceInfo = session != null ? createPriceInfo(session) : null;
		this.networkClient = productRequest != null ? productRequest.getRequestHandler() : null;
		this.productRequest = productRequest;
	}

	private void showErrorOnUiThread(final String displayName) {
		// Copied to a local so the null check and the call use the same reference even if release
		// runs in between.
		Activity activity = this.activity;
		if (activity != null) {
			activity.runOnUiThread(() -> showErrorDialog(displayName));
		}
	}

	private void purchaseProduct(@NonNull final Product product,
								 @NonNull final BillingManager.ConsumeListener listener) {
		// The store flow starts only when the billing service is ready; otherwise this returns
		// without calling the listener.
		if (paymentService.isReady()) {
			paymentService.launchPurchaseFlow(activity, product, new BillingManager.PurchaseCallback() {
				@Override
				public void onPayloadMismatch(@NonNull final PurchasePayload payload) {
					listener.onCancelled();
					showResult(product.getDisplayName(), payload);
				}

				@Override
				public void onPurchaseSuccess(@NonNull final Purchase purchase) {
					listener.onCancelled();
					// The purchase is not consumed here; finishPurchase first checks it with the
					// server, and consuming happens in the verifier.
					finishPurchase(product, purchase, listener);
				}

				@Override
				public void onError(String inventory) {
					listener.onConsumeError(inventory);
				}
			});
		}
	}

	private void finishPurchase(@NonNull final Product product, @NonNull final Purchase purchase, @NonNull final BillingManager.ConsumeListener listener) {
		// Created before the try block so that the catch block can report the failure through it.
		final PurchaseVerifier verifier = createVerifyCallback(listener);
		try {
			final Pair delegateParams = paymentService.buildDelegateParams(purchase);
			BillingManager.PriceCallback priceCallback = createPurchaseCallback(purchase, verifier, delegateParams);
			paymentService.fetchProductDetails(product, purchase.getSku(), priceCallback);
		} catch (NoSuchFieldException e) {
			// If the delegate params cannot be built, the purchase counts as failed due to an
			// error: its payload is saved and an error dialog is shown.
			verifier.onVerificationFailed(purchase, true);
		}
	}

	private BillingInteractor createPriceInfo(@NonNull GameSession session) {
		// Each part of the session is optional: no store manager gives a null parser, no remote
		// config turns off price-change confirmation, and no account manager sends empty ad and
		// device ids.
		final IPriceParser priceParser = session.getStoreManager() != null ? session.getStoreManager().getPriceParser() : null;
		final boolean shouldConfirmPriceChange = session.getRemoteConfig() != null && session.getRemoteConfig().isTestMode();
		final AccountManager accountManager = session.accountManager;
		final String adId = accountManager != null ? accountManager.getAdId() : "";
		final String deviceId = accountManager != null ? accountManager.getDeviceId() : "";
		return new BillingInteractor(shouldConfirmPriceChange, adId, deviceId, priceParser);
	}

	private void loadProducts(@NonNull final PurchaseCallback callback, @NonNull final BkServerProductListWrapper response) {
		// Subscriptions are queried with a callback that ignores the result; only the in-app query
		// reports products back to the caller.
		this.paymentService.querySubscriptions(response.productArray, new NoOpProductCallback(this));
		this.paymentService.queryInAppProducts(response.productArray, new ProductListCallback(this, callback, response));
	}

	private void handleProductCheck(@Nullable final PurchaseCallback callback, @Nullable final Boolean result) {
		// Products are loaded from the server only when setup reported success and a product
		// request is still held; otherwise the caller gets onError.
		if (result && productRequest != null) {
			goldShopSource.loadProducts((RxNetHandlerFactory) productRequest,
					r -> loadProducts(callback, (BkServerProductListWrapper) r));
		} else if (callback != null) {
			callback.onError();
		}
	}

	private void showSuccessDialog() {
		AlertDialogFactory.Builder dialog = new AlertDialogFactory.Builder();
		dialog.setCancelable(false);
		dialog.setTitleResId(StringIds.payment_title);
		dialog.setMessageResId(StringIds.product_already_credited);
		dialog.setPositiveButtonResId(StringIds.ok);
		dialog.create(activity).show();
	}

	private void showErrorDialog(String filter) {
		AlertDialogFactory.Builder dialog = new AlertDialogFactory.Builder();
		dialog.setCancelable(false);
		dialog.setTitleResId(StringIds.payment_title);
		// The product name is added on its own line after the verification-failed message.
		dialog.setMessageText(activity.getString(StringIds.purchase_verification_failed) + "\n" + filter);
		dialog.setPositiveButtonResId(StringIds.ok);
		dialog.create(activity).show();
	}

	public BillingManager getPaymentService() {
		return paymentService;
	}

	private void showSuccessOnUiThread() {
		Activity activity = this.activity;
		if (activity != null) {
			activity.runOnUiThread(() -> showSuccessDialog());
		}
	}

	private void showResult(String productDisplayName, final PurchasePayload payload) {
		// Always uses the in-app wording, so the message names the world and player but not the
		// product.
		PaymentController.showPurchaseResult(activity, session, productDisplayName, payload, true);
	}
	
	/**
	 * The throwable is not passed on; the caller only learns that an error occurred.
	 */
	private static void notifyFailure(PurchaseCallback callback, Throwable throwable) {
		if (callback != null) callback.onError();
	}

	private static void showPurchaseResult(Activity activity, GameSession session, String displayName, PurchasePayload payload, boolean isIapFlow) {
		// Equal to the current player's info means the purchase already belongs to this player;
		// otherwise the dialog names the world and player that own it.
		if (payload.equals(BillingHandler.createPlayerInfo(session))) {
			if (activity != null && !activity.isFinishing()) {
				AlertDialogFactory.Builder dialog = new AlertDialogFactory.Builder();
				dialog.setCancelable(false);
				dialog.setTitleResId(StringIds.payment_title);
				dialog.setMessageResId(StringIds.purchase_belongs_to_current_player);
				dialog.setPositiveButtonResId(StringIds.ok);
				dialog.create(activity).show();
			}
		} else {
			// Both branches skip the dialog when there is no activity or it is finishing, so no
			// dialog is attached to a closing window.
			if (activity != null && !activity.isFinishing()) {
				String message;
				if (isIapFlow) {
					message = activity.getString(StringIds.purchase_belongs_to_other_player, payload.worldName, payload.playerName);
				} else {
					// The non-in-app wording also passes the product display name as a third
					// format argument.
					message = activity.getString(StringIds.product_purchase_belongs_to_other_player, payload.worldName, payload.playerName, displayName);
				}
				AlertDialogFactory.Builder dialog = new AlertDialogFactory.Builder();
				dialog.setCancelable(false);
				dialog.setTitleResId(StringIds.payment_title);
				dialog.setMessageText(message);
				dialog.setPositiveButtonResId(StringIds.ok);
				dialog.create(activity).show();
			}
		}
	}

	/**
	 * Picks the server path by whether store details arrived: with details the interactor verifies
	 * and sends, without them it only submits the purchase. Neither path runs when the network
	 * client or price info is null, and then the verifier is never called.
	 */
	private BillingManager.PriceCallback createPurchaseCallback(@NonNull final Purchase purchase,
																 @NonNull final PurchaseVerifier verifier,
																 final Pair delegateParams) {
		return new BillingManager.PriceCallback() {
			@Override
			public void onPriceAvailable(org.onepf.oms.appstore.googleUtils.SkuDetails details) {
				if (networkClient != null && priceInfo != null) {
					priceInfo.verifyAndSend(networkClient, delegateParams, purchase, details, verifier);
				}
			}

			@Override
			public void onPriceUnavailable(List list) {
				if (networkClient != null && priceInfo != null) {
					priceInfo.submitPurchase(networkClient, delegateParams, purchase, verifier);
				}
			}
		};
	}

	private PurchaseVerifier createVerifyCallback(@NonNull final BillingManager.ConsumeListener listener) {
		return new PurchaseVerifier() {
			@Override
			public void onPurchased(@NonNull final Purchase purchase) {
				// Removes the payload that a failed verification stored, then consumes the
				// purchase through the billing service with the original listener.
				ResourceManager.getInstance().getDefaultPreferences().edit()
						.remove("previous_purchase_payload_data")
						.apply();
				paymentService.consumeWithPrice(purchase, listener);
			}
			@Override
			public void onVerificationFailed(Purchase purchase, boolean dueToError) {
				// Saves the failed purchase's developer payload under the same key that
				// onPurchased removes, so it stays stored until a later verification succeeds.
				ResourceManager.getInstance().getDefaultPreferences().edit()
						.putString("previous_purchase_payload_data", purchase.getDeveloperPayload())
						.apply();
				// The product's display name is looked up by SKU, and the dialog is posted to the
				// UI thread.
				showErrorOnUiThread(paymentService.getProductDisplayName(purchase.getSku()));
				listener.onConsumeError("failed to verify payed product.");
			}
			@Override
			public void onAlreadyCredited(Purchase purchase) {
				showSuccessOnUiThread();
				listener.onConsumeError("product is already credited.");
				// an already credited purchase is consumed like a verified one
				this.onPurchased(purchase);
			}
		};
	}
	
	public void restorePurchases(@Nullable final PurchaseCallback callback) {
		// Reloading needs three things: no cached in-app products, the enable_product_reload
		// resource set in the session, and a product request still held. For example, with two
		// cached products the reload is skipped and the caller gets an empty list.
		boolean isCheckEnabled = session != null
				&& (session.getResources().getBoolean(PermissionRes.enable_product_reload));
		boolean shouldReloadProducts = paymentService.getCachedInappProducts().isEmpty()
				&& isCheckEnabled
				&& productRequest != null;
		if (shouldReloadProducts) {
			// Setup success goes to handleProductCheck; a setup error only triggers onError.
			paymentService.startSetup(success -> {
				handleProductCheck(callback, (Boolean) success);
			}, error -> {
				notifyFailure(callback, (Throwable) error);
			});
		} else {
			// When no reload is needed, the caller gets an empty list, not the cached products.
			if (callback != null) {
				callback.onProducts(new ArrayList<>());
			}
		}
	}

	/**
	 * Opens the gold shop fragment in a modal activity through the game activity's result
	 * launcher, passing the product id as arguments; nothing happens when activity is null.
	 */
	static void openGoldShop(Activity activity, GameActivity2 gameActivity, String productId) {
		if (activity != null) {
			gameActivity.getResultLauncher().launch(ModalActivity.IntentBuilder.from(activity).withArguments(GoldShopFragment.createArguments(productId)).build(GoldShopFragment.class));
		}
	}

	/**
	 * Receives the product list from restorePurchases, or onError when setup, the server check or
	 * the store query fails.
	 */
	public interface PurchaseCallback {
		void onProducts(@NonNull List products);
		void onError();
	}

	/**
	 * Result of checking a purchase with the server; createVerifyCallback implements it, and it is
	 * handed to the billing interactor and to finishPurchase's error path.
	 */
	interface PurchaseVerifier {
		void onPurchased(@NonNull Purchase purchase);
		void onVerificationFailed(Purchase purchase, boolean dueToError);
		void onAlreadyCredited(Purchase purchase);
	}
}
