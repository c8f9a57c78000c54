/*
 * Runs the game map screen, where a presenter drives a MapCanvas surface, a set of floating
 * buttons and a legend through this fragment's setters, scroll calls and visibility helpers.
 * Launch options travel as Bundle arguments built by Builder or the static create methods.
 * onLoadData reads them back, falls back to saved preferences and then the player's habitat for
 * the start coordinates, and hands the result to the presenter. Event bus subscriptions reload the
 * data when the map or the game data changes. Focus requests made before the surface exists wait
 * in pendingActions until onCreateView builds it.
 */
package app.map2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.net.AuthNetworkClient;
import androidx.fragment.app.Fragment;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.CastleFragment2;
import com.dorrefen.bk.ui.game.castle.units.InGameNotificationHelper;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;

import rxutil.DisposableUtils;

import events.AtmosphereChangedEvent;
import events.DataUpdatedEvent;
import events.MapChangedEvent;
import events.MapViewCreatedEvent;
import events.StopSoundEvent;
import events.ConqueredCastleEvent;

import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.log.Logger;

import app.map.MapCanvas;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;

import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;

import app.habitat.map.TileCache;

import app.ui.util.ViewUtils;

/**
 * Map screen fragment. The MapCanvas is created in onCreateView and dropped in onDestroyView, and
 * every setter that uses it is a no-op while it is null.
 */
public class MapFragment extends CastleFragment2<MapView, PoliticalMapView> implements PoliticalMapView {
    private MapCanvas mapView;
    private FloatingActionButton centerHabitatButton;
    private FloatingActionButton mapStateButton;
    private FloatingActionButton heroesButton;
    private FloatingActionButton paintingButton;
    /**
     * Recreated in onStart and disposed in onStop; the DataUpdatedEvent handler adds the in-game
     * notification subscription to it.
     */
    private CompositeDisposable inGameNotification;
    private View legendView;
    /**
     * Holds Action items queued by focusHabitatWhenReady while mapView is null; onCreateView runs
     * and clears them, and onDestroyView clears them without running them.
     */
    private final List pendingActions = new LinkedList();

    /**
     * Collects launch options for a new fragment; -1 marks an int option as unset, and build turns
     * the options into arguments through createArguments.
     */
    public static class Builder {
        private final int state;
        /**
         * If either coordinate is still -1 at build time, createArguments writes neither, and
         * onLoadData falls back to saved or habitat coordinates.
         */
        private int x = -1;
        private int y = -1;
        private int playerId = -1;
        private int allianceId = -1;
        private boolean invalidateCache = false;
        private int infoMessage = -1;

        public Builder(int state) {
            this.state = state;
        }

        public MapFragment build() {
            MapFragment fragment = new MapFragment();
            fragment.setArguments(MapFragment.createArguments(this.state, this.x, this.y, this.playerId, this.allianceId, this.invalidateCache, this.infoMessage));
            return fragment;
        }

