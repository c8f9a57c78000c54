/*
 * Shows the player's trackable server events as dialogs, one at a time, and records what the
 * player does with them in a pending EventBatch that is later sent to the server. showEvents
 * filters and sorts the pending events, then showNextEvent opens one dialog per event; each
 * dialog's dismiss callback calls showNextEvent again, and once the list is empty the batch is
 * sent and listeners are told. Button actions add started or acknowledged entries to the batch,
 * start purchases or navigate. When the server reports failed actions, their ids join
 * handledEventIds so later lists skip them. The dialogShowing and suspended flags decide whether a
 * new dialog may open.
 */
package app.events3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import app.errors.CompareUtils;
import app.events.presenter.EventItem;
import app.support.GameSession;
import app.support.StringIds;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.BkServerEventFailedActionList;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.net.RxNetworkHandler;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.PaymentController;
import com.dorrefen.bk.pay.PurchaseEvents;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.bk.view.dialog.BkDialog2;
import com.dorrefen.bk.view.dialog.BkDialog2.DialogAction;
import com.dorrefen.bk.view.dialog.DialogFactory;
import com.dorrefen.bk.view.dialog.ModalDialog;

import host.ActivityHost;

import building.upgrade.BuildingTypeIds;

import game.text.StringUtils;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import app.rewards.EventProgress;

import app.resources4.EventTarget;
import storage.HabitatResourceAdapter;

import tutorial2.TutorialStage;

import app.translation.ResourceProvider;

import tracking.AnalyticsEvent;


import org.greenrobot.eventbus.EventBus;

import messages.CloseEvent;
import events.ShowShopEvent;
import events.ShowTutorialEvent;

import app.log.Logger;

import app.callback2.Action;
import app.callback2.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself as show, cancel and dismiss listener on the modal dialogs it creates, so
 * dialogShowing follows whether an event dialog is on screen.
 */
