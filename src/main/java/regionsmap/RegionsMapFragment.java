/*
 * Shows the game map as a fragment and acts as the presenter's view: createView returns this
 * fragment, so the presenter's calls land on methods that forward to a MapCanvasView and mostly do
 * nothing while it is absent. Fragment arguments carry the map state, a start position, selected
 * player, alliance and region ids, a tile-cache invalidation flag and an info message; onLoadData
 * reads them, fills in a missing position from preferences and then from the player's own habitat,
 * and hands everything to the presenter and canvas. The fragment registers on EventBus in
 * onViewCreated and unregisters in onDestroyView, and sticky refresh and reload events drive
 * centering and reloading. Floating buttons cycle the map through states 0, 1 and 2 and show or
 * hide the heroes and diplomacy buttons for each state. Work that needs the canvas before it
 * exists is queued in pendingActions and run once onCreateView has built it.
 */
package regionsmap;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.ui.game.castle.CastleFragment2;
import com.dorrefen.bk.ui.game.castle.units.InGameNotificationHelper;
import com.dorrefen.bk.ui.game.regions.map.canvas.MapCanvasView;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;

import java.util.LinkedList;
import java.util.List;

import app.support.DrawableIds;
import app.support.GameSession;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;

import org.greenrobot.eventbus.EventBus;

import app.callback2.Action;
import app.callback2.ResultCallback;

import io.reactivex.disposables.CompositeDisposable;

import events.AtmosphereChangedEvent;
import events.MapRefreshEvent;
import events.MapReloadEvent;
import events.MapViewCreatedEvent;
import events.SessionUpdatedEvent;
import events.StopSoundEvent;

import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameStackFragment;

import app.log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxutil.DisposableUtils;

import app.habitat.map.TileCache;

import app.ui.util.ViewUtils;

/**
 * Show the region map.
 */
public class RegionsMapFragment extends CastleFragment2<EventsView, EventsMapView> implements EventsMapView {

    /**
     * Argument keys. ARG_MAP_X, ARG_MAP_Y and ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE also serve as
     * preference keys in onLoadData, so renaming them changes where the saved position and the
     * pending cache flag are read.
     */
    private final static String ARG_MAP_STATE = "ARG_MAP_STATE";
    private final static String ARG_MAP_X = "ARG_MAP_X";
    private final static String ARG_MAP_Y = "ARG_MAP_Y";
    private final static String ARG_MAP_PLAYER_ID = "ARG_MAP_PLAYER_ID";
    private final static String ARG_MAP_ALLIANCE_ID = "ARG_MAP_ALLIANCE_ID";
    private final static String ARG_MAP_REGION_ID = "ARG_MAP_REGION_ID";
    private static final String ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE = "ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE";
    private static final String ARG_SHOW_INFO_MESSAGE = "ARG_SHOW_INFO_MESSAGE";
    /**
     * Inflated in onCreateView only when the session is connected; it is null before that and
     * after onDestroyView, and setMapInteractive checks for that.
     */
    private View legendView;

    /**
     * Passes -1 for every optional value, so no position is stored and onLoadData takes the saved
     * preference position or, failing that, the own habitat.
     */
    public static Bundle createArgumentsForState(int mapState) {
        return createArguments(mapState, -1, -1, -1, -1, -1, false, -1);
    }

    /**
     * Only the habitat's map coordinates are taken; the selections stay -1 and no info message is
     * set.
     */
    public static Bundle createArgumentsForHabitat(int mapState, PublicHabitat habitat) {
        return createArguments(mapState, habitat.getMapX(), habitat.getMapY(), -1, -1, -1, false, -1);
    }

    /**
     * Stores x and y only when both differ from -1; for example x=5, y=-1 stores neither, and
     * onLoadData then reads its default -1 for both. All other values are always written, -1
     * included.
     */
    public static Bundle createArguments(int mapState, int x, int y, int playerId, int allianceId, int regionId, boolean shouldInvalidateTilesCache, int infoMessage) {
        Bundle args = new Bundle();
        if (x != -1 && y != -1) {
            args.putInt(ARG_MAP_X, x);
            args.putInt(ARG_MAP_Y, y);
        }
        args.putInt(ARG_MAP_PLAYER_ID, playerId);
        args.putInt(ARG_MAP_ALLIANCE_ID, allianceId);
        args.putInt(ARG_MAP_REGION_ID, regionId);
        args.putInt(ARG_MAP_STATE, mapState);
        args.putBoolean(ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE, shouldInvalidateTilesCache);
        args.putInt(ARG_SHOW_INFO_MESSAGE, infoMessage);
        return args;
    }

