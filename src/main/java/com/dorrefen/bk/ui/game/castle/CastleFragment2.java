/*
 * Base class for the child screens that CastleFragment hosts. It inflates the subclass layout and
 * builds two click listeners that open modal screens through an activity-result launcher. On a
 * successful result it reads navigation flags from the returned Intent and routes to the map,
 * habitat or building screens through the parent fragment, or to stores and flows through
 * GameActivity. It is registered with the default EventBus from onResume to onStop, and it runs
 * the subclass update hooks between onResume and onPause. Notification bundles are turned into a
 * primary-button click or a URI or store navigation.
 */
package com.dorrefen.bk.ui.game.castle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import app.callback2.Action;
import app.callback2.ResultCallback;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import org.greenrobot.eventbus.EventBus;

import app.events.presenter.EventsFragment;

import app.view.lifecycle.ViewLifecycle;

import mvp.MvpView;

import app.ui.util.ViewUtils;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.StackChangeListener;
import com.dorrefen.bk.ui.main.FragmentStackAdapter;
import com.dorrefen.bk.ui.main.goldshop.GoldShopFragment;

/**
 * Subclasses supply the layout, the type number that CastleFragment switches on, and the start and
 * stop hooks.
 */
public abstract class CastleFragment2<P extends ViewLifecycle, V extends MvpView> extends FragmentUtils<P, V> {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null while no view exists.
     */
    protected View.OnClickListener primaryClickListener;
    protected View.OnClickListener quickLinkClickListener;
    protected ViewGroup contentView;
    protected boolean needsReload;

    public abstract int getLayoutResId();

    /**
     * For children of CastleFragment this must return 0 or 1. saveViewState writes it as
     * view_type, and createFragment rejects any other value.
     */
    public abstract int getTitleResId4();

    protected GameActivity getGameActivity2() {
        // requireActivity throws when detached, and the cast throws unless the host is a
        // GameActivity.
        return (GameActivity) requireActivity();
    }

    // RESULT LAUNCHER OBJECTS
    private ActivityResultLauncher activityLauncher = null;


