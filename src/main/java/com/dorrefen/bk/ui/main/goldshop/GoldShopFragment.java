/*
 * Gold shop screen that acts as its own view and hands work to a GoldShopPresenter. Once the
 * session is connected, onLoadData gives the presenter the session, billing manager, a new
 * PaymentController and the player's tracking events. Results come back through the GoldShopScreen
 * methods, where showSections builds the section list on the UI thread: gold summary, priced
 * special offers, video request, subscriptions and products. Selections go through the
 * subscription dialogs or straight to startPurchase, which launches the purchase through the
 * presenter and tracks its start. EventBus events arrive only between onViewCreated and
 * onDestroyView, and a DataUpdatedEvent reloads products except for the first one after
 * trackPurchaseStart.
 */
package com.dorrefen.bk.ui.main.goldshop;

import app.callback2.Action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.events3.GiftEvent;
import app.offers.TrackableOffer;
import app.section.Section;
import app.support.GameSession;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.PermissionRes;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import org.greenrobot.eventbus.EventBus;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.PaymentController;
import com.dorrefen.bk.pay.PurchaseEvents;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.bk.view.dialog.BkSubscriptionConfirmationDialog;
import com.dorrefen.bk.view.dialog.BkSubscriptionPassInfoDialog;

import goldinfo.GoldShopInfoFragment;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import app.launcher.GameActivity2;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import app.resources4.EventTarget;

import tracking.AnalyticsEvent;

import ui.sections.VideoRequestHelper;

import events.DataUpdatedEvent;
import events.ShopRefreshEvent;
import events.ShowShopEvent;

import app.log.Logger;

public class GoldShopFragment extends BaseFragment<GoldShopView, GoldShopScreen> implements GoldShopScreen {

    /**
     * Key under which createArguments stores the event context and onCreate reads it back.
     */
    private static final String ARG_EVENT_CONTEXT = "event_context";
	/**
	 * Analytics context for the tracking events; onCreate sets it to the argument, or to "N/A"
	 * when there are no arguments or no value, so it is non-null after onCreate.
	 */
	private String eventContext;
    /**
     * Random id fixed for this fragment instance; the purchase start, pop-up shown and purchase
     * completed events all carry the same value.
     */
    private final String instanceId = UUID.randomUUID().toString();
	/**
	 * Cleared by trackPurchaseStart; the next DataUpdatedEvent then skips the reload and sets it
	 * back to true.
	 */
	private boolean loadingAllowed = true;


	/**
	 * Bundle sized for one entry, the event context read in onCreate.
	 */
	public static Bundle createArguments(String eventContext) {
		Bundle arguments = new Bundle(1);
		arguments.putString(ARG_EVENT_CONTEXT, eventContext);
		return arguments;
	}

    /**
     * Menu callback registered in createMenuAction; returns true only when it handled the item,
     * and the sort action falls through to false when no presenter is attached.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == MenuIds.scrollTop) {
            contentHelper.scrollToTop();
            return true;
        }
        if (itemId == MenuIds.menuAction && presenter != null) {
            presenter.toggleSortOrder();
            return true;
        }
        return false;
    }

	/**
	 * Confirm handler of the pass info dialog: an active product opens the info screen in a modal
	 * activity, and an inactive one goes on to the purchase confirmation dialog.
	 */
	private void onPassInfoConfirmed(Product product) {
		if (product.isActive()) {
			openModalActivity(getActivity());
		} else {
			showSubscriptionConfirmation(product);
		}
	}

	/**
	 * A feature flag in the default values chooses between showing the offer as an event dialog
	 * and buying its matched product at once.
	 */
	private void onSpecialPackageSelected(Product product, GiftEvent offer) {
        if (GameSession2.getInstance().getDefaultValues().featureSpecialPackageNewDesign) {
            showSpecialPackageDialog(offer);
        } else {
            startPurchase(product);
        }
    }

    /**
     * Receives the video section's result and passes it to the presenter only while one is
     * attached.
     */
    private void onPurchaseResult(Action action) {
		if (presenter != null) {
			presenter.performAction(action);
		}
	}