    /**
     * Created in onCreateView only with a connected session and a non-null contentView, and set
     * back to null in onDestroyView. Every forwarding method checks it for that reason.
     */
    private MapCanvasView canvas;

    private FloatingActionButton centerHabitatButton;
    private FloatingActionButton heroesButton;
    private FloatingActionButton mapStateButton;
    private FloatingActionButton diplomacyButton;
    /**
     * Made fresh in onStart and disposed in onStop; the SessionUpdatedEvent handler clears it and
     * adds the notification subscription, so it relies on onStart having run first.
     */
    private CompositeDisposable notificationQueue;

    /**
     * Filled by scrollToHabitatWhenReady while canvas is null, run in FIFO order and cleared in
     * onCreateView once the canvas exists. onDestroyView also clears it, so queued actions are
     * dropped if the view is destroyed before a canvas was built.
     */
    private final List<Action> pendingActions = new LinkedList<>();

    /**
     * The castle view type of this screen: 1, the map.
     */
    @Override
    public int getTitleResId4() {
        return 1;
    }

    @Override
    protected EventsView createPresenter() {
        // Memory stats are only looked up for a non-null session; otherwise the presenter gets
        // null for them.
        return new RegionsMapPresenter(this.session, new AuthNetworkClient(), this.session != null ? ImageLoader.getMemoryStats(this.session) : null);
    }

    @Override
    protected EventsMapView createView() {
        // The fragment is its own view, so presenter callbacks arrive at the EventsMapView methods
        // below.
        return this;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.regions_map;
    }