    /////////////////////////////////////////////////////////////////////////
    // Lifecycle methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registered again on each view creation and unregistered in onDestroyView.
        activityLauncher = registerResultLauncher();
        primaryClickListener = this::openPrimaryModal;
        quickLinkClickListener = this::openGoldShopModal;
        // Inflated against the container without attaching to it. The same root is returned and
        // kept as contentView.
        contentView = (ViewGroup) ViewUtils.inflateView(getLayoutResId(), inflater, container, false);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.contentView = null;
        this.primaryClickListener = null;
        this.quickLinkClickListener = null;
        if(activityLauncher!=null){
            activityLauncher.unregister();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates run only between onResume and onPause.
        stopUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts until onStop, so a resume without an intervening stop is already
        // registered. EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        startUpdates();
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void showEmptyState() {
        if (getActivity() != null) {
            int selectedPosition = ((GameActivity) getActivity()).getSelectedTabPosition();
            // Reports only when the selected tab is the one mapped from this screen's
            // getLayoutId(), so a screen whose tab is not selected leaves the toolbar alone.
            if (selectedPosition == FragmentStackAdapter.getPositionForType(this.getLayoutId())) {
                ((StackChangeListener) getActivity()).onStackChanged(
                        collectActions(),
                        getTitleText(),
                        getOptionsMenuId()
                );
            }
        }
    }

    public abstract void stopUpdates();

    public abstract void startUpdates();

    //////////////////////////////////////////////////////////////////////
    // Modal specific

    private void openPrimaryModal(View v) {
        final BkBaseActivity activity = getMainController();
        if (activity != null) {
            // Opens the events screen modally.
            final ActivityResultLauncher launcher = this.activityLauncher;
            if (launcher != null) {
                // The result arrives in handleActivityResult.
                launcher.launch(ModalActivity.IntentBuilder.from(activity).build(EventsFragment.class));
            }
        }
    }

    private void openGoldShopModal(View v) {
        final BkBaseActivity activity = getMainController();
        if (activity != null) {
            // Opens the gold shop modally.
            final ActivityResultLauncher launcher = this.activityLauncher;
            if (launcher != null) {
                launcher.launch(ModalActivity.IntentBuilder.from(activity)
                        .withArguments(GoldShopFragment.createArguments("quick-link"))
                        .build(GoldShopFragment.class));
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Misc

    public void forwardToParent(FragmentRequest fragmentRequest) {
        // Does nothing without a parent. A parent that is not a FragmentRequest makes the cast
        // throw.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            ((FragmentRequest) parentFragment).forwardToParent(fragmentRequest);
        }
    }

    @Override
    public MenuConfig createMenuAction() {
        return null;
    }

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }
    //////////////////////////////////////////////////////////////////////
    // Result launcher

    private ActivityResultLauncher registerResultLauncher() {
        // Results from both modal openers are routed to handleActivityResult.
        return registerForActivityResult(new StartActivityForResult(), (v) -> handleActivityResult(v));
    }

    private void handleActivityResult(ActivityResult result) {
        Intent intent = result.getData();
        // Cancelled results and results without data are ignored.
        if (result.getResultCode() == Activity.RESULT_OK && intent != null) {
            // In this class runDeferred calls the action at once.
            runDeferred(() -> handleIntentNavigation(intent));
        }
    }

    private void handleIntentNavigation(Intent intent) {
        // Stays null unless the session is connected. Only the map branch and the final branch
        // read it, and both allow for null.
        PublicHabitat habitat = null;

        if (FragmentUtils.isSessionConnected(session)) {
            habitat = session.session.getHabitatList();
        }

        final String sub = intent.getStringExtra("ARG_LINK_TO_SUBSCRIBE_NEWSLETTER");
        // Flags are checked in a fixed order and only the first true one acts. With none set, the
        // habitat and building ids in the Intent are used.
        if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_MAP", false)) {
            // Map state 0, centred on the current habitat when it is known; otherwise the
            // builder's defaults apply.
            CastleMapArgsBuilder argsBuilder = new CastleMapArgsBuilder(0);

            if (habitat != null) {
                argsBuilder.setMapPosition(habitat.getMapX(), habitat.getMapY());
            }

            forwardToParent(argsBuilder.build());
            // The parent must be a CastleFragment, or this cast throws.
            if (getParentFragment() != null) {
                ((CastleFragment) getParentFragment()).showEmptyState();
            }
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_HABITAT", false)) {
            forwardToParent(new CastleFragmentFactory().createFragment());
            if (getParentFragment() != null) {
                ((CastleFragment) getParentFragment()).showEmptyState();
            }
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_RUBY_STORE", false)) {
            getGameActivity2().openRubyStore();
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_EVENT_BUILDING", false)) {
            getGameActivity2().openEventBuilding();
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_SUBSCRIBE_NEWSLETTER", false) && sub != null) {
            getGameActivity2().openNewsletter(sub);
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_FRIENDS_INVITE", false)) {
            getGameActivity2().openFriendInviteFlow();
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_TASKS_EVENTS", false)) {
            getGameActivity2().openTasks();
        } else {
            final int habitatIdArg = intent.getIntExtra("ARG_HABITAT_ID", -1);
            // Selects a habitat only when an id is given and it differs from the current one. With
            // no current habitat, any given id is selected.
            if (habitatIdArg != -1 && (habitat == null || habitatIdArg != habitat.getId2())) {
                session.session.selectHabitat(habitatIdArg);
            }
            // Both building ids must be present, with -1 meaning absent.
            if (intent.getIntExtra("ARG_BUILDING_ID", -1) != -1
                    && intent.getIntExtra("ARG_BUILDING_POSTER_ID", -1) != -1) {
                forwardToParent(BuildingDetailFragment
                        .newInstance(intent.getIntExtra("ARG_BUILDING_ID", -1),
                                intent.getIntExtra("ARG_BUILDING_POSTER_ID", -1), false));
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // notification specific logic
    protected ResultCallback createNotificationListener() {
        // The payload is cast to Bundle, so any other payload throws ClassCastException.
        return (Object v) -> handleNotification((Bundle) v);
    }

    private void handleNotification(Bundle bundle) {
        final int type = bundle.getInt("type", -1);
        // Types 0, 1 and 6 act like a tap on the primary button and type 7 has its own handling.
        // Every other type, including a missing one read as -1, is ignored.
        if (type == 0 || type == 1 || type == 6) {
            View.OnClickListener clickListener = primaryClickListener;
            if (clickListener != null) {
                // Nothing happens once onDestroyView has cleared the listener.
                clickListener.onClick(null);
            }
        } else if (type == 7) {
            final String ingameNotificationBuildingIdentifier = bundle.getString("buildingIdentifier");
            if (ingameNotificationBuildingIdentifier != null) {
                // An unknown identifier goes to DumbDeveloperException.report and opens nothing.
                switch (ingameNotificationBuildingIdentifier) {
                    case "GlobalEventShop":
                        getGameActivity2().openEventShop();
                        break;
                    case "GlobalSapphireStore":
                        getGameActivity2().openSapphireStore();
                        break;
                    case "GlobalEventBuilding":
                        getGameActivity2().openEventBuilding();
                        break;
                    case "GlobalRubyStore":
                        getGameActivity2().openRubyStore();
                        break;
                    case "GlobalEmeraldStore":
                        getGameActivity2().openEmeraldStore();
                        break;
                    case "GlobalGemstoneHall":
                        getGameActivity2().openGemstoneHall();
                        break;
                    default:
                        DumbDeveloperException.report("Unsupported InGame notification buildingIdentifier: " + ingameNotificationBuildingIdentifier);
                }
            } else {
                // Navigate to a specific habitat, optionally to the building order of a building
                final int sysId = bundle.getInt("wid", -1);
                final int habitatId = bundle.getInt("habitatID", -1);
                final int buildingId = bundle.getInt("buildingOrder", -1);

                // With no building order, the habitat URL is opened. Missing ids reach
                // ResourceManager as -1.
                if (buildingId == -1) {
                    getGameActivity2().openUri(Uri.parse(ResourceManager.getInstance().getActiveUrl(habitatId, sysId)));
                } else {
                    getGameActivity2().openUri(Uri.parse(ResourceManager.getInstance().getBuildingByOrderUrl(buildingId, habitatId, sysId)));
                }
            }
        }
    }

    /**
     * Runs the action synchronously. Subclasses can override this protected method to postpone
     * intent navigation.
     */
    protected void runDeferred(Action action) {
        action.call();
    }

    /**
     * The tab pager shows the castle tab's map tiles when the tab is selected and hides them when
     * it is left. Screens without tiles keep these empty defaults; map screens override them.
     */
    public void setTilesVisible(boolean visible) {
    }

    public void refreshTiles() {
    }

    public void hideTiles() {
    }
}