        public Builder setCoordinates(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setPlayerId(int playerId) {
            this.playerId = playerId;
            return this;
        }

        public Builder setAllianceId(int allianceId) {
            this.allianceId = allianceId;
            return this;
        }

        public Builder setInvalidateCache(boolean invalidateCache) {
            this.invalidateCache = invalidateCache;
            return this;
        }

        public Builder setInfoMessage(int infoMessage) {
            this.infoMessage = infoMessage;
            return this;
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.fragment_map;
    }

    @Override
    public int getTitleResId4() {
        return 1;
    }

    @Override
    public String getLogTag() {
        return "MapFragment";
    }

    @Override
    public int getNavigationIndex() {
        return 1;
    }

    @Override
    public String getTitleFallback() {
        return getActivity() != null ? getActivity().getString(StringIds.map_title) : null;
    }

    @Override
    protected MapView createPresenter() {
        return new MapPresenter(session, new AuthNetworkClient(), ImageLoader.getMemoryStats(session));
    }

    public static Bundle createStateArguments(int state) {
        return createArguments(state, -1, -1, -1, -1, false, -1);
    }

    public static Bundle createHabitatArguments(int state, PublicHabitat habitat) {
        return createArguments(state, habitat.getMapX(), habitat.getMapY(), -1, -1, false, -1);
    }

    /**
     * Produces the argument bundle that onLoadData and setMapState read and write, under the same
     * string keys.
     */
    public static Bundle createArguments(int state, int x, int y, int playerId, int allianceId, boolean invalidateCache, int infoMessage) {
        Bundle arguments = new Bundle();
        // Coordinates are written only as a pair: (5, -1) writes neither key, so onLoadData's
        // default of -1 sends it to the fallback path.
        if (x != -1 && y != -1) {
            arguments.putInt("ARG_MAP_X", x);
            arguments.putInt("ARG_MAP_Y", y);
        }
        arguments.putInt("ARG_MAP_PLAYER_ID", playerId);
        arguments.putInt("ARG_MAP_ALLIANCE_ID", allianceId);
        arguments.putInt("ARG_MAP_STATE", state);
        arguments.putBoolean("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE", invalidateCache);
        arguments.putInt("ARG_SHOW_INFO_MESSAGE", infoMessage);
        return arguments;
    }

    /**
     * Clears the player and alliance ids in the arguments so the next onLoadData does not apply
     * them again, then lets the presenter apply the state change and sets the icon and buttons for
     * the state it returns.
     */
    private void updateFabVisibility() {
        if (getArguments() != null) {
            getArguments().putInt("ARG_MAP_PLAYER_ID", -1);
            getArguments().putInt("ARG_MAP_ALLIANCE_ID", -1);
        }
        MapView mapPresenter = presenter;
        if (mapPresenter != null) {
            int mapState = mapPresenter.applyMapState();
            FloatingActionButton fabMapState = mapStateButton;
            FloatingActionButton fabHeroes = heroesButton;
            FloatingActionButton fabPolitical = paintingButton;
            DefaultValues defValues = GameSession2.getInstance().getDefaultValues();
            if (fabMapState != null) {
                // State 0 shows the habitats icon, hides the heroes button and shows painting only
                // when the painting feature is on and the POLITICAL_MAP_DIPLOMACY preference is
                // set (or its default is enabled).
                if (mapState == 0) {
                    fabMapState.setImageResource(DrawableIds.ic_map_habitats);
                    if (fabHeroes != null) {
                        fabHeroes.setVisibility(View.GONE);
                    }
                    if (fabPolitical != null) {
                        boolean isBarbarian = ResourceManager.getInstance().getDefaultPreferences().getBoolean(GameOption.POLITICAL_MAP_DIPLOMACY.getPreferencesKey(), GameOption.POLITICAL_MAP_DIPLOMACY.isDefaultEnabled());
                        fabPolitical.setVisibility(defValues.featureMapPainting && isBarbarian ? View.VISIBLE : View.GONE);
                    }
                } else if (mapState == 1) {
                    fabMapState.setImageResource(DrawableIds.ic_map_political);
                    if (fabHeroes != null) {
                        fabHeroes.setVisibility(defValues.featureHeroes && defValues.featureHeroesMap ? View.VISIBLE : View.GONE);
                    }
                    if (fabPolitical != null) {
                        fabPolitical.setVisibility(View.GONE);
                    }
                } else {
                    // Any state other than 0 or 1 throws from inside the click handler.
                    throw new DumbDeveloperException(String.format("Unknown map state %s", Integer.valueOf(mapState)));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The surface and buttons are built only when the game is ready. Otherwise contentView is
        // returned bare and mapView stays null.
        if (FragmentUtils.isSessionConnected(session) && contentView != null) {
            ResourceManager manager = ResourceManager.getInstance();
            // The canvas gets the session, the presenter and the surface text; every setter and
            // scroll call below depends on this field being set here.
            this.mapView = new MapCanvas(session, presenter, manager.getStringFromContext(getContext(), StringIds.map_surface_text));
            this.mapView.setContentDescription(manager.getStringFromContext(getContext(), StringIds.map_title));
            // Queued focus actions run before the surface is attached to contentView. focusHabitat
            // then defers its measuring through runWhenReady.
            Iterator it = this.pendingActions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                action.call();
            }
            this.pendingActions.clear();
            // Index 0 makes the canvas the first child of contentView, so the buttons and legend
            // found below are drawn over it.
            contentView.addView(this.mapView, 0);
            this.mapStateButton = (FloatingActionButton) ViewUtils.findChildView(contentView, MenuIds.fab_map_state);
            if (this.mapStateButton != null) {
                this.mapStateButton.setContentDescription(manager.getStringFromContext(getContext(), StringIds.map_title));
                this.mapStateButton.setOnClickListener(this::onMapStateClicked);
                // With no presenter the state counts as not 0, so the habitats icon is set.
                boolean isHabitatMap = presenter != null && presenter.getCurrentState() == 0;
                this.mapStateButton.setImageResource(isHabitatMap ? DrawableIds.ic_map_political : DrawableIds.ic_map_habitats);
            }
            this.centerHabitatButton = (FloatingActionButton) ViewUtils.findChildView(contentView, MenuIds.fab_center_habitat);
            if (this.centerHabitatButton != null) {
                this.centerHabitatButton.setContentDescription(manager.getStringFromContext(getContext(), StringIds.center_habitat));
                this.centerHabitatButton.setImageResource(DrawableIds.ic_center_habitat);
            }
            this.heroesButton = (FloatingActionButton) ViewUtils.findChildView(contentView, MenuIds.fab_heroes);
            if (this.heroesButton != null) {
                this.heroesButton.setContentDescription(manager.getStringFromContext(getContext(), StringIds.heroes));
                this.heroesButton.setImageResource(DrawableIds.ic_heroes);
            }
            this.paintingButton = (FloatingActionButton) ViewUtils.findChildView(contentView, MenuIds.fab_painting);
            if (this.paintingButton != null) {
                this.paintingButton.setContentDescription(manager.getStringFromContext(getContext(), StringIds.map_painting));
                this.paintingButton.setImageResource(DrawableIds.ic_painting);
            }
            FrameLayout legendContainer = (FrameLayout) ViewUtils.findChildView(contentView, MenuIds.legend_container);
            // The metropolis feature flag picks the legend layout; it is inflated unattached and
            // then added to the container by hand.
            if (GameSession2.getInstance().getDefaultValues().featureMetropolis) {
                this.legendView = ViewUtils.inflateView(LayoutIds.map_legend_metropolis, inflater, legendContainer, false);
            } else {
                this.legendView = ViewUtils.inflateView(LayoutIds.map_legend, inflater, legendContainer, false);
            }
            View view = this.legendView;
            if (view != null) {
                legendContainer.addView(view);
                // Tapping the legend hides it and clears the presenter's canvas through
                // hideLegend.
                this.legendView.setOnClickListener(this::hideLegend);
            }
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // contentView.removeView runs before the null check on mapView, so contentView must be non-null
        // here.
        contentView.removeView(this.mapView);
        if (this.mapView != null) {
            // Destroying and nulling the canvas turns every forwarding setter into a no-op until
            // the next onCreateView.
            this.mapView.destroy();
            this.mapView = null;
        }
        // Focus requests still queued are dropped, so their callbacks are never called.
        this.pendingActions.clear();
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        this.centerHabitatButton = null;
        this.heroesButton = null;
        this.paintingButton = null;
        this.mapStateButton = null;
        this.legendView = null;
        // Removing the flag keeps a recreated view from invalidating the tile cache again;
        // onLoadData then reads false, unless the saved preference sets it.
        if (getArguments() != null) {
            getArguments().remove("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE");
        }
        super.onDestroyView();
    }

    /**
     * Sticky, so a conquest posted before registration is still delivered when onViewCreated
     * registers; removing it afterwards stops it arriving again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ConqueredCastleEvent _ignored) {
        if (session != null && presenter != null) {
            presenter.applyHabitat(session.session.getHabitatList());
        }
        EventBus.getDefault().removeStickyEvent(_ignored);
    }

    /**
     * Reloads the whole map state from arguments and preferences; the sticky event is then removed
     * so it is handled only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull MapChangedEvent _ignored) {
        onLoadData();
        EventBus.getDefault().removeStickyEvent(_ignored);
    }

    @Override
    protected PoliticalMapView createView() {
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A disposed CompositeDisposable disposes anything added to it at once, so after onStop
        // disposes it a fresh one is needed for the notification handler.
        DisposableUtils.dispose(this.inGameNotification);
        this.inGameNotification = new CompositeDisposable();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.mapView != null) {
            this.mapView.stopRendering();
        }
        DisposableUtils.dispose(this.inGameNotification);
        if (session != null && presenter != null) {
            // Saves the current canvas matrices into the session so the map position can be
            // restored later.
            presenter.saveMatrixValues(session, session.session);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        EventBus eventBus = EventBus.getDefault();
        // The check keeps a second onViewCreated from registering twice, which the event bus
        // rejects; registering first also delivers any pending sticky events before
        // MapViewCreatedEvent is posted.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        eventBus.post(new MapViewCreatedEvent());
    }

    private void updateHeroesButtonIcon(boolean isSelected) {
        if (this.heroesButton != null) {
            this.heroesButton.setImageResource(isSelected ? DrawableIds.ic_heroes_active : DrawableIds.ic_heroes);
        }
    }

    private void updatePaintingButtonIcon(boolean isSelected) {
        if (this.paintingButton != null) {
            this.paintingButton.setImageResource(isSelected ? DrawableIds.ic_painting_active : DrawableIds.ic_painting);
        }
    }

    private void updateHeroesButtonVisibility(DefaultValues defaultValues) {
        if (this.heroesButton != null) {
            // Hidden outside state 0 or when either hero flag is off; in state 0 with both flags
            // on it is hidden only if the button-behaviour flag is set and the hero count is 0.
            // Example: behaviour on with 0 heroes gives GONE, with 2 heroes VISIBLE; behaviour off
            // gives VISIBLE. The short-circuit reaches getHeroCount only when presenter is
            // non-null.
            boolean isMapState = defaultValues.featureHeroes && defaultValues.featureHeroesMap && presenter != null && presenter.getCurrentState() == 0;
            this.heroesButton.setVisibility((!isMapState || defaultValues.featureHeroesMapButtonBehaviour) && (!isMapState || presenter.getHeroCount() == 0) ? View.GONE : View.VISIBLE);
        }
    }

    private void updatePaintingButtonVisibility(DefaultValues defaultValues) {
        if (this.paintingButton != null) {
            // Painting is shown only in state 1 with the painting feature and the diplomacy
            // preference both on.
            boolean isPoliticalState = presenter != null && presenter.getCurrentState() == 1;
            boolean isBarbarian = ResourceManager.getInstance().getDefaultPreferences().getBoolean(GameOption.POLITICAL_MAP_DIPLOMACY.getPreferencesKey(), GameOption.POLITICAL_MAP_DIPLOMACY.isDefaultEnabled());
            this.paintingButton.setVisibility((defaultValues.featureMapPainting && isPoliticalState && isBarbarian) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Click handler of the map-state button; all of the switching happens in updateFabVisibility.
     */
    private void onMapStateClicked(View v) {
        updateFabVisibility();
    }

    @Override
    public void setPoliticalVisible(boolean isVisible) {
        if (this.mapView != null) {
            this.mapView.setPoliticalVisible(isVisible);
            Activity activity = getActivity();
            if (activity != null) {
                // The canvas change runs on the calling thread, but the button icon is changed on
                // the UI thread.
                activity.runOnUiThread(() -> {
                    updatePaintingButtonIcon(isVisible);
                });
            }
        }
    }

    @Override
    public void setPoliticalAction(Action action) {
        if (this.paintingButton != null) {
            // Each call replaces the previous click listener; without the button the action is not
            // attached anywhere.
            this.paintingButton.setOnClickListener(v -> {
                action.call();
            });
        }
    }

    @Override
    public void setTerrainAction(Action action) {
        if (this.heroesButton != null) {
            this.heroesButton.setOnClickListener(v -> {
                action.call();
            });
        }
    }

    @Override
    public void setMapState(int mapState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Stored in the arguments so the next onLoadData starts in this state.
            arguments.putInt("ARG_MAP_STATE", mapState);
        }
    }

    @Override
    public void setCenterHabitatAction(Action action) {
        // The same action is bound to the canvas and to the center button, each only if it exists.
        if (this.mapView != null) {
            this.mapView.setCenterHabitatAction(action);
        }
        if (this.centerHabitatButton != null) {
            this.centerHabitatButton.setOnClickListener(v -> {
                action.call();
            });
        }
    }

    @Override
    public void setHabitatPoints(int points) {
        if (this.mapView != null) {
            this.mapView.setHabitatPoints(points);
        }
    }

    @Override
    public void setMapCanvasMatrixValues(float[] values) {
        if (this.mapView != null) {
            this.mapView.setMapCanvasMatrixValues(values);
        }
    }

    @Override
    public void setPoliticalCanvasMatrixValues(float[] values) {
        if (this.mapView != null) {
            this.mapView.setPoliticalCanvasMatrixValues(values);
        }
    }

    @Override
    public void refreshView() {
        // Defaults are read on the calling thread and the captured values are applied on the UI
        // thread.
        DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                updateHeroesButtonVisibility(defaultValues);
            });
        }
    }