    /**
     * Opens a screen on top of the map, as FragmentRequest.showFragment does: on the stack the map
     * sits in, else in a modal screen.
     */
    @Override
    public void showFragment(Fragment fragment) {
        final Fragment parent = getParentFragment();
        // Does nothing for a null fragment or for a missing or finishing activity, so no
        // navigation or activity start happens during teardown.
        if (fragment == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // GameStackFragment navigation needs the fragment itself to be a FragmentRequest. Any
        // other FragmentRequest parent pushes the fragment. The modal fallback passes only the
        // fragment's class and arguments to the intent builder, so state held in the instance
        // outside its arguments does not reach the new screen.
        if (parent instanceof GameStackFragment && fragment instanceof FragmentRequest) {
            ((GameStackFragment) parent).navigateTo((FragmentRequest) fragment);
        } else if (parent instanceof FragmentRequest) {
            ((FragmentRequest<?, ?>) parent).push(fragment);
        } else {
            startActivity(ModalActivity.IntentBuilder.from(this)
                    .withArguments(fragment.getArguments())
                    .build(fragment.getClass()));
        }
    }

    @Override
    public String getLogTag() {
        return "RegionsMapFragment";
    }

    /**
     * Constant menu id; like getMapType it always returns 1.
     */
    public int getMenuId() {
        return 1;
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.fragment_regions_map;
    }

    /**
     * Passed as the first argument to GameActivity.onTitleChanged in startUpdates and in the
     * session-update handler.
     */
    public int getMapType() {
        return 1;
    }

    @Override
    public void showMapLoading() {
        // Shows no loading indicator itself: it reads the default values on the calling thread and
        // then reapplies the heroes button visibility on the UI thread. Nothing happens while the
        // fragment has no activity.
        final DefaultValues defaultValues = com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues();
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> applyHeroesButtonVisibility(defaultValues));
        }
    }

    @Override
    public void hideMapLoading() {
        // Finishing the loading state only recycles the canvas tiles.
        if (canvas != null) {
            canvas.recycleTiles();
        }
    }

    @Override
    public void redraw() {
        if (canvas != null) {
            canvas.redraw();
        }
    }

    @Override
    public void panBy(float distanceX, float distanceY) {
        if (canvas != null) {
            canvas.panBy(distanceX, distanceY);
        }
    }

    @Override
    public void setMapInteractive(boolean enabled) {
        if (legendView != null) {
            // All three conditions must hold: interactive, the political-legend feature on, and
            // the "political_map_legend" preference, which counts as true when unset. For example
            // enabled=true, feature on and no stored preference gives VISIBLE; enabled=false
            // always gives GONE.
            boolean showLegend = enabled
                    && com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues().featurePoliticalMapLegend
                    && ResourceManager.getInstance().getDefaultPreferences().getBoolean("political_map_legend", true);
            legendView.setVisibility(showLegend ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void clearMapSelection() {
        // Clearing the selection only re-evaluates the diplomacy button's visibility, on the UI
        // thread and only while an activity is attached.
        final DefaultValues defaultValues = com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues();
        final Activity activity = RegionsMapFragment.this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> applyDiplomacyButtonVisibility(defaultValues));
        }
    }

    @Override
    public void stopUpdates() {
        if (canvas != null) {
            // The center is saved through the presenter's static method before rendering pauses,
            // so a later load can restore it from preferences.
            final float[] mapCenter = getMapCenter();
            RegionsMapPresenter.saveMapPosition(mapCenter[0], mapCenter[1]);
            canvas.pauseRendering();
            // Blocks the calling thread for 100 ms after pausing rendering; an interrupt is only
            // logged.
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                Logger.tag("RegionsMapFragment").error(e, "RegionsMapFragment - Surface sleep exception");
            }
        }
        // Posted even without a canvas, so the map atmosphere sound stops in every case.
        EventBus.getDefault().post(new StopSoundEvent(ISoundManager.SoundManagerType.ATMOSPHERE));
    }

    @Override
    public void startUpdates() {
        final GameSession session = this.session;
        // Resuming needs both a connected session and an attached activity; the cast assumes the
        // host is a GameActivity.
        if (FragmentUtils.isSessionConnected(session) && getActivity() != null) {
            if (canvas != null) {
                // Rendering resumes before tiles are released; the presenter then refreshes,
                // reapplies interactivity and hides its progress.
                canvas.resumeRendering();
                canvas.releaseTiles();
            }
            ((GameActivity) getActivity()).onTitleChanged(getMapType(), session.session.getPlayer().getName());
            EventsView presenter = this.presenter;
            if (presenter != null) {
                presenter.refreshMap();
                presenter.applyMapInteractive();
                presenter.hideProgress();
            }
        }
        // Posted whether or not the block above ran, so the map atmosphere starts even without a
        // connected session.
        EventBus.getDefault().post(new AtmosphereChangedEvent(ISoundManager.AtmosphereSoundType.MAP));
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        if (canvas != null) {
            // The diplomacy icon is highlighted exactly when zoom is enabled; without a canvas
            // neither the zoom nor the icon changes.
            canvas.setZoomEnabled(enabled);
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> updateDiplomacyButtonIcon(enabled));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final GameSession session = this.session;
        // Everything below needs a connected session and contentView; otherwise the view is
        // returned without canvas, buttons or legend, and the canvas-forwarding methods stay
        // no-ops.
        if (FragmentUtils.isSessionConnected(session) && contentView != null) {
            final ResourceManager resourceManager = ResourceManager.getInstance();
            final String noDataText = resourceManager.getStringFromContext(getContext(), StringIds.map_no_data);
            canvas = new MapCanvasView(session, requireContext(), presenter, noDataText);
            canvas.setContentDescription(resourceManager.getStringFromContext(getContext(), StringIds.regions_map));
            //execute all actions which can be done when the canvas is ready
            for (Action action : pendingActions) {
                // Queued actions run after the canvas exists but before it joins the layout, so
                // they must not depend on it having been measured or attached.
                action.call();
            }
            pendingActions.clear();
            // Index 0 draws the canvas first, beneath the buttons and legend added by the layout.
            contentView.addView(canvas, 0);

            // Each button may be missing from the layout, so each one is null-checked and every
            // later use checks it again.
            mapStateButton = (FloatingActionButton) ViewUtils.findChildView(contentView, MenuIds.map_state_button);
            if (mapStateButton != null) {
                mapStateButton.setContentDescription(resourceManager.getStringFromContext(getContext(), StringIds.regions_map));
                final EventsView presenter = this.presenter;
                // Only state 1 selects the political icon; any other state, 2 included, starts
                // with the default icon here, while updateButtons later shows a separate regions
                // icon for state 2.
                final boolean isPoliticalMapState = presenter != null && presenter.getMapState() == 1;
                mapStateButton.setImageResource(isPoliticalMapState ? DrawableIds.map_button_political : DrawableIds.map_button_default);
                // A click cycles the map state through updateButtons.
                mapStateButton.setOnClickListener(this::onMapStateButtonClick);
            }

            centerHabitatButton = (FloatingActionButton) ViewUtils.findChildView(contentView, MenuIds.center_habitat_button);
            if (centerHabitatButton != null) {
                centerHabitatButton.setContentDescription(resourceManager.getStringFromContext(getContext(), StringIds.center_habitat));
                // No click listener is set here; setCenterHabitatAction attaches one.
                centerHabitatButton.setImageResource(DrawableIds.center_habitat);
            }

            heroesButton = (FloatingActionButton) ViewUtils.findChildView(contentView, MenuIds.heroes_button);
            if (heroesButton != null) {
                heroesButton.setContentDescription(resourceManager.getStringFromContext(getContext(), StringIds.heroes));
                heroesButton.setImageResource(DrawableIds.heroes);
            }

            diplomacyButton = (FloatingActionButton) ViewUtils.findChildView(contentView, MenuIds.diplomacy_button);
            if (diplomacyButton != null) {
                diplomacyButton.setContentDescription(resourceManager.getStringFromContext(getContext(), StringIds.diplomacy));
                diplomacyButton.setImageResource(DrawableIds.diplomacy);
            }
            final FrameLayout legendContainer = (FrameLayout) ViewUtils.findChildView(contentView, MenuIds.legend_container);
            // The metropolis legend replaces the standard one when that feature is on.
            if (GameSession2.getInstance().getDefaultValues().featureMetropolis) {
                legendView = ViewUtils.inflateView(LayoutIds.map_legend_metropolis, inflater, legendContainer, false);
            } else {
                legendView = ViewUtils.inflateView(LayoutIds.map_legend, inflater, legendContainer, false);
            }
            if (legendView != null) {
                legendContainer.addView(legendView);
                // Tapping the legend hides it and reports the tap to the presenter.
                legendView.setOnClickListener(this::hideLegend);
            }
        }
        return contentView;
    }

    @Override
    public void showNormalMap() {
        if (canvas != null) {
            canvas.showNormalMap();
        }
    }

    @Override
    public void zoomTo(float factor, float duration) {
        if (canvas != null) {
            canvas.zoomTo(factor, duration);
        }
    }

    @Override
    public void scrollNormalMap(float x, float y) {
        if (canvas != null) {
            canvas.scrollNormalMap(x, y);
        }
    }

    @Override
    public float[] getMapCenter() {
        if (canvas != null) {
            return canvas.getMapCenter();
        }
        return new float[2]; //return 0,0
    }

    @Override
    public float[] getPoliticalMapCenter() {
        if (canvas != null) {
            return canvas.getPoliticalMapCenter();
        }
        return new float[2];
    }

    @Override
    public float[] getRegionMapCenter() {
        if (canvas != null) {
            return canvas.getRegionMapCenter();
        }
        return new float[2];
    }

    @Override
    public void centerOn(float x, float y) {
        if (canvas != null) {
            canvas.centerOn(x, y);
        }
    }

    @Override
    public void setHeroesEnabled(boolean displayPolitical) {
        if (canvas != null) {
            canvas.setHeroesEnabled(displayPolitical);
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> updateHeroesButtonIcon(displayPolitical));
            }
        }
    }

    /**
     * Returns the presenter's visible count, or 0 without a presenter.
     */
    public int getMapStateValue() {
        final EventsView presenter = this.presenter;
        if (presenter != null) {
            return presenter.getVisibleCount();
        }
        return 0;
    }

    @Override
    public void setMapCanvasMatrixValues(float[] values) {
        if (canvas != null) {
            canvas.setMapCanvasMatrixValues(values);
        }
    }

    @Override
    public void setPoliticalCanvasMatrixValues(float[] values) {
        if (canvas != null) {
            canvas.setPoliticalCanvasMatrixValues(values);
        }
    }

    @Override
    public void setRegionsCanvasMatrixValues(float[] values) {
        if (canvas != null) {
            canvas.setRegionsCanvasMatrixValues(values);
        }
    }

    @Override
    public void resetMapZoom() {
        if (mapStateButton != null) {
            mapStateButton.setImageResource(DrawableIds.map_button_default);
        }
    }

    @Override
    public void setHabitatPoints(int points) {
        if (canvas != null) {
            canvas.setHabitatPoints(points);
        }
    }

    @Override
    public void setSelectedHabitat(TileCache tileCache) {
        if (canvas != null) {
            canvas.setSelectedHabitat(tileCache);
        }
    }

    @Override
    public void reloadMap() {
        if (canvas != null) {
            canvas.reloadMap();
        }
    }

    @Override
    public void setMapZoomLevel(int mapState) {
        // Written into the arguments so the next onLoadData, run from a session update or reload,
        // starts in this state.
        final Bundle args = getArguments();
        if (args != null) {
            args.putInt(ARG_MAP_STATE, mapState);
        }
    }

    @Override
    public void showMapTarget(final Action action) {
        // Replaces the diplomacy button's click listener. The action is not kept if the button is
        // null, for example before onCreateView.
        if (diplomacyButton != null) {
            diplomacyButton.setOnClickListener(view -> action.call());
        }
    }

    @Override
    public void focusMapTarget(final Action action) {
        // Replaces the heroes button's click listener; the action is lost when the button is null.
        if (heroesButton != null) {
            heroesButton.setOnClickListener(view -> action.call());
        }
    }

    @Override
    public void setCenterHabitatAction(final Action action) {
        // The same action serves both the canvas and the center button, and each part is skipped
        // independently when its view is missing.
        if (canvas != null) {
            canvas.setCenterHabitatAction(action);
        }
        if (centerHabitatButton != null) {
            centerHabitatButton.setOnClickListener(view -> action.call());
        }
    }

    @Override
    public void onDestroyView() {
        contentView.removeView(canvas);
        EventBus eventBus = EventBus.getDefault();
        // Undoes the registration made in onViewCreated; the check avoids unregistering an object
        // EventBus does not hold.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (canvas != null) {
            // Rendering stops after the canvas has left the layout, and the reference is dropped
            // so the forwarding methods become no-ops.
            canvas.stopRendering();
            canvas = null;
        }
        pendingActions.clear();
        centerHabitatButton = null;
        heroesButton = null;
        mapStateButton = null;
        diplomacyButton = null;
        legendView = null;
        if (getArguments() != null) {
            // Removing the flag makes a recreated view read false from the arguments, so the tile
            // cache is not invalidated again for this request; a pending flag in preferences can
            // still trigger it.
            getArguments().remove(ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE);
        }
        super.onDestroyView();
    }

    /**
     * Sticky delivery means a refresh posted before registration still arrives when onViewCreated
     * registers. Removing it afterwards stops it from being delivered again on the next
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull MapRefreshEvent event) {
        final EventsView presenter = this.presenter;
        if (presenter != null) {
            presenter.centerOnSelection();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus eventBus = EventBus.getDefault();
        // EventBus rejects a second registration of the same subscriber, so registration happens
        // only when missing. Registering also delivers pending sticky map events on the main
        // thread.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // Posted after registration, so any reply sent as an event can already reach this
        // fragment.
        eventBus.post(new MapViewCreatedEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull SessionUpdatedEvent event) {
        // Data is reloaded first; notifications start only with a connected session, a content
        // view and either notification feature.
        onLoadData();
        final GameSession session = this.session;
        if (session != null
                && FragmentUtils.isSessionConnected(session)
                && contentView != null
                && (com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues().featureEventNotification || com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues().featureInGameNotifications)) {
            // Clearing before adding keeps a single notification subscription across repeated
            // session updates.
            DisposableUtils.clear(notificationQueue);
            notificationQueue.add(InGameNotificationHelper.displayNotificationDisposable(getContext(), getSchedulerProvider(), contentView, createNotificationListener()));
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((GameActivity) activity).onTitleChanged(getMapType(), FragmentUtils.isSessionConnected(session) ? session.session.getPlayer().getName() : null);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull MapReloadEvent event) {
        // A sticky reload runs onLoadData once and is then removed so it is not repeated on the
        // next registration.
        onLoadData();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A CompositeDisposable that has been disposed immediately disposes anything added to it,
        // so a new one is needed after each onStop.
        DisposableUtils.dispose(notificationQueue);
        notificationQueue = new CompositeDisposable();
    }

    @Override
    public void onStop() {
        super.onStop();
        final EventsView presenter = this.presenter;
        if (canvas != null && presenter != null) {
            // Rendering pauses only when both canvas and presenter exist; the queue is disposed
            // and the matrix state saved independently of the canvas.
            canvas.pauseRendering();
        }
        DisposableUtils.dispose(notificationQueue);
        final GameSession session = this.session;
        if (session != null && presenter != null) {
            presenter.saveMatrixState(session, session.session);
        }
    }

    private void onMapReady(MapCanvasView canvas, EventsView presenter) {
        // Runs as the canvas's habitat-center callback set in onLoadData; with a disconnected
        // session nothing is refreshed or centered.
        if (FragmentUtils.isSessionConnected(this.session)) {
            canvas.refreshMap();
            canvas.reloadMap2();
            presenter.centerOnSelection();
        }
    }

    @Override
    protected void onLoadData() {
        final EventsView presenter = this.presenter;
        // Needs a connected session and a presenter; otherwise no argument is read, so the info
        // message is not consumed either.
        if (FragmentUtils.isSessionConnected(this.session) && presenter != null) {
            final Session session = this.session.session;
            final OwnedHabitat ownedHabitat = session.getHabitatList();
            int mapStateValue;
            int x;
            int y;
            int playerId;
            int allianceId;
            int regionId;
            boolean shouldInvalidateTilesCache;
            int infoMessage;
            final Bundle args = getArguments();
            if (args != null) {
                mapStateValue = args.getInt(ARG_MAP_STATE, 0);
                x = args.getInt(ARG_MAP_X, -1);
                y = args.getInt(ARG_MAP_Y, -1);
                playerId = getArguments().getInt(ARG_MAP_PLAYER_ID, -1);
                allianceId = getArguments().getInt(ARG_MAP_ALLIANCE_ID, -1);
                regionId = getArguments().getInt(ARG_MAP_REGION_ID, -1);
                shouldInvalidateTilesCache = args.getBoolean(ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE, false);
                infoMessage = args.getInt(ARG_SHOW_INFO_MESSAGE, -1);
                // The message id is reset to -1 before it is shown, so a later onLoadData from a
                // session update or reload shows it only once per argument set.
                getArguments().putInt(ARG_SHOW_INFO_MESSAGE, -1);
                showInfoMessage(infoMessage);
            } else {
                mapStateValue = 0;
                x = -1;
                y = -1;
                playerId = -1;
                allianceId = -1;
                regionId = -1;
                shouldInvalidateTilesCache = false;
            }
            final PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
            // A position counts as missing when either coordinate is -1, so a real coordinate of
            // -1 is treated as unset.
            if (x == -1 || y == -1) {
                // The saved position is stored as floats and truncated by the cast, for example
                // 12.7 becomes 12.
                x = (int) preferences.getFloat(RegionsMapFragment.ARG_MAP_X, (float) -1);
                y = (int) preferences.getFloat(RegionsMapFragment.ARG_MAP_Y, (float) -1);
                // The pending flag in preferences is only read when the position came from
                // preferences and the arguments did not already request invalidation; it is reset
                // to false at once, so it takes effect a single time.
                if (!shouldInvalidateTilesCache) {
                    shouldInvalidateTilesCache = preferences.getBoolean(RegionsMapFragment.ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE, false);
                    if (shouldInvalidateTilesCache) {
                        preferences.edit()
                                .putBoolean(RegionsMapFragment.ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE, false)
                                .apply();
                    }
                }
            }
            if (x == -1 || y == -1) {
                // Final fallback: with no argument and no saved position, the map opens on the
                // player's habitat.
                x = ownedHabitat.getMapX();
                y = ownedHabitat.getMapY();
            }

            final MapCanvasView canvas = this.canvas;
            // Without a canvas nothing is applied, although the info message has already been
            // consumed above.
            if (canvas != null) {
                // The state is set before the overlay is drawn and the matrices are restored,
                // since both calls receive the same state value.
                canvas.setMapState(mapStateValue);
                presenter.drawMapOverlay(preferences, session, canvas, this.session, shouldInvalidateTilesCache);
                presenter.restoreMatrices(new AndroidMatrixOps(), this.session, this.session.imageLoader, x, y, ownedHabitat, session.getPlayer(), session, mapStateValue);
                // The player id goes to setSelectedTab, the alliance id to
                // setSelectedRegionFromTab and the region id to setEmptyMessage.
                presenter.setSelectedTab(playerId);
                presenter.setSelectedRegionFromTab(allianceId);
                presenter.setEmptyMessage(regionId);
                canvas.setHabitatCenterCallback(() -> onMapReady(canvas, presenter));
            }
        }
    }

    private void onMapStateButtonClick(View view) {
        updateButtons();
    }

    /**
     * Clears the selected player, alliance and region from the arguments and updates the map state
     * button icon and the visibility of the heroes and diplomacy buttons for the current map state.
     */
    private void updateButtons() {
        final Bundle args = getArguments();
        if (args != null) {
            // Clear the selected player, alliance and region
            args.putInt(ARG_MAP_PLAYER_ID, -1);
            args.putInt(ARG_MAP_ALLIANCE_ID, -1);
            args.putInt(ARG_MAP_REGION_ID, -1);
        }

        final EventsView presenter = this.presenter;
        if (presenter != null) {
            // The presenter advances and returns the new state; 0, 1 and 2 are handled, and any
            // other value throws. The state still advances when mapStateButton is null, but then
            // no icon or visibility is updated.
            final int mapState = presenter.cycleMapState();
            final FloatingActionButton eventMapStateButton = mapStateButton;
            final FloatingActionButton eventHeroesButton = heroesButton;
            final FloatingActionButton eventDiplomacyButton = diplomacyButton;
            if (eventMapStateButton != null) {
                final DefaultValues defaultValues = com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues();
                switch (mapState) {
                    case 0:
                        eventMapStateButton.setImageResource(DrawableIds.map_button_default);

                        if (eventHeroesButton != null) {
                            // Unlike applyHeroesButtonVisibility, this check looks only at the two
                            // feature flags, not at featureHeroesMapButtonBehaviour or the
                            // selected tab.
                            eventHeroesButton.setVisibility(
                                    defaultValues.featureHeroes && defaultValues.featureHeroesMap
                                            ? View.VISIBLE
                                            : View.GONE);
                        }
                        if (eventDiplomacyButton != null) {
                            eventDiplomacyButton.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        eventMapStateButton.setImageResource(DrawableIds.map_button_political);

                        if (eventHeroesButton != null) {
                            eventHeroesButton.setVisibility(View.GONE);
                        }
                        if (eventDiplomacyButton != null) {
                            final PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
                            // The diplomacy button also depends on the game option, with the
                            // option's own default when the preference is unset.
                            final boolean showDiplomacyButton = preferences.getBoolean(GameOption.POLITICAL_MAP_DIPLOMACY.getPreferencesKey(), GameOption.POLITICAL_MAP_DIPLOMACY.isDefaultEnabled());
                            eventDiplomacyButton.setVisibility(defaultValues.featureMapPaintingRegions && showDiplomacyButton ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case 2:
                        eventMapStateButton.setImageResource(DrawableIds.map_button_regions);
                        if (eventHeroesButton != null) {
                            eventHeroesButton.setVisibility(View.GONE);
                        }
                        if (eventDiplomacyButton != null) {
                            eventDiplomacyButton.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        throw new DumbDeveloperException(String.format("Unknown map state %s", mapState));
                }
            }
        }
    }

    private void hideLegend(View view) {
        // The listener is only attached when legendView exists, so it is non-null on a click.
        legendView.setVisibility(View.GONE);

        if (presenter != null) {
            presenter.onLegendTap();
        }
    }

    /**
     * Set the drawable resource for the heroes button
     * If not active we set the normal icon, else the highlighted one
     *
     * @param active whether the button should look highlighted
     */
    private void updateHeroesButtonIcon(boolean active) {
        if (heroesButton != null) {
            int resId = active ? DrawableIds.heroes_active : DrawableIds.heroes;
            heroesButton.setImageResource(resId);
        }
    }

    /**
     * Set the drawable resource for the diplomacy button
     * If not active we set the normal icon, else the highlighted one
     *
     * @param active whether the button should look highlighted
     */
    private void updateDiplomacyButtonIcon(boolean active) {
        if (diplomacyButton != null) {
            int resId = active ? DrawableIds.diplomacy_active : DrawableIds.diplomacy;
            diplomacyButton.setImageResource(resId);
        }
    }

    /**
     * Moves the map to a habitat and passes the on-screen area of the habitat to the callback.
     * If the canvas does not exist yet, this is deferred until the canvas is created.
     *
     * @param habitat  the habitat to move the map to
     * @param callback a callback which receives the on-screen area of the habitat once the map is centered
     */
    public void scrollToHabitatWhenReady(final PublicHabitat habitat, final ResultCallback callback) {
        if (canvas != null) {
            centerOnHabitat(habitat, callback);
        } else {
            // The action runs once onCreateView has built the canvas, or is dropped if
            // onDestroyView clears the queue first.
            pendingActions.add((Action) () -> scrollToHabitatDeferred(habitat, callback));
        }
    }

    private void scrollToHabitatDeferred(final PublicHabitat habitat, final ResultCallback callback) {
        centerOnHabitat(habitat, callback);
    }

    private void centerOnHabitat(final PublicHabitat habitat, final ResultCallback callback) {
        // The map scrolls before the callback is registered; the rect is filled only when the
        // callback later runs.
        scrollNormalMap(habitat.getMapX(), habitat.getMapY());
        final Rect rect = new Rect();
        // Without a canvas no callback is registered, so the caller's callback is never invoked.
        if (canvas != null) {
            final MapCanvasView finalCanvas = canvas;
            canvas.setHabitatCenterCallback(() -> scrollToHabitat(finalCanvas, rect, habitat, callback));
        }
    }

    private void scrollToHabitat(final MapCanvasView canvas, final Rect rect, final PublicHabitat habitat, final ResultCallback callback) {
        // The canvas fills rect with the habitat's area, which is then shifted to screen
        // coordinates minus the visible frame's top. For example a canvas at screen y 200 with a
        // frame top of 60 moves a top of 100 to 240.
        canvas.setHabitatArea(rect, habitat);
        final int[] location = new int[2];
        canvas.getLocationOnScreen(location);
        final Rect visibleFrame = new Rect();
        canvas.getWindowVisibleDisplayFrame(visibleFrame);
        rect.offset(location[0], location[1] - visibleFrame.top);
        final Activity activity = getActivity();
        // An empty area or a detached fragment skips the callback completely; otherwise it runs on
        // the UI thread.
        if (rect.width() != 0 && rect.height() != 0 && activity != null) {
            activity.runOnUiThread(() -> runScroll(callback, rect));
        }
    }

    private static void runScroll(ResultCallback callback, Rect rect) {
        callback.onResult(rect);
    }

    /**
     * Shows the heroes button in the default map state if heroes on the map are enabled.
     * With {@link DefaultValues#featureHeroesMapButtonBehaviour} it stays hidden while
     * the presenter's hero count is 0.
     */
    private void applyHeroesButtonVisibility(DefaultValues defaultValues) {
        if (heroesButton != null) {
            final EventsView scrollableFragment = presenter;
            // The selected tab is read only when showHeroesButton is true, and that already
            // requires a non-null presenter.
            boolean showHeroesButton = defaultValues.featureHeroes && defaultValues.featureHeroesMap
                    && scrollableFragment != null && scrollableFragment.getMapState() == 0;
            // The button is GONE when heroes are not shown for state 0; when they are, it is GONE
            // only if featureHeroesMapButtonBehaviour is set and getSelectedTab() returns 0. For
            // example behaviour on and tab 2 gives VISIBLE.
            heroesButton.setVisibility((!showHeroesButton || defaultValues.featureHeroesMapButtonBehaviour)
                    && (!showHeroesButton || scrollableFragment.getSelectedTab() == 0)
                    ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows or hides the diplomacy button depending on the enabled features, the user's preferences and the map state
     * It is only shown in the political map state, if {@link DefaultValues#featureMapPaintingRegions} is true and the user enabled this option in the game options
     */
    private void applyDiplomacyButtonVisibility(DefaultValues defaultValues) {
        if (diplomacyButton != null) {
            final EventsView scrollableFragment = presenter;
            // The presenter's current state decides this: only state 1 counts as political, and a
            // missing presenter hides the button.
            boolean showPoliticalTab = scrollableFragment != null && scrollableFragment.getMapState() == 1;
            final PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
            final boolean showDiplomacyButton = preferences.getBoolean(GameOption.POLITICAL_MAP_DIPLOMACY.getPreferencesKey(), GameOption.POLITICAL_MAP_DIPLOMACY.isDefaultEnabled());
            diplomacyButton.setVisibility(defaultValues.featureMapPaintingRegions && showPoliticalTab && showDiplomacyButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Its defaults match createArgumentsForState; only the map state is required.
     */
    public static class Builder {
        private int x = -1;
        private int y = -1;
        private int playerId = -1;
        private int allianceId = -1;
        private int regionId = -1;
        private boolean shouldInvalidateTilesCache = false;
        private int infoMessage = -1;
        private final int mapState;

        public Builder(int mapState) {
            this.mapState = mapState;
        }

        /**
         * Each call builds a new fragment from the current field values, so one builder can
         * produce several fragments.
         */
        public RegionsMapFragment build() {
            RegionsMapFragment fragment = new RegionsMapFragment();
            fragment.setArguments(RegionsMapFragment.createArguments(mapState, x, y, playerId, allianceId, regionId, shouldInvalidateTilesCache, infoMessage));
            return fragment;
        }

        /**
         * Both coordinates must differ from -1, or createArguments stores neither.
         */
        public Builder setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setInfoMessage(int infoMessage) {
            this.infoMessage = infoMessage;
            return this;
        }

        public Builder setShouldInvalidateTilesCache(boolean shouldInvalidateTilesCache) {
            this.shouldInvalidateTilesCache = shouldInvalidateTilesCache;
            return this;
        }

        public Builder setAllianceId(int allianceId) {
            this.allianceId = allianceId;
            return this;
        }

        public Builder setPlayerId(int playerId) {
            this.playerId = playerId;
            return this;
        }

        public Builder setRegionId(int regionId) {
            this.regionId = regionId;
            return this;
        }
    }
}