public class TrackableEventManager implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    private final GameSession controller;
    /**
     * Posts a detached EventBatch for the current habitat; only sendPendingRequest uses it.
     */
    private final RequestSender requestSender = new DefaultRequestSender();
    /**
     * External listeners: each gets onAction for every dialog action that reaches the end of the
     * action handler, and onDismissed after the event queue is drained and the batch sent.
     */
    private final List<DialogListener> listeners = new ArrayList();
    /**
     * Gate for showNextEvent: set true by showDialog before showing and by onShow, cleared by
     * onDismiss and onCancel unless suspended is set.
     */
    private boolean dialogShowing = false;

    private final ResourceManager context = ResourceManager.getInstance();
    /**
     * Event names that play the cancel sound on continue, may be cancelled by touching outside,
     * and lose background dimming on API 23 and later.
     */
    private final List<String> premiumTypes = ListUtils.of("info.RubyInfo", "info.EmeraldInfo", "info.SapphireInfo");

    /**
     * While true, showEvent and showNextEvent open nothing, and onDismiss leaves dialogShowing
     * unchanged.
     */
    private final transient AtomicBoolean suspended;
    /**
     * Actions not yet sent to the server; created lazily by trackPending, acceptGift and
     * acceptGifts, taken and set to null by sendPendingRequest, and put back if sending fails.
     */
    private transient EventBatch batch;

    /**
     * Ids and event names the server reported as failed; excludeHandled removes matching events
     * from later lists. Nothing in this class removes entries, so the set only grows.
     */
    private final Set<String> handledEventIds;

    public TrackableEventManager(GameSession controller) {
        this.controller = controller;
        this.suspended = new AtomicBoolean(false);
        this.handledEventIds = Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Merges the abandon, acknowledge, skip and start arrays into one set, adds every id to
     * handledEventIds and returns the union; null or empty arrays add nothing. Example: abandon
     * ["a"] and start ["a", "b"] give {a, b}, and both ids become handled.
     */
    private Collection<String> collectFailedActions(BkServerEventFailedActionList failedEvents) {
        Set<String> set = new HashSet<String>();
        Set<String> startSet = new HashSet<String>();
        String[] abandons = failedEvents.abandon;
        if (abandons != null && abandons.length > 0) {
            set.addAll(Arrays.asList(abandons));
        }
        String[] acks = failedEvents.acknowledge;
        if (acks != null && acks.length > 0) {
            set.addAll(Arrays.asList(acks));
        }
        String[] skips = failedEvents.skip;
        if (skips != null && skips.length > 0) {
            set.addAll(Arrays.asList(skips));
        }

        String[] starts = failedEvents.start;
        if (starts != null && starts.length > 0) {
            startSet.addAll(Arrays.asList(starts));
        }

        // Only skipped when both sets are empty, in which case there would be nothing to add
        // anyway.
        if (!set.isEmpty() || !startSet.isEmpty()) {
            this.handledEventIds.addAll(set);
            this.handledEventIds.addAll(startSet);
            set.addAll(startSet);
        }
        return set;
    }

    /**
     * Builds a new PaymentController for each purchase and releases it on every outcome. Without a
     * billing manager nothing happens and neither callback runs. On cancel neither callback runs
     * either, so the caller's dialog is left as it is.
     */
    private void purchaseProduct(final BkBaseActivity activity,final Product product, final Action success, final ResultCallback fail) {
        final BillingManager billingManager = this.controller.getBillingManager();
        if (billingManager != null) {
            final PaymentController paymentController = new PaymentController(activity, controller, billingManager, activity.getRequestHelper());
            paymentController.purchase(product, new BillingManager.ConsumeListener() {
                @Override
                public void onConsumed(Purchase purchase, SkuDetails inventory) {
                    paymentController.release();
                    if (activity.getPresenters() != null) {
                        activity.getPresenters().hideDialog();
                    }
                    success.call();
                }

                @Override
                public void onConsumeError(String str) {
                    paymentController.release();
                    if (activity.getPresenters() != null) {
                        activity.getPresenters().hideDialog();
                    }
                    // The failure callback gets null, so callers that cast the result to Throwable
                    // receive a null error.
                    fail.onResult(null);
                }

                @Override
                public void onCancelled() {
                    paymentController.release();
                }
            });
        }
    }

    /**
     * Only records an analytics purchase-start event tagged as the special offer pop-up; it
     * displays nothing.
     */
    private void showSpecialOffer(final ActivityHost activityHost, final Product product) {
        AnalyticsEvent event = PurchaseEvents.TrackingFactory.createPurchaseStartEvent("special offer pop-up", product, null);
        controller.getTrackerSet().trackEvent(activityHost, event);
    }

    /**
     * Same analytics record with the events-list tag, plus a log of the SKU; a null product
     * records nothing.
     */
    private void showEventsOffer(final ActivityHost activityHost, final Product product) {
        if (product != null) {
            Logger.forTag("EventTrackingManager").info("GoldShopFragment.startPurchase sku: " + product.getId());
            AnalyticsEvent event = PurchaseEvents.TrackingFactory.createPurchaseStartEvent("special offer pop-up in events list", product, null);
            controller.getTrackerSet().trackEvent(activityHost, event);
        }
    }

    /**
     * Sends the pending batch and then runs callback. With no batch or an empty one, callback runs
     * at once. The whole step holds the manager's lock so two calls cannot both take the same
     * batch.
     */
    private void sendPendingRequest(final BkBaseActivity activity, final Action callback) {
        synchronized (this) {
            if (batch == null || batch.isEmpty()) {
                if (callback != null) {
                    callback.call();
                }
                return;
            }
            // Detaching the batch before sending means actions tracked while the request is in
            // flight go into a fresh batch and are not sent twice.
            final EventBatch postEvents = batch;
            batch = null;
            final RxNetworkHandler networkHandler =
                RxNetworkHandler.RxNetworkHandlerBuilder.create(controller)
                                    .forActivity(activity)
                                    .build();
            // The current habitat is the request context; when the session is not connected the
            // batch is kept for a later attempt.
            OwnedHabitat habitat = controller.session.isConnected() ? controller.session.getHabitatList() : null;
            if (habitat != null) {
                requestSender.send(networkHandler, habitat, postEvents, new ResultCallback<BkServerResponse>() {
                    public void onResult(BkServerResponse serverResponse) {
                        // On success the response is checked for failed actions, and the callback
                        // runs after that.
                        handleActionResponse(activity, postEvents, callback, serverResponse);
                    }
                }, new ResultCallback<Throwable>() {
                    public void onResult(Throwable th) {
                        // The failed batch is restored only if no new batch has started meanwhile.
                        // Otherwise the new one is kept and the failed actions are not re-queued.
                        synchronized (TrackableEventManager.this) {
                            if (batch == null) {
                                batch = postEvents;
                            }
                        }
                        invokeCallback(callback, th);
                    }
                });
            } else {
                // Offline case: the batch goes back and the callback still runs, so the dialog
                // flow carries on without waiting for the server.
                batch = postEvents;
                invokeCallback(callback, null);
            }
        }
    }

    /**
     * Drops events that already sit in the unsent batch, so a dialog is not shown again before the
     * server has taken the action. With no batch the input list itself is returned.
     */
    private List<ServerEvent> excludeBatch(List<ServerEvent> events, EventBatch eventBatch) {
        if (eventBatch == null || eventBatch.isEmpty()) {
            return events;
        }
        List<ServerEvent> result = new ArrayList<>(events.size());
        for (ServerEvent event : events) {
            if (!eventBatch.containsEvent(event)) result.add(event);
        }

        return result;
    }

    /**
     * Gifts match handled entries by id, other events by event name. Example: a GiftEvent with id
     * g1 is dropped when g1 is handled; a non-gift named x is dropped when x is handled, whatever
     * its id. An empty set returns the input list itself.
     */
    private List<ServerEvent> excludeHandled(List<ServerEvent> events, Set<String> handledEventKeysList) {
        if (handledEventKeysList == null || handledEventKeysList.isEmpty()) {
            return events;
        }
        List<ServerEvent> result = new ArrayList<>(events.size());
        for (ServerEvent event : events) {
            boolean isGift = event instanceof GiftEvent;
            // && binds tighter than ||, so this reads as (gift and id not handled) or (not gift
            // and name not handled).
            if (isGift && !handledEventKeysList.contains(event.getId()) || !isGift && !handledEventKeysList.contains(event.getEventName())) {
                result.add(event);
            }
        }

        return result;
    }

    /**
     * Always returns a new list that keeps the input order, without events whose category equals
     * type.
     */
    private List<ServerEvent> excludeType(List<ServerEvent> events, int type) {
        List<ServerEvent> result = new ArrayList<>();
        for (ServerEvent event : events) {
            if (event.getCategory() != type) {
                result.add(event);
            }
        }
        return result;
    }

    /**
     * Treats postType as a building type name, maps it to a type id and looks for that building in
     * the given habitat.
     */
    private Intent intentForBuilding(OwnedHabitat habitat, String postType) {
        return createBuildingIntent(
                habitat,
                BuildingTypeIds.getBuildingTypeId(postType));
    }

    /**
     * Returns null when the habitat has no building matching buildingId; otherwise the extras
     * carry the habitat id, the building's primary key and its resolved poster value.
     */
    public static Intent createBuildingIntent(OwnedHabitat habitat, int buildingId) {
        Building building = habitat.getBuildings().findBuildingByOrderForHabitat(buildingId);
        return building == null ? null :
                new Intent()
                        .putExtra("ARG_HABITAT_ID", habitat.getId2())
                        .putExtra("ARG_BUILDING_ID", building.primaryKey)
                        .putExtra("ARG_BUILDING_POSTER_ID", building.getResolvedValue());
    }

    private static String extractBestUrl(ServerEvent event) {
        BkServerTrackableEventClientInfo clientInfo = event.getClientInfo();
        if (clientInfo != null) {
            BkServerTrackableEventClientInfo.ButtonHolder[] buttonHolders = event.getClientInfo().buttonList;
            if (ArrayUtils.isEmpty(buttonHolders)) {
                return null;
            }
            // The empty string marks that no link has been chosen yet.
            String answer = "";
            for (BkServerTrackableEventClientInfo.ButtonHolder holder : buttonHolders) {
                if (holder.link == null) {
                    answer = null;
                    break;
                }

                if (holder.link.startsWith("https://")) {
                    if (answer.startsWith("https://")) {
                        if (holder.link.compareTo(answer) < 0) {
                            answer = holder.link;
                        }
                    }
                    else {
                        answer = holder.link;
                    }
                }
                else {
                    // Empty branch: once an https link is held, later non-https links are ignored.
                    if (answer.startsWith("https://")) {
                    }
                    else if ("".equals(answer)) {
                        answer = holder.link;
                    }
                    else if (holder.link.compareTo(answer) < 0) {
                        answer = holder.link;
                    }
                }
            }
            // Also maps a result made only of empty links back to null.
            return "".equals(answer) ? null : answer;
        }
        return null;
    }

    /**
     * Missing or empty progress counts as not complete.
     */
    private boolean isTargetComplete(GiftEvent event, EventTarget target) {
        EventProgress progress = event.getRewards(target);
        return (progress == null || progress.isEmpty()) ? false : progress.isCompleted();
    }

    /**
     * Fixed screen names map to flag-only intents, and MicroSubscriptionSite also carries
     * directLink. Any other postType is taken as a building type: the current habitat is tried
     * first, then the player's other habitats. Returns null for a null postType, a disconnected
     * session, or when no habitat has that building.
     */
    private Intent createNavigationIntent(BkBaseActivity activity, String postType, String directLink) {
        if (postType != null) {
            if ("MapView".equals(postType)) {
                return new Intent().putExtra("ARG_IS_NAVIGATION_TO_MAP", true);
            } else if ("GraphicalHabitat".equals(postType)) {
                return new Intent().putExtra("ARG_IS_NAVIGATION_TO_HABITAT", true);
            } else if ("RubyStore".equals(postType)) {
                return new Intent().putExtra("ARG_IS_NAVIGATION_TO_RUBY_STORE", true);
            }  else if ("EventBuilding".equals(postType)) {
                return new Intent().putExtra("ARG_IS_NAVIGATION_TO_EVENT_BUILDING", true);
            } else if ("MicroSubscriptionSite".equals(postType)) {
                return new Intent().putExtra("ARG_IS_NAVIGATION_TO_SUBSCRIBE_NEWSLETTER", true)
                                   .putExtra("ARG_LINK_TO_SUBSCRIBE_NEWSLETTER", directLink);
            } else if ("EventButtonInviteFriends".equals(postType)) {
                return new Intent().putExtra("ARG_IS_NAVIGATION_TO_FRIENDS_INVITE", true);
            }
            // The session comes from the activity here, not from this manager's own controller
            // field.
            GameSession controller = GameSession.from(activity);
            Session session = controller != null ? controller.session : null;
            if (session != null && session.isConnected()) {
                OwnedHabitat originHabitat = session.getHabitatList();
                Intent intent = intentForBuilding(originHabitat, postType);
                if (intent != null) {
                    return intent;
                }

                HabitatCollection habitats = session.getPlayer().getHabitats2();
                // Keyed by getPublicType().id. The origin's key is added first, so any later
                // habitat with that key is skipped, and a key is recorded once a habitat with it
                // has no matching building.
                Set<Integer> visitedHabitats = new HashSet<Integer>();
                visitedHabitats.add(originHabitat.getPublicType().id);
                for (OwnedHabitat habitat : habitats) {
                    if (!visitedHabitats.contains(habitat.getPublicType().id)) {
                        Intent habitatIntent = intentForBuilding(habitat, postType);
                        if (habitatIntent == null) {
                            visitedHabitats.add(habitat.getPublicType().id);
                        } else {
                            return habitatIntent;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * With the tutorial running, a counter stored per session token (default -1) decides: a
     * raid-continue stage finishes the activity with a result that navigates to the habitat view,
     * any other stage posts ShowTutorialEvent. Without the tutorial a CloseEvent is posted.
     * generalCallback runs in every case, even after finish().
     */
    private void handleTutorialResult(boolean enableTutorial, GameSession controller,
                                      final BkBaseActivity activity, final Action generalCallback) {
        if (enableTutorial) {
            PreferenceStore preferences = context.getDefaultPreferences();
            int tutorialEventCount = preferences.getInt(controller.session.getToken() + "PREF_KEY_TUTORIAL_EVENT_COUNT", -1);
            if (TutorialStage.Companion.isRaidContinue(tutorialEventCount)) {
                activity.setResult(Activity.RESULT_OK, createNavigationIntent(activity, "GraphicalHabitat", null));
                activity.finish();
            } else {
                EventBus.getDefault().post(new ShowTutorialEvent());
            }
        } else {
            EventBus.getDefault().post(new CloseEvent());
        }

        generalCallback.call();
    }

    /**
     * Callback used after acceptGifts: closes the events UI through the bus, then runs the
     * caller's callback.
     */
    private static void finishAndPost(Action generalCallback) {
        EventBus.getDefault().post(new CloseEvent());
        generalCallback.call();
    }

    /**
     * Turns the failed ids into translated titles from the batch's client info. The set merges
     * identical titles; ids without client info or translation are left out. The alert appears
     * only if at least one title remains.
     */
    private void showTrackableNotifications(Collection<String> eventIds, EventBatch eventBatch, BkBaseActivity context) {
        Set<String> messages = new HashSet<String>(eventIds.size());
        ResourceProvider dataContext = this.context.getSessionData();
        for (String eventId : eventIds) {
            BkServerTrackableEventClientInfo clientInfo = eventBatch.getClientInfo(eventId);
            if (clientInfo != null) {
                CharSequence text = dataContext == null ? null : dataContext.translateWithArgs(context, clientInfo.titleLocKey, clientInfo.getLocalizedTitleArgs());
                if (text != null) {
                    messages.add(text.toString());
                }
            }
        }
        if (!messages.isEmpty()) {
            new AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.failed_events_title)
                    .setMessageFormat(StringIds.failed_events_message, StringUtils.collectionToString(messages))
                    .setCancelable(true)
                    .setPositiveButtonResId(StringIds.ok)
                    .setCanceledOnTouchOutside(true)
                    .create(context).show();
        }
    }

    /**
     * When the response lists failed actions, the player is told on the UI thread. Otherwise the
     * acknowledged ids are removed from the per-token stored set of notified events. The callback
     * runs last in both cases.
     */
    private void handleActionResponse(BkBaseActivity context, EventBatch eventBatch, final Action generalCallback, BkServerResponse serverResponse) {
        BkServerEventFailedActionList failedActionList = serverResponse.trackableEventFailedBatchActions;
        failedActionList = failedActionList == null ? null : failedActionList;
        if (failedActionList != null) {
            showNotificationsOnUi(context, collectFailedActions(failedActionList), eventBatch);
        } else if (eventBatch.getAcknowledgedIds() != null && !eventBatch.getAcknowledgedIds().isEmpty()) {
            final PreferenceStore preferencesManager = this.context.getDefaultPreferences();
            final PreferenceStore.PreferencesEditor editor = preferencesManager.edit();
            String token = controller.session.getToken();
            // With no stored set there is nothing to prune, and nothing is written.
            Set<String> notifiedEvents = preferencesManager.getStringSet("PREF_KEY_NOTIFIED_EVENTS" + token, null);
            if (notifiedEvents != null) {
                List<String> eventIds = eventBatch.getAcknowledgedIds();
                for (String eventId : eventIds) {
                    notifiedEvents.remove(eventId);
                }
                editor.putStringSet("PREF_KEY_NOTIFIED_EVENTS" + token, notifiedEvents).apply();
            }
        }
        if (generalCallback != null) {
            generalCallback.call();
        }
    }

    /**
     * Records the dialog's event as started, then closes the dialog; the batch is sent later by
     * sendPendingRequest.
     */
    private void acceptAndDismiss(DialogAction dialogAction, final BkDialog2 dialog) {
        trackPending(dialogAction.getEvent());
        dialog.dismiss();
    }

    /**
     * Failure path of a purchase made without tracking first: the error is not read, and via
     * runAfter the event is tracked as started and the dialog dismissed.
     */
    private void dismissOnError(final BkDialog2 dialog, final DialogAction dialogAction, final Throwable th) {
        dialog.runAfter(() -> acceptAndDismiss(dialogAction, dialog));
    }

    /**
     * The dialog is closed before the store flow starts; success and failure each schedule another
     * dismiss through runAfter.
     */
    private void purchaseAndDismiss(final BkDialog2 dialog, BkBaseActivity context, Product sales) {
        dialog.dismiss();
        purchaseProduct(
            context,
            sales,
            () -> dismissDialog(dialog),
            (result) -> dismissOnFailure(dialog, (Throwable) result)
        );
    }

    /**
     * Records the special-offer analytics event, asks the shop to open through the bus, then
     * closes the dialog.
     */
    private void showShopAfterPurchase(BkBaseActivity context, Product product, BkDialog2 dialog1) {
        showSpecialOffer(context, product);
        EventBus.getDefault().post(new ShowShopEvent());
        dialog1.dismiss();
    }

    /**
     * After a purchase made without tracking first, sends a request with no data on the session
     * and opens the shop once it completes.
     */
    private void confirmPurchase(BkBaseActivity context, Product product, BkDialog2 dialog) {
        com.dorrefen.bk.model.GameSession.sendRequestWithoutData(controller.session, context.getRequestHelper(), () -> showShopAfterPurchase(context, product, dialog));

    }

    private void confirmThenDismiss(BkDialog2 dialog, BkBaseActivity context, Product product) {
        dialog.runAfter(() -> confirmPurchase(context, product, dialog));
    }

    /**
     * Runs this manager's onDismiss before the caller's callback, so dialogShowing is already
     * false when showNextAfterDismiss calls showNextEvent; otherwise the next event would be
     * blocked.
     */
    private void onDialogDismissed(ResultCallback dialogCallback, DialogInterface dialog) {
        this.onDismiss(dialog);
        dialogCallback.onResult(dialog);
    }

    /**
     * Called once the event queue is empty and the pending batch has been handled.
     */
    private void notifyDismissListeners() {
        for (DialogListener listener : listeners) {
            listener.onDismissed();
        }
    }

    /**
     * Opens only links that start with http (which includes https) or with one of the two
     * deep-link prefixes; an empty prefix resource matches nothing. With sendPendingRequest set,
     * the batch is sent first and the link opens in its callback, or at once when nothing is
     * pending.
     */
    private void openLink(BkBaseActivity activity, String url, boolean sendPendingRequest) {
        if (url != null) {
            String schemePrefix1 = activity.getString(StringIds.deep_link_prefix);
            String schemePrefix2 = activity.getString(StringIds.deep_link_prefix_alt);
            if (!url.startsWith("http") && (TextUtils.isEmpty(schemePrefix1) || !url.startsWith(schemePrefix1)) && (TextUtils.isEmpty(schemePrefix2) || !url.startsWith(schemePrefix2))) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            Action action = () -> startIntent(activity, intent);

            if (sendPendingRequest) {
                sendPendingRequest(activity, action);
            } else {
                action.call();
            }

        }
    }

    //  Walks the player's habitats while the gift's target stays complete and selects the one it stops at.
    private void switchHabitatFor(GiftEvent eventGift, EventTarget target) {
        // Runs only when the target is already complete. If it stays complete in every habitat,
        // the method returns without changing the selected habitat, and the target is left bound
        // to the last habitat checked.
        if (controller.session.isConnected() && this.isTargetComplete(eventGift, target)) {
            Iterator<OwnedHabitat> iterator = this.controller.session.getPlayer().getHabitats2().iterator();

            OwnedHabitat ownedHabitat;
            do {
                if (iterator.hasNext()) {
                    ownedHabitat = iterator.next();
                    target.setContext(new HabitatResourceAdapter(ownedHabitat.getResources()));

                } else {
                    return;
                }
            } while (this.isTargetComplete(eventGift, target));

            this.controller.session.setHabitatList(ownedHabitat);
        }
    }

    /**
     * trackBeforeAction selects the purchase path and is handed to the dialog. navigateOnAction
     * lets accept switch habitats. dialogCallback replaces this manager as dismiss listener.
     * createdDialog receives the modal after show(). actionCallback runs for activity gifts
     * instead of acknowledging them.
     */
    private void showDialog(final BkBaseActivity activity, final EventTarget target, final ServerEvent event, boolean isCompleted,
                            boolean trackBeforeAction, boolean navigateOnAction, final ResultCallback dialogCallback,
                            final ResultCallback createdDialog, final Action actionCallback) {
        final BkDialog2 dialog = DialogFactory.EventDialogFactoryCompanion.createDialog(controller, activity, event, isCompleted);
        EventProgress eventProgress = event.getRewards(target);
        final boolean isEventPCompleted;
        // A null progress counts as completed here and plays the success sound, unlike
        // isTargetComplete.
        boolean isCompleted1 = eventProgress == null || eventProgress.isCompleted();
        isEventPCompleted = isCompleted1;
        dialog.setDialogListener(new DialogListener() {
            private void finishDialogAction(boolean eventProgressIsCompleted, final DialogAction dialogAction, boolean switchHabitat, EventTarget eventTarget, final ServerEvent event, final Action actionCallback, final BkDialog2 dialog, BkBaseActivity activity) {
                if (eventProgressIsCompleted) {
                    SoundManager.playSuccess();
                } else {
                    SoundManager.playError();
                }

                GiftEvent eventGift = (GiftEvent) dialogAction.getEvent();

                if (switchHabitat) {
                    switchHabitatFor(eventGift, eventTarget);
                }

                // An activity gift with a caller callback runs that callback and closes without
                // acknowledging. Every other accept acknowledges through acceptGift, which
                // dismisses the dialog from the sent request's callback.
                if (event.getClientInfo() != null
                    && event.getClientInfo().isActivityGift
                    && actionCallback != null) {

                    actionCallback.call();

                    dialog.dismiss();
                } else {
                    acceptGift(activity, eventGift, dialog::dismiss);
                }
            }

            @Override
            public void onAction(DialogAction dialogAction) {
                BkDialog2 dialog = dialogAction.getDialog();
                // Every action except continue falls through to the link, dismiss and listener
                // steps below; continue returns early and skips them.
                switch (dialogAction.getAction()) {
                    case BkServerTrackableEventClientInfo.ButtonHolder.TYPE_CONTINUE:
                        if (premiumTypes.contains(event.getEventName())) {
                            SoundManager.playCancel();
                        }
                        dialog.dismiss();
                        return;
                    case BkServerTrackableEventClientInfo.ButtonHolder.TYPE_ACCEPT:
                        dialog.runAfter(() -> finishDialogAction(isEventPCompleted, dialogAction, navigateOnAction, target, event, actionCallback, dialog, activity));
                        break;
                    case BkServerTrackableEventClientInfo.ButtonHolder.TYPE_GO_TO:
                        // When flag bit 8 is set, the go-to and close actions also record the
                        // event as started.
                        if ((dialogAction.getFlags() & 8) != 0) {
                            trackPending(dialogAction.getEvent());
                        }
                        navigate(activity, dialogAction);
                        break;
                    case BkServerTrackableEventClientInfo.ButtonHolder.TYPE_CLOSE:
                        if ((dialogAction.getFlags() & 8) != 0) {
                            trackPending(dialogAction.getEvent());
                        }
                        break;
                    // Action 4 always records the event as started. Action -2 starts a purchase
                    // only when its payload is a Product.
                    case 4:
                        trackPending(dialogAction.getEvent());
                        break;
                    case -2:
                        if (dialogAction.getPayload() instanceof Product) {
                            Product product = (Product) dialogAction.getPayload();
                            startProductPurchase(activity, product, dialog, dialogAction, trackBeforeAction);
                        }
                        break;
                    case BkServerTrackableEventClientInfo.ButtonHolder.TYPE_OPEN_LINK:
                        dialog.dismiss();
                        break;
                }
                // Flag bit 0x10 stops the action's link from being opened.
                String directLink = (dialogAction.getFlags() & 0x10) != 0 ? null : dialogAction.getLink();
                openLink(activity, directLink, dialogAction.getAction() == BkServerTrackableEventClientInfo.ButtonHolder.TYPE_CONTINUE);

                // Accept and purchase close their dialog on their own later paths; every other
                // action closes it here.
                if (    dialogAction.getAction() != BkServerTrackableEventClientInfo.ButtonHolder.TYPE_ACCEPT
                        && dialogAction.getAction() != -2) {
                    dialog.dismiss();
                }
                for (DialogListener listener : listeners) {
                    listener.onAction(dialogAction);
                }
            }
        });

        // Only dialogs shown in the completed state can be cancelled.
        dialog.setCancelable2(isCompleted);
        dialog.setTrackFirst(trackBeforeAction);
        dialog.setTargetEvent(target, event);

        // Without a caller callback this manager is the dismiss listener; with one,
        // onDialogDismissed clears dialogShowing first and then calls it.
        dialog.setOnDismissListener2(dialogCallback == null ? this : dialog1 -> onDialogDismissed(dialogCallback, dialog1));

        // Set before show so a call to showNextEvent during display does not open a second dialog.
        this.dialogShowing = true;
        if (dialog instanceof ModalDialog) {
            final ModalDialog modal = (ModalDialog) dialog;

            modal.setOnShowListener(this);
            modal.setOnCancelListener(this);
            // Completed or premium events can be cancelled by a touch outside and, on API 23 and
            // later, have no background dim; all other dialogs keep the dim.
            boolean canceledOnTouchOutside = isCompleted || premiumTypes.contains(event.getEventName());
            modal.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window w = modal.getWindow();
            if (w != null) {
                if ((isCompleted || premiumTypes.contains(event.getEventName())) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }

            // The window attributes are copied before show(), set to full width, and written back
            // only after show() and after createdDialog has received the modal.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = modal.getWindow();
            if (window != null) {
                layoutParams.copyFrom(window.getAttributes());
            }
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            modal.show();
            window = modal.getWindow();
            if (createdDialog != null) {
                createdDialog.onResult(modal);
            }
            if (window != null) {
                window.setAttributes(layoutParams);
            }
        } else {
            dialog.show();
        }
    }

    /**
     * Takes events from the front of the caller's list, which is changed in place, and skips null
     * entries by recursing. Each dialog's dismiss callback re-enters here, so events show one
     * after another. An empty list sends the pending batch, then tells the listeners the queue is
     * done.
     */
    private void showNextEvent(final BkBaseActivity context, final List<ServerEvent> events) {
        if (dialogShowing || suspended.get()) {
            return;
        }
        if (!events.isEmpty()) {
            ServerEvent front = events.remove(0);
            if (front != null) {
                // Queued events use the habitat target, the not-completed layout and
                // track-before-action purchases.
                showDialog(context, EventTarget.HABITAT, front, false, true, false, (dialogGiven) -> showNextAfterDismiss(context, events, (DialogInterface) dialogGiven), null, null);
            } else {
                this.showNextEvent(context, events);
            }
        } else {
            sendPendingRequest(context, () -> notifyDismissListeners());
        }
    }

    /**
     * Sort keys in order: gifts before non-gifts, completed gifts before incomplete ones; client
     * order ascending with missing order (-1) last; numeric id between two gifts; best link
     * between two category-2 events; category; title key; id. A null or empty list is left as it
     * is.
     */
    public static void sortEvents(List<ServerEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }

        Collections.sort(events, new Comparator() {
            private int compareSortKeys(ServerEvent a, ServerEvent b) {
                if ((a instanceof GiftEvent) && (b instanceof GiftEvent)) {
                    return CompareUtils.compare(((GiftEvent) a).getNumericId(), ((GiftEvent) b).getNumericId());
                }
                return 0;
            }

            private int compareGiftReadiness(GiftEvent a, GiftEvent b) {
                if (a.isCompleted() && b.isCompleted()) return 0;
                else if (a.isCompleted()) return -1;
                else if (b.isCompleted()) return 1;
                else return 0;
            }

            private int compareOrder(ServerEvent a, ServerEvent b) {
                int order1 = a.getClientInfo() != null ? a.getClientInfo().order : -1;
                int order2 = b.getClientInfo() != null ? b.getClientInfo().order : -1;

                if (order1 == -1 && order2 == -1) {
                    return 0;
                } else if (order1 == -1) {
                    return 1;
                } else if (order2 == -1) {
                    return -1;
                }

                // Example: orders 2 and 5 give 2 - 5 = -3, so the event with order 2 comes first.
                return order1 - order2;
            }

            private int compareGiftsFirst(ServerEvent a, ServerEvent b) {
                boolean aIsGift = a instanceof GiftEvent;
                boolean bIsGift = b instanceof GiftEvent;

                if (aIsGift && bIsGift) {
                    return compareGiftReadiness((GiftEvent) a, (GiftEvent) b);
                } else if (aIsGift) {
                    return -1;
                } else if (bIsGift) {
                    return 1;
                } else {
                    return 0;
                }

            }

            public int compareEvents(ServerEvent a, ServerEvent b) {
                int result = 0;

                result = compareGiftsFirst(a, b);

                if (result == 0) {
                    result = compareOrder(a, b);
                }

                if (result == 0) {
                    result = compareSortKeys(a, b);
                }

                //  Events of type 2 are ordered by their best button link, https links first.
                if (    result == 0
                        && a.getCategory() == 2
                        && b.getCategory() == 2) {
                    String url1 = extractBestUrl(a);
                    String url2 = extractBestUrl(b);

                    // Events with no usable link sort before those with one: a null url1 against a
                    // non-null url2 gives -1.
                    if (url1 == null || url2 == null) {
                        result = url1 != null ? 1 : url2 == null ? 0 : -1;
                    } else if (url1.startsWith("https://") || url2.startsWith("https://")) {
                        if (url1.startsWith("https://") && url2.startsWith("https://")) {
                            result = url1.compareTo(url2);
                        } else if (!url1.startsWith("https://")) {
                            result = 1;
                        } else {
                            result = -1;
                        }
                    }
                    else {
                        result = url1.compareTo(url2);
                    }
                }

                if (result == 0) {
                    // Reached for any two events still tied, including category-2 pairs whose
                    // links are equal.
                    result = CompareUtils.compareInts(a.getCategory(), b.getCategory());
                }

                if (result == 0) {
                    BkServerTrackableEventClientInfo infoA = a.getClientInfo();
                    BkServerTrackableEventClientInfo infoB = b.getClientInfo();

                    if (infoA != null && infoB != null) {
                        // Title keys are compared only when both events carry client info;
                        // otherwise the tie falls through to the id.
                        result = CompareUtils.compareNullableStrings(infoA.titleLocKey, infoB.titleLocKey);
                    }
                }

                if (result == 0) {
                    result = CompareUtils.compare(a.getId(), b.getId());
                }

                return result;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareEvents((ServerEvent) o1, (ServerEvent) o2);
            }
        });
    }

    /**
     * Gift events are never recorded as started; they reach the batch only as acknowledged entries
     * through acceptGift or acceptGifts.
     */
    private void trackPending(ServerEvent event) {
        if (batch == null) {
            batch = new EventBatch();
        }
        // A dialog without an event (the castle's gauges, ProductDialog) has nothing to track before its purchase.
        if (event != null && !(event instanceof GiftEvent)) {
            batch.addStarted(event);
        }
    }

    public void addListener(DialogListener dialogListener) {
        listeners.add(dialogListener);
    }

    public void removeListener(DialogListener dialogListener) {
        listeners.remove(dialogListener);
    }

    /**
     * Opens a dialog for a list item whatever the suspended state, with immediate purchases and no
     * callbacks.
     */
    public void showDialogRequest(BkBaseActivity context, EventItem item) {
        showDialog(context, item.getState(), item.getTrackableEvent(), item.isCompleted(), false, false, null, null, null);
    }

    /**
     * Does nothing while suspended; the purchase path used is purchase-first.
     */
    public void showEvent(BkBaseActivity context, EventTarget target, ServerEvent event, boolean isCompleted, boolean navigateOnAction, ResultCallback createDialogCallback, Action actionCallback) {
        if (!suspended.get()) {
            showDialog(context, target, event, isCompleted, false, navigateOnAction, null, createDialogCallback, actionCallback);
        }
    }

    /**
     * With trackBeforeAction, the event is recorded and the batch sent before the store flow
     * starts. Otherwise the purchase runs first: success sends a request with no data and opens
     * the shop, failure records the event as started and closes the dialog.
     */
    public void startProductPurchase(final BkBaseActivity context, final Product sales, final BkDialog2 dialog,
                                     final DialogAction dialogAction, boolean trackBeforeAction) {
        showEventsOffer(context, sales);
        if (trackBeforeAction) {
            trackPending(dialogAction.getEvent());
            sendPendingRequest(context, () -> purchaseAndDismiss(dialog, context, sales));
        } else {
            purchaseProduct(
                context,
                sales,
                () -> confirmThenDismiss(dialog, context, sales),
                result -> dismissOnError(dialog, dialogAction, (Throwable) result)
            );
        }
    }

    /**
     * Every event from getReadyEvents is cast to GiftEvent, so a non-gift tracking event there
     * throws ClassCastException; only completed gifts are returned.
     */
    public List<GiftEvent> getReadyGifts(Player2 player) {
        List<GiftEvent> result = new ArrayList<>();
        List<ServerEvent> readyEvents = getReadyEvents(player);
        if (readyEvents != null) {
            for (ServerEvent item : readyEvents) {
                GiftEvent event = (GiftEvent) item;
                if (event.isCompleted()) result.add(event);
            }
        }
        return result;
    }

    /**
     * A GameActivity navigates in place and runs its pending navigation. Any other activity
     * returns the intent as its result and finishes. When no intent can be built, an alert reports
     * that navigation is unavailable.
     */
    public void navigate(BkBaseActivity context, DialogAction dialogAction) {
        Intent intent = createNavigationIntent(context, dialogAction.getScreen(), dialogAction.getLink());

        if (intent != null) {
            if (context instanceof GameActivity) {
                GameActivity gameActivity = (GameActivity)context;
                gameActivity.navigateOrRun(intent);
                gameActivity.runPendingNavigation();
            } else {
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            }
        } else {
            new AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.navigation_unavailable_title)
                    .setMessageResId(StringIds.navigation_unavailable_message)
                    .setCancelable(true)
                    .setPositiveButtonResId(StringIds.ok)
                    .setCanceledOnTouchOutside(true)
                    .create(context).show();
        }
    }

    /**
     * While suspended, dialogShowing stays as it is, so a true value keeps blocking showNextEvent.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!suspended.get()) {
            this.dialogShowing = false;
        }
    }

    /**
     * The filtered list is sorted and then consumed in place; when neither filter removes
     * anything, it is the list getPendingEvents returned.
     */
    public void showEvents(BkBaseActivity context, Player2 player) {
        List<ServerEvent> events = getFilteredEvents(player);
        if (!ArrayUtils.isEmpty(events)) {
            sortEvents(events);
            showNextEvent(context, events);
        }
    }

    /**
     * Tracking events not already in the pending batch and not reported as handled.
     */
    public List<ServerEvent> getReadyEvents(Player2 player) {
        //  Events of type 3 are left out.
        return excludeHandled(
            excludeBatch(
                excludeType(player.getTrackingEvents(), 3),
                batch),
            handledEventIds
        );
    }

    /**
     * Pending events with the same batch and handled filters as getReadyEvents but without the
     * category filter.
     */
    private List<ServerEvent> getFilteredEvents(Player2 player) {
        return excludeHandled(
            excludeBatch(
                player.getPendingEvents(),
                batch),
            handledEventIds
        );
    }

    /**
     * A gift without an id is skipped entirely, and generalCallback never runs. The tutorial state
     * is read before the request is sent, and the callback runs once the request step finishes.
     */
    public void acceptGift(final BkBaseActivity context, final GiftEvent event, final Action generalCallback) {
        if (batch == null) {
            batch = new EventBatch();
        }
        if (hasGiftData(event)) {
            batch.addAcknowledged(event);

            GameSession controller = context.getGameApplication();

            // A null session gives false, so handleTutorialResult never touches the null
            // controller.
            boolean enableTutorial = controller != null && !controller.getTutorial().isFinished();

            sendPendingRequest(context, () -> handleTutorialResult(enableTutorial, controller, context, generalCallback));
        }
    }

    /**
     * Gifts without an id are left out, but the batch is still sent and the callback always runs;
     * when nothing is pending it runs at once.
     */
    public void acceptGifts(final BkBaseActivity context, List<GiftEvent> events, final Action generalCallback) {
        if (batch == null) {
            batch = new EventBatch();
        }

        for (GiftEvent event : events) {
            if (hasGiftData(event)) {
                batch.addAcknowledged(event);
            }
        }

        sendPendingRequest(context, () -> finishAndPost(generalCallback));
    }

    /**
     * The failed-action dialog is built and shown through runOnUiThread, on the activity's UI
     * thread.
     */
    private void showNotificationsOnUi(final BkBaseActivity context, final Collection<String> handledEventIds,
                                       final EventBatch eventBatch) {
        context.runOnUiThread(() -> showTrackableNotifications(handledEventIds, eventBatch, context));
    }

    /**
     * A gift counts as sendable only when its id is non-null.
     */
    private boolean hasGiftData(GiftEvent event) {
        return event.getId() != null;
    }

    /**
     * The throwable is not read; the action runs for failures as well as offline cases.
     */
    private static void invokeCallback(Action action, Throwable th) {
        if (action != null) {
            action.call();
        }
    }

    private static void dismissDialog(BkDialog2 dialog) {
        dialog.runAfter(dialog::dismiss);
    }

    /**
     * The error is not read; it schedules the same dismiss as the success path.
     */
    private static void dismissOnFailure(final BkDialog2 dialog, final Throwable error) {
        dialog.runAfter(dialog::dismiss);
    }

    private static void startIntent(BkBaseActivity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Dismiss callback for queued dialogs that moves on to the next event.
     */
    private void showNextAfterDismiss(BkBaseActivity context, List<ServerEvent> events, DialogInterface ignored) {
        showNextEvent(context, events);
    }

    /**
     * Empty default methods, so subclasses override only the callbacks they need.
     */
    public static abstract class DialogListener {
        public void onAction(DialogAction action) {
        }

        public void onDismissed() {
        }
    }

    /**
     * A cancel clears the showing flag the same way a dismiss does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        onDismiss(dialog);
    }

    /**
     * Also raised when a modal dialog appears, keeping the flag set while it is visible.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        this.dialogShowing = true;
    }
}