	/**
	 * Builds only with a connected session; otherwise nothing is handed to the content helper.
	 * Sections are added in the order the list is shown: summary, special offers, video request,
	 * subscriptions, products.
	 */
	private void buildSectionList(List<TrackableOffer> specialPackages, List<Product> subscriptions,
                                  List<Product> products, Product goldProduct) {
		List<Section> sections = new LinkedList<>();
		if (FragmentUtils.isSessionConnected(session)) {
			SummaryGoldSection summary = new SummaryGoldSection(session.session.getPlayer().getGold());
			sections.add(summary);

			// Cast to GameActivity2, so this expects the hosting activity to be one.
			GameActivity2 gameActivity2 = (GameActivity2) getActivity();
            // The index passed to create is the offer's position in the full list, skipped offers
            // included: if offer 0 has no matched product, the first offer shown gets index 1.
            for (int i = 0; i < specialPackages.size(); i++) {
                TrackableOffer specialPackage = specialPackages.get(i);
                Product specialPackageProduct = specialPackage.getMatchedProduct();
                // offers without a price are not shown
                if (specialPackageProduct == null ||
                    (TextUtils.isEmpty(specialPackageProduct.getPriceLabel(session)) && specialPackageProduct.getPrice() == null)){
                    continue;
                }
                // An offer whose product has a label but a null price, or a price but an empty
                // label, is still shown; it is dropped only when both are missing.
                SpecialPackageSection specialPackageSection = SpecialPackageSection.Companion.
                        create(specialPackage, session.session.getTextProvider(), i, value -> onSpecialPackageSelected(specialPackageProduct, (GiftEvent) value));
                sections.add(specialPackageSection);
            }

			// The callback casts the value to Action and hands it to the presenter through
			// onPurchaseResult.
			sections.add(VideoRequestHelper.createSection(gameActivity2, session, 1, value -> onPurchaseResult((Action) value)));
			// Subscription rows open the confirmation dialog, and their second callback opens the
			// pass info dialog.
			sections.add(SubscriptionSection.Companion.create(subscriptions, session.session.getTextProvider(),
					value -> showSubscriptionConfirmation((Product) value),
					value -> showSubscriptionPassInfo((Product) value)));
			// The reference gold product goes along so ProductSection can work out discounts; a
			// selected product goes straight to startPurchase.
			sections.add(new ProductSection(products, goldProduct, StringIds.goldProductsHeader, value -> startPurchase(value)));

			// The whole list is handed over as one array, after the summary, offer and product
			// sections are all built.
			contentHelper.setSections(sections.toArray(new Section[0]));
		}
	}