    @Override
    public void refreshPolitical() {
        if (this.mapView != null) {
            this.mapView.refreshPolitical();
        }
    }

    @Override
    public void refreshTiles() {
        if (this.mapView != null) {
            this.mapView.refreshTiles();
        }
    }

    @Override
    public void invalidate() {
        DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                updatePaintingButtonVisibility(defaultValues);
            });
        }
    }

    @Override
    public void startUpdates() {
        // Surface resume, title and presenter refresh need a connected session and an activity;
        // the atmosphere sound event below is posted in every case.
        if (FragmentUtils.isSessionConnected(session) && getActivity() != null) {
            if (this.mapView != null) {
                this.mapView.onSurfaceResume();
            }
            ((GameActivity) getActivity()).onTitleChanged(getNavigationIndex(), session.session.getPlayer().getName());
            if (presenter != null) {
                presenter.refreshLegend();
                presenter.redraw();
                presenter.invalidate();
            }
        }
        EventBus.getDefault().post(new AtmosphereChangedEvent(ISoundManager.AtmosphereSoundType.MAP));
    }

    @Override
    public void stopUpdates() {
        if (this.mapView != null) {
            // The center is logged before the surface is paused, while the canvas still reports
            // its position.
            float[] matrix = getMapCenter();
            MapPresenter.logMapPosition(matrix[0], matrix[1]);
            this.mapView.onSurfacePause();
            try {
                // Blocks the calling thread for 100 ms after the pause; an exception here is only
                // logged.
                Thread.sleep(100L);
            } catch (Exception e) {
                Logger.tag("MapFragment").warn(e, "MapFragment - Surface sleep exception");
            }
        }
        EventBus.getDefault().post(new StopSoundEvent(ISoundManager.SoundManagerType.ATMOSPHERE));
    }

    @Override
    public void scrollTo(float x, float y) {
        if (this.mapView != null) {
            this.mapView.scrollTo(x, y);
        }
    }

    @Override
    public void scrollPolitical(float x, float y) {
        if (this.mapView != null) {
            this.mapView.scrollPolitical(x, y);
        }
    }

    @Override
    public float[] getMapCenter() {
        // Without a canvas this returns {0, 0}, a fresh zero-filled array.
        return this.mapView != null ? this.mapView.getMapCenter() : new float[2];
    }

    @Override
    public float[] getPoliticalMapCenter() {
        return this.mapView != null ? this.mapView.getPoliticalMapCenter() : new float[2];
    }

    public int getMapState() {
        // Falls back to state 0 when no presenter exists.
        return presenter != null ? presenter.getMapState() : 0;
    }

    @Override
    public void setLegendVisible(boolean isVisible) {
        if (this.legendView != null) {
            // The legend shows only when asked for, when the legend feature flag is on, and when
            // the political_map_legend preference is true (default true).
            boolean showLegend = isVisible && GameSession2.getInstance().getDefaultValues().featurePoliticalMapLegend && ResourceManager.getInstance().getDefaultPreferences().getBoolean("political_map_legend", true);
            this.legendView.setVisibility(showLegend ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTileProvider(TileCache tileProvider) {
        if (this.mapView != null) {
            this.mapView.setTileProvider(tileProvider);
        }
    }

    /**
     * With a canvas the habitat is focused now; otherwise the request waits in pendingActions
     * until onCreateView builds the canvas, and is lost if the session is not connected then or
     * the view is destroyed first.
     */
    public void focusHabitatWhenReady(PublicHabitat habitat, ResultCallback callback) {
        if (this.mapView != null) {
            focusHabitat(habitat, callback);
        } else {
            this.pendingActions.add((Action) () -> {
                focusHabitatDeferred(habitat, callback);
            });
        }
    }

    private void focusHabitatDeferred(PublicHabitat habitat, ResultCallback callback) {
        focusHabitat(habitat, callback);
    }

    /**
     * Scrolls first, then measures once the canvas is ready; without a canvas both steps are
     * skipped and the callback is never called.
     */
    private void focusHabitat(PublicHabitat habitat, ResultCallback callback) {
        scrollTo(habitat.getMapX(), habitat.getMapY());
        Rect rect = new Rect();
        MapCanvas surface = this.mapView;
        if (surface != null) {
            surface.runWhenReady(() -> {
                positionHabitatRect(surface, rect, habitat, callback);
            });
        }
    }

    /**
     * updateHabitat fills the rect in canvas coordinates; the offset moves it to screen x and to y
     * measured from the top of the visible window area. Example: rect (10, 20), canvas at screen
     * (0, 300), frame top 75 gives (10, 245).
     */
    private void positionHabitatRect(MapCanvas mapView, Rect rect, PublicHabitat habitat, ResultCallback callback) {
        mapView.updateHabitat(rect, habitat);
        int[] locations = new int[2];
        mapView.getLocationOnScreen(locations);
        Rect visibleFrame = new Rect();
        mapView.getWindowVisibleDisplayFrame(visibleFrame);
        rect.offset(locations[0], locations[1] - visibleFrame.top);
        Activity activity = getActivity();
        // The callback fires only for a rect of non-zero size while an activity is attached, and
        // always on the UI thread.
        if (rect.width() != 0 && rect.height() != 0 && activity != null) {
            activity.runOnUiThread(() -> {
                applyRect(callback, rect);
            });
        }
    }

    private static void applyRect(ResultCallback callback, Rect rect) {
        callback.onResult(rect);
    }

    @Override
    public void setHabitatPosition(float x, float y) {
        if (this.mapView != null) {
            this.mapView.setHabitatPosition(x, y);
        }
    }

    /**
     * Start coordinates come from the arguments, then from the saved preferences, then from the
     * player's habitat, each step taken only while x or y is still -1.
     */
    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            Session gameSession = session.session;
            OwnedHabitat initialHabitat = gameSession.getHabitatList();
            Bundle args = getArguments();
            int mapState = 0;
            int x = -1;
            int y = -1;
            int playerId = -1;
            int allianceId = -1;
            boolean shouldInvalidateMapTilesCache = false;
            if (args != null) {
                mapState = args.getInt("ARG_MAP_STATE", 0);
                x = args.getInt("ARG_MAP_X", -1);
                y = args.getInt("ARG_MAP_Y", -1);
                playerId = args.getInt("ARG_MAP_PLAYER_ID", -1);
                allianceId = args.getInt("ARG_MAP_ALLIANCE_ID", -1);
                shouldInvalidateMapTilesCache = args.getBoolean("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE", false);
                int infoMessage = args.getInt("ARG_SHOW_INFO_MESSAGE", -1);
                // The message key is reset to -1 before showing, so the message appears once even
                // though onLoadData runs again on every data and map event.
                args.putInt("ARG_SHOW_INFO_MESSAGE", -1);
                showInfoMessage(infoMessage);
            }
            if (x == -1 || y == -1) {
                PreferenceStore preferenceStore = ResourceManager.getInstance().getDefaultPreferences();
                // Saved floats are cast to int; the -1.0f default becomes -1 and so keeps the
                // fallback going.
                x = (int) preferenceStore.getFloat("ARG_MAP_X", -1.0f);
                y = (int) preferenceStore.getFloat("ARG_MAP_Y", -1.0f);
                // The saved invalidate flag is read only on this fallback path and only if the
                // arguments did not already ask for it; it is reset at once, so it applies to one
                // load.
                if (!shouldInvalidateMapTilesCache) {
                    shouldInvalidateMapTilesCache = preferenceStore.getBoolean("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE", false);
                    if (shouldInvalidateMapTilesCache) {
                        preferenceStore.edit().putBoolean("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE", false).apply();
                    }
                }
            }
            if (x == -1 || y == -1) {
                x = initialHabitat.getMapX();
                y = initialHabitat.getMapY();
            }
            MapCanvas surface = this.mapView;
            // Without a canvas nothing is bound, so the read arguments and the consumed info
            // message have no effect on the map.
            if (surface != null) {
                surface.setMapState(mapState);
                presenter.bindHabitat(session.session, surface, ResourceManager.getInstance().getDefaultPreferences(), shouldInvalidateMapTilesCache);
                presenter.updateView(new MatrixHelper(), session, session.imageLoader, x, y, initialHabitat, gameSession.getPlayer(), gameSession, mapState);
                presenter.setPlayerIndex(playerId);
                presenter.setSelectedId(allianceId);
                // Political layer, tiles and habitats are refreshed only after the canvas is laid
                // out, when it can draw them.
                surface.runWhenReady(() -> {
                    onMapLaidOut(surface);
                });
            }
        }
    }

    private void onMapLaidOut(MapCanvas mapView) {
        mapView.refreshPolitical();
        mapView.refreshTiles();
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            presenter.applyHabitat(session.session.getHabitatList());
        }
    }

    /**
     * Opens the screen over the castle screen that holds the map, in its tab stack; without such a
     * parent in a modal activity.
     */
    @Override
    public void showFragment(Fragment fragment) {
        Fragment parent = getParentFragment();
        if (parent instanceof FragmentRequest) {
            ((FragmentRequest<?, ?>) parent).push(fragment);
        } else if (getActivity() != null) {
            startActivity(ModalActivity.IntentBuilder.from(this)
                    .withArguments(fragment.getArguments())
                    .build(fragment.getClass()));
        }
    }

    @Override
    public void setTerrainVisible(boolean isVisible) {
        if (this.mapView != null) {
            this.mapView.setTerrainVisible(isVisible);
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    updateHeroesButtonIcon(isVisible);
                });
            }
        }
    }

    /**
     * Not sticky, so it is handled only while the fragment is registered between onViewCreated and
     * onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent _ignored) {
        onLoadData();
        if (FragmentUtils.isSessionConnected(session) && contentView != null && (GameSession2.getInstance().getDefaultValues().featureEventNotification || GameSession2.getInstance().getDefaultValues().featureInGameNotifications)) {
            // The previous notification subscription is cleared before a new one is added, so at
            // most one is active per data update.
            DisposableUtils.clear(this.inGameNotification);
            this.inGameNotification.add(InGameNotificationHelper.displayNotificationDisposable(getContext(), getSchedulerProvider(), contentView, createNotificationListener()));
        }
        if (getActivity() != null) {
            ((GameActivity) getActivity()).onTitleChanged(getNavigationIndex(), _ignored.title);
        }
    }

    /**
     * Hides the legend and clears the presenter's canvas; it is only registered as the legend's
     * click listener.
     */
    private void hideLegend(View v) {
        this.legendView.setVisibility(View.GONE);
        if (presenter != null) {
            presenter.clearCanvas();
        }
    }
}
