/*
 * Drives the castle's habitat screen and serves as the view that the presenter from
 * createPresenter fills. It hosts a HabitatCanvasView that draws the buildings, with overlay
 * buttons for tasks, units, events, gifts, hero, vault and offers on top. The view is built in
 * onCreateView only when the session is connected, which sets contentShown. After that,
 * startUpdates and stopUpdates resume and pause the canvas, and on API 33 they also rebuild and
 * release it. Render requests made while no canvas exists wait in pendingRenders. A progress
 * dialog stays up from view creation until the canvas finishes a render.
 */
package app.habitat;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.support.GameSession;
import com.dorrefen.bk.R;
import app.support.ResourceKeys;
import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.callback2.ResultCallback;
import data.ResourceList;
import app.events3.GiftEvent;
import app.events3.TrackableEventManager;
import messages.CloseEvent;
import events.DataUpdatedEvent;
import events.HabitatChangedEvent;
import events.AtmosphereChangedEvent;
import events.SettingsChangedEvent;
import events.ShowShopEvent;
import events.StopSoundEvent;
import messages.ViewCreatedEvent;
import app.offers.TrackableOffer;
import rxutil.DisposableUtils;
import app.translation.ResourceProvider;
import game.text.StringUtils;
import storage.HabitatResourceAdapter;
import app.resources4.EventTarget;
import tutorial.TutorialTag;
import app.ui.util.ViewUtils;
import io.reactivex.disposables.CompositeDisposable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.BuildingKeyList;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.ui.game.castle.CastleFragment2;
import com.dorrefen.bk.ui.game.castle.BuildingListFragment;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.game.castle.units.InGameNotificationHelper;
import com.dorrefen.bk.ui.game.castle.units.UnitsFragment;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.ToolbarListener;
import com.dorrefen.bk.ui.main.SwipeGestureHandler;
import com.dorrefen.bk.ui.main.GameScreenCallbacks;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.ui.view.canvas.BuildingViewArea;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dorrefen.bk.view.BkImageView;
import com.dorrefen.bk.view.BkSpecialPackageView;
import com.dorrefen.bk.view.BkTimerTextView;
import com.dorrefen.bk.view.dialog.ProductDialog;
import com.dorrefen.bk.view.dialog.BkDialog2;
import com.dorrefen.bk.view.dialog.ProgressDialog;
import com.dorrefen.bk.view.dialog.DialogView;
import app.support.StringIds;
import com.dorrefen.bk.view.ImageLoader;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HabitatFragment extends CastleFragment2<HabitatDetailView, HabitatHeroesView> implements HabitatHeroesView, ResourceList, SwipeGestureHandler.SwipeListener {
    /**
     * Render requests made while habitatView is null. Each entry is replayed once when a canvas is
     * created, then the list is cleared. onDestroyView also clears it, so requests never outlive
     * the view.
     */
    private final List<Action> pendingRenders = new LinkedList<>();
    /**
     * Package views currently in packageContainer. They are kept so showOrders can remove them
     * before rebuilding and stopUpdates can stop their animations.
     */
    private final List<BkSpecialPackageView> packageViews = new ArrayList<>();
    private final ResourceManager resourceManager = ResourceManager.getInstance();
    /** True from the end of a connected onCreateView (canvas and overlays set up) until onDestroyView. */
    private boolean contentShown;
    /** Shown while the habitat canvas renders; null when no dialog is up. */
    @Nullable
    private DialogView loadingDialog;
    // On API 33 the canvas is created when content is shown and released when it is paused.
    public final boolean isLegacyDevice = Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU;
    /**
     * Frame holding the task button and its badge. It is null before a connected onCreateView and
     * after onDestroyView, and updateTaskBadge does nothing then.
     */
    @Nullable
    private ViewGroup taskContainer;
    private FrameLayout notificationContainer;
    private ImageButton notificationButton;
    private BkImageView notificationImage;
    /**
     * Holds the in-game notification subscription. onStart makes a new CompositeDisposable and
     * onStop disposes it, since a disposed composite would dispose anything added to it later.
     */
    private CompositeDisposable notificationHelper;
    @Nullable
    private LinearLayout packageContainer;
    private ToolbarListener mainFragment;
    /**
     * Built in onCreateView only when both an activity and a billing manager exist. It is handed
     * to the presenter in onLoadData and released in onDestroyView.
     */
    private com.dorrefen.bk.pay.PaymentController paymentHelper;
    private HabitatCanvasView habitatView;
    /**
     * Delivers the delayed resume message posted by startUpdates. It is created only in a
     * connected onCreateView and nulled in onDestroyView after its messages are dropped.
     */
    private Handler uiHandler;
    /**
     * Passed to showEvent calls. Its context is reset to the current habitat's resources when the
     * view is created and on each HabitatChangedEvent.
     */
    final EventTarget eventBus = new EventTarget();

    @Nullable
    private BkImageView heroImage;
    private ImageView iconImage;
    @Nullable
    private ImageView iconImage2;
    @Nullable
    private BkImageView heroAnimImage;
    private View heroAnimView;

    @Nullable
    private FrameLayout heroContainer;
    @Nullable
    private BkTimerTextView heroTimer;

    private View giftView;
    @Nullable
    private ImageButton giftButtonSecondary;
    @Nullable
    private BkTimerTextView giftTimer;
    @Nullable
    private View giftContainer;
    @Nullable
    private ImageButton giftClaimButton;

    /**
     * Handles a tap on the canvas. The building list is the one captured when
     * bindSelectionListener last ran, and the tap is dropped if that list or the presenter is
     * null.
     */
    private void onBuildingSelected(BuildingKeyList buildingIndex, String tag) {
        HabitatDetailView habitat = presenter;

        if (habitat != null) {
            if (buildingIndex != null) {
                habitat.showBuilding(tag, buildingIndex);
            }
        }
    }

    /**
     * Counts the events the player can act on now and shows that count on the task badge. With a
     * disconnected session or no event manager the count stays 0 and the badge is hidden. For
     * example, 3 ready events show habitat_task_button_tml formatted with 3.
     */
    private void updateTaskBadge() {
        if (taskContainer != null) {

            int taskCount = 0;
            if (FragmentUtils.isSessionConnected(session) && session.getEventManager() != null) {
                taskCount = session.getEventManager().getReadyEvents(session.session.getPlayer()).size();
            }

            TextView taskBadge = ViewUtils.findChildView(taskContainer, R.id.task_menu_with_badge_badge);
            if (taskCount > 0) {
                taskBadge.setText(session.getString(R.string.habitat_task_button_tml, taskCount));
                taskBadge.setVisibility(View.VISIBLE);
            } else {
                taskBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Arms the canvas so that, once its render finishes, the tagged building is centered and its
     * square bounds go to cb. Without a canvas the request is simply dropped here; queueRender is
     * what keeps it for later.
     */
    private void runWhenRendered(String tag, ResultCallback cb) {
        if (habitatView != null) {
            habitatView.setOnRenderFinishedListener(() -> showBuildingAreaAt(tag, cb));
        }
    }

    /**
     * Closes the parent's overlays before the building list opens. The parent is cast to
     * FragmentRequest, so this screen must sit inside one.
     */
    private void openEvents() {
        if (getParentFragment() != null) {
            ((FragmentRequest) getParentFragment()).closeOverlays();
        }
        BuildingListFragment fragment = new BuildingListFragment();
        forwardToParent(fragment);
    }

    /**
     * Reads the building list once, at bind time, and captures it in the listener. That is why the
     * listener is bound again after each canvas creation and each habitat or data change, so taps
     * use the current list. With a disconnected session the list is null and taps are ignored.
     */
    private void bindSelectionListener() {
        if (habitatView != null) {
            BuildingKeyList selectionType = FragmentUtils.isSessionConnected(session) ? session.session.getHabitatList().getBuildings() : null;
            habitatView.setOnBuildingSelectionListener(tag -> onBuildingSelected(selectionType, tag));
        }
    }

    /**
     * Given to showEvent in showGift as its completion step. It reloads the activity gift data for
     * the current habitat id once the gift event is done.
     */
    private void refreshCastle() {
        HabitatDetailView habitat = presenter;
        if (habitat != null) {
            if (FragmentUtils.isSessionConnected(session)) {
                habitat.fetchGiftData(session.session.getHabitatList().getId2());
            }
        }
    }

    /**
     * The offer's rank decides the action. Rank 0 shows the offer's own event through the event
     * manager, passing whether that event completed and succeeded. Rank 1 forwards the tap to
     * quickLinkClickListener with the package view as source. Any other rank does nothing.
     */
    private void onPackageClicked(TrackableOffer offer, BkSpecialPackageView packageView, View v) {

        switch (offer.getRank()) {
            case 0:
                BkBaseActivity context = getMainController();

                GameSession session = this.session;
                if (session != null) {
                    TrackableEventManager manager = session.getEventManager();
                    if (manager != null) {
                        if (context != null) {
                            manager.showEvent(context, eventBus, offer.getEvent(), offer.getEvent().isCompleted() && offer.getEvent().isSuccess(), true, null, null);
                        }
                    }
                }
                break;
            case 1:
                if (quickLinkClickListener != null) {
                    quickLinkClickListener.onClick(packageView);
                }
                break;
        }

    }

    /**
     * Dismisses the loading dialog before handing the rect on, so the building is not covered when
     * the caller uses it.
     */
    private void finishRectCallback(ResultCallback cb, Rect screenRect) {
        hideLoading();
        cb.onResult(screenRect);
    }

    /**
     * Centers the canvas on the tagged building, then turns its rect into a square. The square's
     * side equals the shorter side, and it is centered along the longer one. Nothing happens if
     * the tag has no area or the area has no rect.
     */
    private void showBuildingAreaAt(String tag, ResultCallback cb) {
        if (habitatView != null) {
            BuildingViewArea area = habitatView.findArea(tag);
            if (area != null) {
                habitatView.centerOnArea(area);
                Rect screenRect = habitatView.getAreaRect(area);
                if (screenRect != null) {
                    int[] loc = new int[2];
                    habitatView.getLocationOnScreen(loc);
                    Rect windowRect = new Rect();
                    habitatView.getWindowVisibleDisplayFrame(windowRect);
                    // Moves the rect by the canvas position on screen, taking the top of the
                    // visible display frame off the y offset. The result is relative to the
                    // visible window frame.
                    screenRect.offset(loc[0], loc[1] - windowRect.top);
                    // Example: a rect 100 wide and 160 tall with top 40 gives dim 100 and top 40 -
                    // (100 - 160) / 2 = 70. The square spans 70 to 170, centered in 40 to 200. The
                    // else branch does the same across the width, and equal sides leave the rect
                    // unchanged.
                    if (screenRect.width() < screenRect.height()) {
                        int dim = screenRect.width();
                        int top = screenRect.top - (screenRect.width() - screenRect.height()) / 2;
                        int left = screenRect.left;
                        screenRect.set(left, top, left + dim, top + dim);
                    } else {
                        int dim = screenRect.height();
                        int top = screenRect.top;
                        int left = screenRect.left - (screenRect.height() - screenRect.width()) / 2;
                        screenRect.set(left, top, left + dim, top + dim);
                    }

                    // The result is delivered through runOnUiThread, so the dialog and cb are
                    // handled on the UI thread. With no activity, cb is never called and
                    // hideLoading is skipped.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> finishRectCallback(cb, screenRect));
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_habitat;
    }

    /**
     * The castle view type of this screen: 0, the habitat view that CastleFragment.createFragment
     * makes for type 0.
     */
    @Override
    public int getTitleResId4() {
        return 0;
    }

    @Override
    protected int getTitleResId() {
        return R.string.habitat_title;
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    @Override
    public String getLogTag() {
        return "HabitatFragment";
    }

    @Override
    public boolean canSwipe() {
        return false;
    }

    /**
     * Passed with the habitat's display name to onTitleChanged in startUpdates and
     * setResourceAmount.
     */
    @Override
    public int getHabitatType() {
        return 1;
    }

    @Override
    protected HabitatDetailView createPresenter() {
        return new HabitatDetailPresenter();
    }

    /**
     * The fragment itself is the view the presenter calls back.
     */
    @Override
    protected HabitatHeroesView createView() {
        return this;
    }

    /**
     * A null building is ignored; otherwise its detail screen opens in the parent's stack.
     */
    @Override
    public void showBuildingDetail(Building building) {
        if (building != null) {
            BuildingDetailFragment newFragment = BuildingDetailFragment.newInstanceFor(building, false);
            forwardToParent(newFragment);
        }
    }

    /**
     * Maps priority i to a base icon and an overlay drawable. Cases 1 to 6 set both. Any other
     * value uses arm_default and leaves overlay at 0, which clears the second image.
     */
    @Override
    public void showEventPriority(int i, boolean shouldAnimate) {
        int iconId, overlay = 0;
        switch (i) {
            case 1:
                iconId = R.drawable.arm_1_half_full;
                overlay = R.drawable.arm_filling;
                break;

            case 2:
                iconId = R.drawable.arm_2_full;
                overlay = R.drawable.arm_attention;
                break;


            case 3:
                iconId = R.drawable.arm_0_empty;
                overlay = R.drawable.arm_flow;
                break;

            case 4:
                iconId = R.drawable.arm_standard;
                overlay = R.drawable.arm_overlay;
                break;

            case 5:
                // Takes the second id from the arm_icons list. It falls back to arm_standard when
                // the list has fewer than two ids or holds -1 in that slot.
                int[] resources = ResourceManager.getInstance().getResourceIds(ResourceKeys.arm_icons);
                iconId = (resources.length > 1 && resources[1] != -1) ? resources[1] : R.drawable.arm_standard;
                overlay = R.drawable.arm_overlay;
                break;

            case 6:
                iconId = R.drawable.mail_0_empty;
                overlay = R.drawable.arm_overlay;
                break;

            default:
                iconId = R.drawable.arm_default;
                break;
        }

        if (iconImage != null) {
            ImageLoader.loadImageSafely(session, iconImage, iconId);
        }

        if (iconImage2 != null) {
            // The running animation is cleared on every call. It restarts only when shouldAnimate
            // is true and an overlay exists.
            iconImage2.clearAnimation();

            if (overlay > 0) {
                ImageLoader.loadImageSafely(session, iconImage2, overlay);
                if (shouldAnimate) {
                    Animation animation = AnimationUtils.loadAnimation(session, R.anim.anim_battle_refresh);
                    iconImage2.startAnimation(animation);
                }
            } else {
                iconImage2.setImageDrawable(null);
            }
        }
    }

    /**
     * Runs cb after the next finished render. If no canvas exists, such as on API 33 while the
     * screen is paused, cb runs at once.
     */
    @Override
    public void setRenderCallback(Action cb) {
        if (habitatView != null) {
            habitatView.setOnRenderFinishedListener(cb);
        } else {
            cb.call();
        }
    }

    /**
     * If the canvas does not exist yet, the request is queued and replayed when habitatView is
     * created, in onCreateView or, on API 33, in startUpdates.
     */
    public void queueRender(String tag, ResultCallback cb) {
        if (habitatView != null) {
            runWhenRendered(tag, cb);
        } else {
            // The queued action calls deferRender, which arms the new canvas through
            // runWhenRendered.
            pendingRenders.add(() -> deferRender(tag, cb));
        }
    }

    /**
     * Rebuilds the offer row from scratch: old views leave the container, then one view is made
     * per offer. While the session is null, offers are skipped and are neither shown nor kept in
     * packageViews. The show flag sets whether each view animates.
     */
    @Override
    public void showOrders(@NonNull ResourceProvider resourceProvider, @NonNull List<TrackableOffer> trackableOffers, boolean show) {


        for (BkSpecialPackageView view : packageViews) {
            if (packageContainer != null) {
                packageContainer.removeView(view);
            }
        }
        packageViews.clear();
        for (final TrackableOffer offer : trackableOffers) {
            BkSpecialPackageView packageView = new BkSpecialPackageView(getContext(), null);

            GameSession session = this.session;
            if (session != null) {
                packageView.setSpecialPackage(offer);
                // Kinds 2 and 3 share the daily reward icon. Other kinds use the event's client
                // image key in snake case, and keep the view's default icon when the event has no
                // client info.
                if (offer.getKind() == 2 || offer.getKind() == 3) {
                    packageView.setIcon(ResourceManager.getInstance().getDrawableId("event_daily_reward"));
                } else if (offer.getEvent().getClientInfo() != null) {
                    packageView.setIcon(ResourceManager.getInstance().getDrawableId(StringUtils.toSnakeCase(offer.getEvent().getClientInfo().imageKey)));
                }
                packageView.setVisibility(View.VISIBLE);
                packageView.setAnimationEnabled(show);
                packageView.setOnClickListener(v -> onPackageClicked(offer, packageView, v));
                if (packageContainer != null) {
                    packageContainer.addView(packageView);
                }
                packageViews.add(packageView);
            }
        }
    }

    /**
     * Swipes go to the navigator of the hosting GameActivity. Under any other activity, or with no
     * navigator, they are ignored.
     */
    @Override
    public void onSwipeNext() {
        FragmentActivity activity = getActivity();
        if (activity instanceof GameActivity) {
            GameScreenCallbacks nav = ((GameActivity) activity).getNavigator();
            if (nav != null) {
                nav.onSwipeNext();
            }
        }
    }

    /**
     * Called when the screen goes out of view. The dialog is hidden even when content was never
     * shown, because showLoading runs at the top of onCreateView before the session check.
     */
    @Override
    public void stopUpdates() {
        hideLoading();

        if (!contentShown) {
            return;
        }

        if (uiHandler != null) {
            // Stops the pending delayed render start posted by startUpdates, so a canvas that is
            // being paused or released does not start rendering again.
            uiHandler.removeMessages(1);
        }

        if (habitatView != null) {
            if (isLegacyDevice) {
                habitatView.setVisibility(View.GONE);
            }

            habitatView.pauseRendering();
            // On API 33 the canvas is released on every pause and rebuilt in startUpdates. Any
            // other code holding habitatView must treat it as absent until content is shown again.
            if (isLegacyDevice) {
                habitatView.stopRenderThread();
                habitatView.setOnBuildingSelectionListener(null);
                if (contentView != null) {
                    contentView.removeView(habitatView);
                }
                habitatView.releaseRendering();
                habitatView = null;
            } else {
                // Off API 33, the calling thread waits 100 ms after the pause. An interrupt during
                // the wait is only logged.
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    timber.log.Timber.tag("HabitatFragment").w(e, "HabitatFragment - Surface sleep exception");
                }
            }
        }

        // Stops the offer animations and both hero animations, then asks for the atmosphere sound
        // to stop. The hero animation image must hold an AnimationDrawable for the cast to pass.
        for (BkSpecialPackageView v : packageViews) {
            v.stopAnimation();
        }
        if (heroAnimImage != null) {
            AnimationDrawable animationDrawable = ((AnimationDrawable) heroAnimImage.getDrawable());
            animationDrawable.stop();
        }
        if (heroAnimView != null) {
            heroAnimView.clearAnimation();
        }
        // The matching AtmosphereChangedEvent for the habitat is posted at the end of
        // startUpdates.
        EventBus.getDefault().post(new StopSoundEvent(ISoundManager.SoundManagerType.ATMOSPHERE));


    }

    /**
     * Returns at once unless the session is connected and onCreateView has finished. Calls made
     * before the view exists or after onDestroyView therefore do nothing.
     */
    @Override
    public void startUpdates() {
        if (!FragmentUtils.isSessionConnected(session) || !contentShown) {
            return;
        }
        // This branch rebuilds the canvas released in stopUpdates. Renders queued while
        // habitatView was null are replayed here, then the queue is cleared so each one runs only
        // once.
        if (isLegacyDevice && FragmentUtils.isSessionConnected(session)) {
            habitatView = new HabitatCanvasView(session, this);
            habitatView.setVisibility(View.VISIBLE);
            for (Action r : pendingRenders) {
                r.call();
            }
            pendingRenders.clear();

            bindSelectionListener();

            if (contentView != null) {
                // Index 0 puts the canvas behind every overlay already inflated in contentView, so
                // the buttons and badges stay on top.
                contentView.addView(habitatView, 0);
            }
            habitatView.setOnRenderFinishedListener(this::hideLoading);
        }
        // Rendering resumes (after stopUpdates paused it) 300 ms after content is shown, through
        // message 1 handled in handleMessage. stopUpdates and onDestroyView remove this message.
        if (habitatView != null && uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(1, 300);
            habitatView.setOnRenderFinishedListener(this::hideLoading);
        }

        // Asks the presenter to push fresh state into this view, in this order: animation
        // preference, habitat list, hero, vault and device date.
        HabitatDetailView habitat = presenter;
        if (habitat != null) {
            habitat.readAnimationPreference();
            habitat.showHabitatList();
            habitat.refreshHeroState();
            habitat.updateVault();
            habitat.showDeviceDate();
        }

        if (FragmentUtils.isSessionConnected(session)) {
            getGameActivity2().onTitleChanged(getHabitatType(), session.session.getHabitatList().getDisplayName());
        }

        updateTaskBadge();
        // The notification subscription is replaced rather than added to, so repeated starts keep
        // at most one. This needs onStart to have created notificationHelper; otherwise the step
        // is skipped.
        boolean isExtendedFeaturesEnabled = FragmentUtils.isSessionConnected(session) && (GameSession2.getInstance().getDefaultValues().featureEventNotification ||
                (GameSession2.getInstance().getDefaultValues().featureInGameNotifications));
        if (isExtendedFeaturesEnabled && notificationHelper != null) {
            DisposableUtils.clear(notificationHelper);
            if (contentView != null) {
                notificationHelper.add(InGameNotificationHelper.displayNotificationDisposable(getContext(), getSchedulerProvider(), contentView, createNotificationListener()));
            }
        }
        // Switches the atmosphere sound to the habitat; stopUpdates posts the matching stop.
        EventBus.getDefault().post(new AtmosphereChangedEvent(ISoundManager.AtmosphereSoundType.HABITAT));
    }

    /**
     * Shows the activity gift. The whole block is hidden when the feature is off, when the player
     * has fewer points than the limit, or when a non-null session is disconnected. With no player
     * the points count as -1.
     */
    @Override
    public void showDate(BkDeviceDate endDate, boolean animate) {

        Player player = session != null ? session.session.getPlayer() : null;
        int playerPoints = player != null ? player.getPoints() : -1;
        GameSession session = this.session;
        boolean isValid = !(session != null && !FragmentUtils.isSessionConnected(session));
        DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        if (!defaultValues.featureActivityGift ||
                playerPoints < defaultValues.activityGiftMinimumPointLimit ||
                !isValid) {
            if (giftContainer != null) {
                giftContainer.setVisibility(View.GONE);
            }
            return;
        }

        if (giftContainer != null) {
            giftContainer.setVisibility(View.VISIBLE);
        }

        // The gift is claimable once its end date is in the past. Then the claim controls are
        // enabled and the timer is hidden. Before that, the controls are disabled and the timer
        // counts down to endDate, hiding itself when it ends.
        boolean active = endDate.before(BkDeviceDate.now());

        if (giftView != null) {
            giftView.setVisibility(active ? View.VISIBLE : View.GONE);
        }

        if (giftButtonSecondary != null) {
            giftButtonSecondary.setEnabled(active);
        }
        if (giftClaimButton != null) {
            giftClaimButton.setEnabled(active);
        }

        // If the gift is claimable and animate is set, the icon pulses and the secondary button
        // flashes. Otherwise animations are cleared and the timer is started. This includes a
        // claimable gift without animation, whose timer is then hidden below.
        if (active && animate) {
            Animation itemAnimation = AnimationUtils.loadAnimation(this.session, R.anim.anim_battle_refresh);
            giftView.startAnimation(itemAnimation);

            Animation sItemAnimation = AnimationUtils.loadAnimation(this.session, R.anim.anim_activity_gift_flash);
            giftButtonSecondary.startAnimation(sItemAnimation);
        } else {
            giftView.clearAnimation();
            giftButtonSecondary.clearAnimation();

            if (giftTimer != null) {
                giftTimer.start(endDate, this::hideGiftTimer);
            }
        }

        if (giftTimer != null) {
            giftTimer.setVisibility(active ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the product dialog with a quantity range from 0 to itemQuantity. Its secondary action
     * shows an info message. Action -2 starts a purchase of the product carried as the action
     * payload, but only when an activity and that product exist.
     */
    @Override
    public void showHeroGauges(@NonNull final TrackableEventManager eventManager, @NonNull List productPack, Product source, int itemQuantity) {

        FragmentActivity context = getActivity();
        GameSession session = this.session;

        if (context == null || session == null) {
            return;
        }

        ProductDialog dialog = new ProductDialog(context, session, source);
        dialog.setSecondaryAction(this::promptFreeGift);
        dialog.setProducts(productPack);
        dialog.setQuantityRange(0, itemQuantity);
        dialog.setDialogListener(new TrackableEventManager.DialogListener() {
            @Override
            public void onAction(BkDialog2.DialogAction dialogAction) {
                BkBaseActivity context = getMainController();
                Product selectedProduct = (Product) dialogAction.getPayload();
                if (dialogAction.getAction() == -2) {
                    if (eventManager != null && context != null && selectedProduct != null) {
                        eventManager.startProductPurchase(context, selectedProduct, dialog, dialogAction, true);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows or hides the vault notification. On show, any running pulse is cleared and restarts
     * only when shouldAnimate is true. On hide, the pulse is cleared only when the container
     * exists.
     */
    @Override
    public void setVaultState(boolean show, boolean shouldAnimate) {
        if (show) {
            if (notificationContainer != null) {
                notificationContainer.setVisibility(View.VISIBLE);
            }

            if (notificationImage != null) {
                notificationImage.clearAnimation();
                if (shouldAnimate) {
                    Animation animation = AnimationUtils.loadAnimation(session, R.anim.anim_battle_refresh);
                    notificationImage.startAnimation(animation);
                }
            }
        } else {
            if (notificationContainer != null) {
                notificationContainer.setVisibility(View.GONE);

                if (notificationImage != null) {
                    notificationImage.clearAnimation();
                }
            }
        }
    }

    /**
     * Entry replayed from pendingRenders. By then a canvas exists, so runWhenRendered arms it.
     */
    private void deferRender(String tag, ResultCallback cb) {
        runWhenRendered(tag, cb);
    }

    /**
     * Called by the gift countdown when it ends.
     */
    private void hideGiftTimer() {
        giftTimer.setVisibility(View.GONE);
    }

    /**
     * resId is not read. The call only refreshes the toolbar title with the habitat's display
     * name, and only after onCreateView has set mainFragment.
     */
    @Override
    public void setResourceAmount(int resId) {
        if (mainFragment != null && FragmentUtils.isSessionConnected(session)) {
            mainFragment.onTitleChanged(getHabitatType(), session.session.getHabitatList().getDisplayName());
        }
    }

    private void openUnitsPage() {
        final UnitsFragment fragment = new UnitsFragment();
        forwardToParent(fragment);
    }

    private void onBuildingListClick(View v) {
        openEvents();
    }

    private void onUnitsClick(View v) {
        openUnitsPage();
    }

    /**
     * Runs when the hero countdown ends, replacing the time with the hero's name.
     */
    private void refreshHeroTimerText(Hero hero) {
        heroTimer.setText(hero.getDisplayName(getContext()));
    }

    private void onHeroClick(Hero hero, View v) {
        getGameActivity2().openHeroDetail(hero);
    }

    private void onGiftClick(View v) {
        HabitatDetailView habitat = presenter;
        if (habitat != null) {
            habitat.loadActivityGift();
        }
    }

    private void onSecondaryClick(View v) {
        HabitatDetailView habitat = presenter;
        if (habitat != null) {
            habitat.showGauges();
        }
    }

    /**
     * Secondary action of the product dialog.
     */
    private void promptFreeGift() {
        showInfoMessage(1668);
    }

    private void onEventBuildingClick(View v) {
        getGameActivity2().openEventBuilding();
    }

    private void onEventShopClick(View v) {
        getGameActivity2().openEventShop();
    }

    @Override
    public void setBuildingHighlight(String tag) {
        if (habitatView != null) {
            habitatView.highlightBuilding(tag);
        }
    }

    /**
     * Resets the hero widget, then fills it. A state with no date or a past date shows the hero's
     * name. A future date starts a countdown that shows the name when it ends. The container is
     * shown only for a non-null heroState, and gets its click listener only from a non-null hero.
     */
    @Override
    public void showHeroState(@Nullable final Hero hero, HeroState heroState, boolean shouldAnimate) {

        if (heroAnimView != null
                && heroImage != null
                && heroAnimImage != null
                && heroTimer != null
                && heroContainer != null) {

            heroAnimImage.setVisibility(View.GONE);
            heroAnimView.setVisibility(View.GONE);

            // Stopped and hidden on every call, and started again only when shouldAnimate is true.
            AnimationDrawable heroAnimDrawable = (AnimationDrawable) heroAnimImage.getDrawable();

            heroAnimDrawable.stop();
            heroAnimView.clearAnimation();

            if (hero != null) {
                heroImage.setImageResource(hero.getResolvedValue());

                if (heroState != null && (heroState.getDate() == null || heroState.getDate().isInPast())) {
                    heroTimer.cancelTimer();
                    heroTimer.setText(hero.getDisplayName(getContext()));
                } else if (heroState != null) {
                    heroTimer.start(heroState.getDate(), () -> refreshHeroTimerText(hero));
                }
                heroContainer.setOnClickListener(v -> onHeroClick(hero, v));
            }

            if (shouldAnimate) {
                Animation itemAnimation = AnimationUtils.loadAnimation(session, R.anim.anim_favorite);
                heroAnimView.startAnimation(itemAnimation);
                heroAnimDrawable.start();
                heroAnimImage.setVisibility(View.VISIBLE);
                heroAnimView.setVisibility(View.VISIBLE);
            }
        }
        if (heroContainer != null) {
            heroContainer.setVisibility(heroState == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the loading dialog first. It stays up until the canvas finishes a render, stopUpdates
     * runs or onDestroyView runs. Everything after the payment setup needs a connected session.
     * Without one, no views are looked up, contentShown stays false and startUpdates does nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        showLoading();

        BkBaseActivity context = getMainController();

        BillingManager billingManager = null;
        GameSession gameSession = session;
        if (gameSession != null) {
            billingManager = gameSession.getBillingManager();
        }
        if (context != null && billingManager != null) {
            paymentHelper = new com.dorrefen.bk.pay.PaymentController(context, session, billingManager, context.getRequestHelper());
        }
        if (FragmentUtils.isSessionConnected(session)) {
            setMenuVisibility(true);
            if (context instanceof ToolbarListener) {
                mainFragment = (ToolbarListener) context;
            }

            // Off API 33, the canvas lives as long as the view. On API 33 it is created in
            // startUpdates instead.
            if (!isLegacyDevice) {
                habitatView = new HabitatCanvasView(session, this);
                habitatView.setContentDescription(resourceManager.getStringFromContext(session, R.string.game_castle_title));
                for (Action action : pendingRenders) {
                    action.call();
                }
                pendingRenders.clear();

                bindSelectionListener();

                if (contentView != null) {
                    contentView.addView(habitatView, 0);
                }
                habitatView.setOnRenderFinishedListener(this::hideLoading);
            }
            // Views used below without a null check, such as these buttons, must exist in
            // fragment_habitat.
            FloatingActionButton buildingsEventsButton = ViewUtils.findChildView(contentView, R.id.button_buildings_events);
            buildingsEventsButton.setTag(TutorialTag.of(ViewTag.FAB_BUILDING_LIST).tagName());
            ImageLoader.loadImageSafely(session, buildingsEventsButton, R.drawable.icon_castle_frame);
            buildingsEventsButton.setOnClickListener(this::onBuildingListClick);

            FloatingActionButton battleButton = ViewUtils.findChildView(contentView, R.id.button_battle);
            ImageLoader.loadImageSafely(session, battleButton, R.drawable.icon_battle);
            battleButton.setOnClickListener(this::onUnitsClick);

            View taskButton = ViewUtils.findChildView(contentView, R.id.button_tasks);
            iconImage = ViewUtils.findChildView(contentView, R.id.habitat_status_arm_icon);
            iconImage2 = ViewUtils.findChildView(contentView, R.id.habitat_status_arm_second);
            View eventBuildingButton = ViewUtils.findChildView(contentView, R.id.button_event_buildings);
            View eventShopButton = ViewUtils.findChildView(contentView, R.id.button_ev_shop);
            taskContainer = ViewUtils.findChildView(contentView, R.id.frame_buttons_tl);
            packageContainer = ViewUtils.findChildView(contentView, R.id.layout_packages);
            giftContainer = ViewUtils.findChildView(contentView, R.id.item_animation);
            giftView = ViewUtils.findChildView(contentView, R.id.layout_gifticon);
            giftButtonSecondary = ViewUtils.findChildView(contentView, R.id.activity_gift_button_secondary);
            giftClaimButton = ViewUtils.findChildView(contentView, R.id.activity_gift_claim_button);
            giftTimer = ViewUtils.findChildView(contentView, R.id.text_activity_gift_timer);
            heroContainer = ViewUtils.findChildView(contentView, R.id.hero_container);
            heroAnimView = ViewUtils.findChildView(contentView, R.id.hero_animation);
            heroImage = ViewUtils.findChildView(contentView, R.id.hero_image);
            heroAnimImage = ViewUtils.findChildView(contentView, R.id.hero_animation_image);
            heroTimer = ViewUtils.findChildView(contentView, R.id.hero_countdown);
            notificationContainer = ViewUtils.findChildView(contentView, R.id.notification_animation);
            notificationImage = ViewUtils.findChildView(contentView, R.id.notification_image);
            notificationButton = ViewUtils.findChildView(contentView, R.id.button_notifications);

            taskButton.setVisibility(View.VISIBLE);
            if (taskContainer != null) {
                taskContainer.setVisibility(View.VISIBLE);
                taskContainer.setTag(TutorialTag.of(ViewTag.FAB_TASKS_EVENTS).tagName());
            }

            // The event building and event shop buttons follow the feature flags in the default
            // values.
            DefaultValues values = GameSession2.getInstance().getDefaultValues();
            eventBuildingButton.setVisibility(values.featureEventBuilding ? View.VISIBLE : View.GONE);
            eventShopButton.setVisibility(values.featureEventShop ? View.VISIBLE : View.GONE);

            taskButton.setOnClickListener(primaryClickListener);
            eventBuildingButton.setOnClickListener(this::onEventBuildingClick);
            eventShopButton.setOnClickListener(this::onEventShopClick);
            // The gift icon and both gift buttons share one listener, which asks the presenter to
            // load the activity gift. The three vault views likewise share one listener that shows
            // the gauges.
            View.OnClickListener giftListener = this::onGiftClick;

            if (giftView != null) {
                giftView.setOnClickListener(giftListener);
            }

            if (giftButtonSecondary != null) {
                giftButtonSecondary.setOnClickListener(giftListener);
            }

            if (giftClaimButton != null) {
                giftClaimButton.setOnClickListener(giftListener);
            }

            View.OnClickListener secondaryListener = this::onSecondaryClick;
            if (notificationContainer != null) {
                notificationContainer.setOnClickListener(secondaryListener);
            }

            if (notificationImage != null) {
                notificationImage.setOnClickListener(secondaryListener);
            }

            if (notificationButton != null) {
                notificationButton.setOnClickListener(secondaryListener);
            }

            if (taskContainer != null) {
                taskContainer.setOnClickListener(quickLinkClickListener);
            }

            // Created here so the delayed resume from startUpdates has a handler to run on.
            uiHandler = new Handler(this::handleMessage);

            eventBus.setContext(new HabitatResourceAdapter(session.session.getHabitatList().getResources()));
            // Set last, once every view above is bound, since startUpdates, stopUpdates and
            // onStart check it before touching those views.
            contentShown = true;
        }
        return contentView;
    }

    /**
     * Undoes onCreateView. contentShown is cleared first so that later startUpdates or stopUpdates
     * calls return early. Every pending handler message is dropped so no resume reaches a released
     * canvas. Then the canvas is released and all view references are let go.
     */
    @Override
    public void onDestroyView() {
        hideLoading();
        contentShown = false;
        mainFragment = null;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (contentView != null) {
            contentView.removeView(habitatView);
        }
        if (habitatView != null) {
            habitatView.setOnBuildingSelectionListener(null);
            habitatView.releaseRendering();
            habitatView = null;
        }
        if (taskContainer != null) {
            taskContainer.removeAllViews();
            taskContainer = null;
        }

        if (packageContainer != null) {
            packageContainer.removeAllViews();
            packageContainer = null;
        }

        if (heroAnimView != null) {
            heroAnimView.clearAnimation();
        }

        if (notificationImage != null) {
            notificationImage.clearAnimation();
        }

        if (iconImage2 != null) {
            iconImage2.clearAnimation();
        }

        giftView = null;
        giftButtonSecondary = null;
        giftClaimButton = null;

        if (giftTimer != null) {
            giftTimer.cancelTimer();
            giftTimer = null;
        }

        giftContainer = null;

        if (heroContainer != null) {
            heroContainer.removeAllViews();
            heroContainer = null;
        }
        heroAnimView = null;
        heroImage = null;
        heroAnimImage = null;
        if (heroTimer != null) {
            heroTimer.cancelTimer();
        }
        heroTimer = null;

        notificationContainer = null;
        notificationImage = null;
        notificationButton = null;
        iconImage = null;
        iconImage2 = null;

        // Queued renders belong to this view and are dropped with it. The package views lose their
        // listeners, which capture offers and this fragment.
        pendingRenders.clear();
        for (BkSpecialPackageView view : packageViews) {
            view.setOnClickListener(null);
        }
        packageViews.clear();
        // Paired with the registration in onViewCreated, so events stop arriving with the view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (paymentHelper != null) {
            paymentHelper.release();
        }
        super.onDestroyView();
    }

    //region EventBus callbacks
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull HabitatChangedEvent event) {
        // On a habitat change, the canvas stages reload and the presenter and parent refresh. Taps
        // are rebound to the new building list, and eventBus is pointed at the new habitat's
        // resources.
        if (habitatView != null) {
            habitatView.reloadStages();
        }
        HabitatDetailView habitat = presenter;
        if (habitat != null) {
            habitat.refresh();
        }
        bindSelectionListener();

        if (getParentFragment() != null) {
            ((FragmentRequest) getParentFragment()).refresh();
        }

        if (session != null) {
            eventBus.setContext(new HabitatResourceAdapter(session.session.getHabitatList().getResources()));
        }

        // Sticky events stay stored and are handed to each new registration. Removing it keeps a
        // later onViewCreated from replaying this change.
        EventBus.getDefault().removeStickyEvent(event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull CloseEvent event) {
        // Closing a screen runs the presenter setup again through onLoadData.
        onLoadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent event) {

        // Like a habitat change, but this also updates the task badge, replaces the notification
        // subscription and sets the title from the event's name. Then the presenter is set up
        // again.
        if (habitatView != null) {
            habitatView.reloadStages();
        }
        bindSelectionListener();

        updateTaskBadge();

        boolean isExtendedFeaturesEnabled = (session != null && FragmentUtils.isSessionConnected(session)) && contentView != null && (GameSession2.getInstance().getDefaultValues().featureEventNotification ||
                (GameSession2.getInstance().getDefaultValues().featureInGameNotifications));

        if (isExtendedFeaturesEnabled && notificationHelper != null) {
            DisposableUtils.clear(notificationHelper);

            notificationHelper.add(InGameNotificationHelper.displayNotificationDisposable(getContext(), getSchedulerProvider(), contentView, createNotificationListener()));
        }

        getGameActivity2().onTitleChanged(getHabitatType(), event.name);

        onLoadData();

        HabitatDetailView habitat = presenter;

        if (habitat != null) {
            habitat.showDeviceDate();
            habitat.refreshHeroState();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull SettingsChangedEvent event) {
        // Removed before reloading, as with the habitat event, so the change is handled only once.
        EventBus.getDefault().removeStickyEvent(event);
        this.onLoadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull final ShowShopEvent event) {
        if (quickLinkClickListener != null) { // does it have an action attached?
            quickLinkClickListener.onClick(null);
        }
    }

    @Override
    protected void onLoadData() {
        // Hands the presenter every dependency it works from, then shows the device date.
        // paymentHelper is null here if no activity or billing manager existed when the view was
        // created.
        if (FragmentUtils.isSessionConnected(session)) {
            HabitatDetailView habitat = presenter;
            if (habitat != null) {
                habitat.setup(session.session, session.getEventManager(), paymentHelper, GameSession2.getInstance().getGameState(), GameSession2.getInstance().getDefaultValues(), ResourceManager.getInstance().getDefaultPreferences(), session.getTutorial());
                habitat.showDeviceDate();
            }
        }
    }
    //endregion

    @Override
    public void onSwipePrevious() {
        FragmentActivity activity = getActivity();
        if (activity instanceof GameActivity) {
            GameScreenCallbacks nav = ((GameActivity) activity).getNavigator();
            if (nav != null) {
                nav.onSwipePrevious();
            }
        }
    }

    /**
     * Any message resumes the canvas if one exists, and only message 1 is ever posted. Returning
     * false lets Handler also run its own handleMessage, which does nothing on a plain Handler.
     */
    private boolean handleMessage(Message msg) {
        if (habitatView != null) {
            habitatView.resumeRendering();
        }
        return false;
    }

    @Override
    public void showGift(GiftEvent event) {
        TrackableEventManager manager = session != null ? session.getEventManager() : null;

        BkBaseActivity activity = getMainController();

        if (manager != null && activity != null) {
            // refreshCastle runs as the completion step, so gift data reloads after the gift
            // event.
            manager.showEvent(activity, eventBus, event, true, true, null, this::refreshCastle);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The render thread stops whenever the fragment stops, on top of any pause done by
        // stopUpdates.
        if (habitatView != null) {
            habitatView.stopRenderThread();
        }
        DisposableUtils.dispose(notificationHelper);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows the dialog again when returning to the foreground, if content exists. hideLoading
        // clears it after the next finished render.
        if (contentShown) {
            showLoading();
        }

        // Disposes any leftover composite and makes a fresh one for startUpdates and
        // DataUpdatedEvent to fill.
        DisposableUtils.dispose(notificationHelper);
        notificationHelper = new CompositeDisposable();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        EventBus.getDefault().post(new ViewCreatedEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();

        // The free gift flag is used once: the args are cleared after the presenter loads the
        // gift, so later resumes do not open it again. Without a presenter, the flag stays for the
        // next resume.
        if (args != null && args.getBoolean("KEY_OPEN_FREE_GIFT")) {
            HabitatDetailView habitat = presenter;
            if (habitat != null) {
                habitat.loadActivityGift();
                args.clear();
            }
        }
    }

    /** Shows a progress dialog until the canvas has rendered (see hideLoading). */
    private void showLoading() {
        // The null check prevents a second dialog from stacking on repeated calls. No dialog is
        // made when the activity is missing or finishing.
        if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog = new ProgressDialog.Builder(getActivity()).setMessage(getString(StringIds.loading_message)).build();
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        // Can be called any number of times. The field is nulled even when the dialog is not
        // showing, so the next showLoading can make a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /** Further screens open in the parent castle fragment's stack. */
    @Override
    public void showFragment(Fragment fragment) {
        // The fragment must also be a FragmentRequest, or the cast fails.
        forwardToParent((FragmentRequest) fragment);
    }
}