	/**
	 * Non-cancelable dialog with a single confirm button; nothing is shown while the fragment is
	 * detached.
	 */
	private void showInfoDialog(int title, int message) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
            new AlertDialogFactory.Builder()
                    .setCancelable(false)
                    .setTitleResId(title)
                    .setMessageResId(message)
                    .setPositiveButtonResId(StringIds.dialogConfirm)
                    .create(activity)
                    .show();
		}
	}

    /**
     * Runs only with a session, an event manager and an offer; the completed flag passed along is
     * true only when the offer is both completed and successful.
     */
    private void showSpecialPackageDialog(GiftEvent offer) {
        if (session != null && session.getEventManager() != null && offer != null) {
            session.getEventManager().showEvent(getMainController(), EventTarget.GOLD_SHOP, offer, offer.isCompleted() &&
                    offer.isSuccess(), true, null, null);
        }
    }

	/**
	 * The confirmation appears only for an inactive product with a session and a main controller;
	 * otherwise the pass info dialog appears instead. For an active product the two dialogs chain:
	 * confirmation falls back to pass info, whose confirm opens the info screen.
	 */
	private void showSubscriptionConfirmation(Product product) {
		GameSession gameSession = session;

		if (gameSession != null && getMainController() != null && !product.isActive()) {
			BkSubscriptionConfirmationDialog dialog = new BkSubscriptionConfirmationDialog(getMainController(), gameSession,
					product, () -> startProductPurchase(product));
			dialog.show();
		} else {
			showSubscriptionPassInfo(product);
		}
	}

	/**
	 * Dialog confirm target that simply forwards to startPurchase.
	 */
	private void startProductPurchase(Product product) {
		startPurchase(product);
	}

	/**
	 * Shown only with a session and an attached activity; confirming goes to onPassInfoConfirmed.
	 */
	private void showSubscriptionPassInfo(Product product) {
		GameSession gameSession = session;

		if (gameSession != null && getActivity() != null) {
			BkSubscriptionPassInfoDialog dialog = new BkSubscriptionPassInfoDialog(getActivity(), gameSession,
					product, () -> onPassInfoConfirmed(product));
			dialog.show();
		}
	}

	/**
	 * Builds a ModalActivity intent from this fragment that hosts GoldShopInfoFragment.
	 */
	private void openModalActivity(Activity activity) {
		activity.startActivity(ModalActivity.IntentBuilder.from(this)
				.build(GoldShopInfoFragment.class));
	}

	/**
	 * A null product does nothing. The purchase is launched only when a session and a presenter
	 * exist, with the show_purchase_success boolean resource as its reporting flag. The start
	 * event is tracked separately, so it is still recorded when no presenter is attached.
	 */
	private void startPurchase(Product product) {
        if (product != null) {
            Logger.withTag(getLogTag()).log("GoldShopFragment.startPurchase sku: " + product.getId());
            if (session != null && presenter != null) {
                presenter.launchPurchase(product, session.getResources().getBoolean(PermissionRes.show_purchase_success));
            }

            if (session != null && eventContext != null) {
                AnalyticsEvent event = PurchaseEvents.TrackingFactory.createPurchaseStartEvent(eventContext, product, instanceId);
                session.getTrackerSet().trackEvent(getMainController(), event);
            }
        }
    }

	/**
	 * The presenter type is GoldShopView, implemented here by a new GoldShopPresenter.
	 */
	@Override
	protected GoldShopView createPresenter() {
		return new GoldShopPresenter();
	}

	/**
	 * The fragment itself serves as the GoldShopScreen.
	 */
	@Override
	protected GoldShopScreen createView() {
		return this;
	}

	/**
	 * Does nothing without a connected session, a presenter and a billing manager; each call
	 * builds a new PaymentController around the billing manager and request holder.
	 */
	@Override
	protected void onLoadData() {
		if (FragmentUtils.isSessionConnected(session) && presenter != null) {
			BillingManager manager = session.getBillingManager();
			if (manager != null) {
				presenter.setupPayment(
						session.session,
						manager,
						new PaymentController(getMainController(), session, manager, getRequestHolder()),
						session.session.getPlayer().getTrackingEvents()
				);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bundle.getString with a default also returns "N/A" when the stored value is null.
		eventContext = getArguments() != null ? getArguments().getString(ARG_EVENT_CONTEXT, "N/A") : "N/A";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registered before the superclass call so events posted during view setup already arrive;
		// the check matters because EventBus rejects registering the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Paired with the registration in onViewCreated, so no events reach a fragment without a
		// view.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}

	/**
	 * Example: trackPurchaseStart sets loadingAllowed to false; the next event fails the first
	 * test, takes the else branch and restores true without reloading; the event after that
	 * reloads. While allowed, a missing activity or presenter just drops the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(@NonNull DataUpdatedEvent event) {
		// the update that follows a started purchase is skipped once
		if ((getActivity() != null) && (presenter != null) && loadingAllowed) {
			presenter.reloadProducts();
		} else if (!loadingAllowed) {
			loadingAllowed = true;
		}
	}

	/**
	 * Closes the shop with RESULT_OK and a flag extra set to true for the caller to read.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(@NonNull ShowShopEvent event) {
        Intent intent = new Intent().putExtra("ARG_IS_NAVIGATION_TO_TASKS_EVENTS", true);
        finishWithResult(Activity.RESULT_OK, intent);
	}

	@Override
	public String getLogTag() {
		return "GoldShopFragment";
	}

	@Override
	public void showGenericError() {
		showErrorMessage(StringIds.genericError);
	}

	/**
	 * Passing no sections empties the list shown.
	 */
	@Override
	public void clearProducts() {
		contentHelper.setSections();
	}

	@Override
	public void showPurchaseInfoDialog() {
		showInfoDialog(StringIds.purchaseInfoTitle, StringIds.purchaseInfoMessage);
	}

    @Override
    protected int getTitleResId() {
        return StringIds.goldShopTitle;
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.goldShop, this::onMenuItemClicked);
    }

	public int getScreenType() {
		return 5;
	}

	/**
	 * Refreshes through the presenter only with a connected session and an attached presenter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(@NonNull ShopRefreshEvent event) {
		if (FragmentUtils.isSessionConnected(session) && presenter != null) {
			presenter.refreshShop();
		}
	}

	/**
	 * loadingAllowed is cleared only when session, event context and main controller all exist;
	 * otherwise the next data update reloads as usual.
	 */
	@Override
	public void trackPurchaseStart() {
        BkBaseActivity activity = getMainController();
        if (session != null && eventContext != null && activity != null) {
			loadingAllowed = false;
            session.getTrackerSet().trackEvent(activity, PurchaseEvents.TrackingFactory.createPopUpShownEvent(eventContext, instanceId));
        }
	}

	/**
	 * Records completion with the same event context and instance id used for the start event.
	 */
	@Override
	public void trackPurchaseResult(Product product, SkuDetails purchaseResult) {
		if (session != null && eventContext != null) {
            AnalyticsEvent event = PurchaseEvents.TrackingFactory.createPurchaseCompletedEvent(eventContext, product, instanceId);
            session.getTrackerSet().trackEvent(getMainController(), event);
        }
	}

	/**
	 * Same non-cancelable single-button layout as showInfoDialog, with fixed purchase error texts.
	 */
	@Override
	public void showPurchaseErrorDialog() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			new AlertDialogFactory.Builder()
					.setCancelable(false)
					.setTitleResId(StringIds.purchaseErrorTitle)
					.setMessageResId(StringIds.purchaseErrorMessage)
					.setPositiveButtonResId(StringIds.dialogConfirm)
					.create(activity)
					.show();
		}
	}

    /**
     * runOnUiThread runs the build at once on the UI thread and posts it from other threads; the
     * call is dropped while detached. The order of the arguments differs from buildSectionList,
     * which takes the offers first.
     */
    @Override
    public void showSections(List<Product> products, List<Product> subscriptions, List<TrackableOffer> offers,
                             Product goldProduct) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> buildSectionList(offers, subscriptions, products, goldProduct));
        }
    }
}
