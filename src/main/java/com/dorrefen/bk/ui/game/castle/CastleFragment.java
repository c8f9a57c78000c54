/*
 * Hosts one castle child screen in a container and switches between a habitat screen (view type 0)
 * and a map (view type 1). For the map it picks RegionsMapFragment or MapFragment depending on
 * whether the selected world has a regions map. showFragment replaces the child, records it and
 * its type, and refreshes the toolbar title. A request that only one kind of child can handle is
 * applied at once when that child is current; otherwise it is stored and handed over by
 * applyPendingArguments after the next child is shown. Such a request is either a render target
 * for the habitat screen or a habitat to focus on a map. saveViewState and applyArguments turn the
 * view type and map state into a Bundle and back.
 */
package com.dorrefen.bk.ui.game.castle;

import mvp.MvpView;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import app.ui.base.FragmentUtils;
import app.ui.base.ViewCreatedFragment;
import org.greenrobot.eventbus.Subscribe;
import app.callback2.ResultCallback;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.main.GameActivity;
import events.WorldMapCenterChangeEvent;
import app.habitat.HabitatFragment;
import app.log.Logger;
import app.map2.MapFragment;
import org.greenrobot.eventbus.ThreadMode;
import regionsmap.RegionsMapFragment;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringKeys;

public class CastleFragment extends ViewCreatedFragment<TopHabitatPresenter, TopHabitatView> implements TopHabitatView {

	/**
	 * Type of the last child shown. It is the default when no bundle names a type, and it is what
	 * gets saved while no child exists.
	 */
	private int viewType = 0;
	/**
	 * The child now in the container. It is null before the first showFragment and after
	 * onDestroyView.
	 */
	private CastleFragment2 currentFragment;

	// Kept until a child fragment that can handle them is shown
	private PendingMapData pendingMapData;
	private PendingHabitatData pendingHabitatData;

	@Override
	protected TopHabitatPresenter createPresenter() {
		return new CastleViewAdapter();
	}
	
	@Override
	protected TopHabitatView createView() {
		// The fragment is its own TopHabitatView, so presenter calls land on methods such as
		// showSnackbarText below.
		return this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		showEmptyState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null root, so the layout's root layout params are not resolved against a
		// parent.
		View view = inflater.inflate(LayoutIds.topHabitatLayout, null);

		// Runs only while no child is set. onDestroyView clears currentFragment, so every fresh
		// view builds a new child.
		if (currentFragment == null) {
			// Saved state takes precedence over launch arguments. After recreation, that bundle
			// holds the view_type written by onSaveInstanceState.
			Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
			// Falls back to the remembered viewType (initially 0) when there is no bundle or the
			// bundle lacks the key.
			int viewType = args != null ? args.getInt("view_type", this.viewType) : this.viewType;

			// The same bundle is passed on, so a map child starts with any requested position and ids.
			showFragment(createFragment(viewType, args));
			// Hands over any request stored while no suitable child was shown.
			applyPendingArguments();
			showEmptyState();
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The child and any undelivered requests are dropped with the view, and their callbacks
		// are never invoked.
		currentFragment = null;
		pendingHabitatData = null;
		pendingMapData = null;
	}

	private String getTitleText2() {
		// The title comes from the child when one is shown, otherwise from the default title
		// string.
		return currentFragment == null ? ResourceManager.getInstance().getStringFromContext(getActivity(), StringKeys.defaultTitle) : currentFragment.getTitleText();
	}

	@Override
	public int getLayoutId() {
		// This value is passed with the title to the navigator's updateToolbar in showFragment.
		return 1;
	}

	/**
	 * A map request (CastleMapArgsBuilder, view_type 1) is shown by the castle tab's root, which takes its arguments
	 * (GameStackFragment.openFragmentWithTitle); the root itself, made without arguments, keeps the drawer icon.
	 */
	@Override
	public boolean hasBackNavigation() {
		return getArguments() != null && getArguments().getInt("view_type", 0) == 1;
	}

	@Override
	public String getLogTag() {
		return "TopHabitatFragment";
	}

	@Override
	protected void onLoadData() {

	}

	public CastleFragment2 getCastleFragment2() {
		return currentFragment;
	}

	/**
	 * getTitleResId4() is compared against the same numbers createFragment() switches on, with 1
	 * for a map.
	 */
	public boolean isMapView() {
		return currentFragment != null && (currentFragment.getTitleResId4() == 1);
	}

	public boolean isPlainView() {
		// Type 0 is the case that createFragment fills with a HabitatFragment.
		return currentFragment != null && (currentFragment.getTitleResId4() == 0);
	}

	/**
	 * Only types 0 and 1 are accepted. Any other value, including a bad view_type read from a
	 * bundle, throws DumbDeveloperException.
	 */
	private CastleFragment2 createFragment(int viewType, Bundle arguments) {
		CastleFragment2 castleFragment;
		switch (viewType) {
		case 0:
			castleFragment = new HabitatFragment();
			// The bundle is handed over as is, and it may be null.
			castleFragment.setArguments(arguments);
			break;
		case 1:
			// Both map branches read the same keys, with -1 marking an absent coordinate or id.
			// Only the regions branch also reads ARG_MAP_REGION_ID.
			if (!session.worlds.getSelectedWorld().hasRegionsMap()) {
				if (arguments != null) {
					int mapState = arguments.getInt("ARG_MAP_STATE", 0);
					int coordX = arguments.getInt("ARG_MAP_X", -1);
					int coordY = arguments.getInt("ARG_MAP_Y", -1);
					int playerId = arguments.getInt("ARG_MAP_PLAYER_ID", -1);
					int allianceId = arguments.getInt("ARG_MAP_ALLIANCE_ID", -1);
					boolean invalidateTileCache = arguments.getBoolean("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE", false);
					int showInfoMessage = arguments.getInt("ARG_SHOW_INFO_MESSAGE", -1);

					// Any map state other than 1 is collapsed to 0. For example, a stored 2 opens
					// the map in state 0.
					castleFragment = new MapFragment.Builder(mapState != 1 ? 0 : 1)
							.setCoordinates(coordX, coordY).setPlayerId(playerId).setAllianceId(allianceId).setInvalidateCache(invalidateTileCache)
							.setInfoMessage(showInfoMessage).build();
				} else {
					// Without a bundle, the map opens in state 0 with the builder's defaults.
					castleFragment = new MapFragment.Builder(0).build();
				}
			} else {
				if (arguments != null) {
					int mapState = arguments.getInt("ARG_MAP_STATE", 0);
					int coordX = arguments.getInt("ARG_MAP_X", -1);
					int coordY = arguments.getInt("ARG_MAP_Y", -1);
					int playerId = arguments.getInt("ARG_MAP_PLAYER_ID", -1);
					int allianceId = arguments.getInt("ARG_MAP_ALLIANCE_ID", -1);
					int regionId = arguments.getInt("ARG_MAP_REGION_ID", -1);
					boolean invalidateTileCache = arguments.getBoolean("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE", false);
					int showInfoMessage = arguments.getInt("ARG_SHOW_INFO_MESSAGE", -1);
					castleFragment = new RegionsMapFragment.Builder(
							mapState != 1 ? 0 : 1)
							.setPosition(coordX, coordY)
							.setPlayerId(playerId)
							.setAllianceId(allianceId)
							.setRegionId(regionId)
							.setShouldInvalidateTilesCache(invalidateTileCache).setInfoMessage(showInfoMessage).build();
				} else {
					castleFragment = new RegionsMapFragment.Builder(0).build();
				}
			}
			break;
		default:
			throw new DumbDeveloperException("No such fragment for type " + viewType);
		}
		return castleFragment;
	}

	/**
	 * Returns null when no child is shown. The keys written here are the ones createFragment()
	 * reads back via applyArguments(), so both must change together.
	 */
	public Bundle saveViewState() {
		if (currentFragment == null) {
			return null;
		}

		Bundle bundle = new Bundle();
		// Only view_type and, for maps, ARG_MAP_STATE are written. On restore, createFragment
		// therefore passes -1 for the position, player, alliance and region ids.
		bundle.putInt("view_type", currentFragment.getTitleResId4());

		if (currentFragment.getTitleResId4() == 1) {
			// The regions branch needs a non-null session, a world with a regions map and a
			// RegionsMapFragment child. Otherwise a MapFragment child still saves its state, and
			// any other child saves none.
			if (session != null && session.worlds.getSelectedWorld().hasRegionsMap() && currentFragment instanceof RegionsMapFragment) {
				bundle.putInt("ARG_MAP_STATE", ((RegionsMapFragment) currentFragment).getMapStateValue());
			} else if (currentFragment instanceof MapFragment) {
				bundle.putInt("ARG_MAP_STATE", ((MapFragment) currentFragment).getMapState());
			}
		}
		return bundle;
	}

	public void applyArguments(Bundle savedState) {
		// A null bundle opens type 0 with null arguments. Unlike onCreateView, this replaces the
		// current child unconditionally.
		int viewType = savedState != null ? savedState.getInt("view_type", 0) : 0;
		showFragment(createFragment(viewType, savedState));
		applyPendingArguments();
	}

	/**
	 * If the first commit throws IllegalStateException, the error is logged and the same replace
	 * is committed through commitAllowingStateLoss(). The finally block runs even if that second commit throws, so
	 * currentFragment and viewType always point at the requested fragment.
	 */
	public void showFragment(CastleFragment2 fragment) {
		try {
			getChildFragmentManager().beginTransaction().replace(MenuIds.topHabitatContainer, fragment).commit();
		} catch (IllegalStateException e) {
			Logger.tag("TopHabitatFragment").error(e);
            getChildFragmentManager().beginTransaction().replace(MenuIds.topHabitatContainer, fragment).commitAllowingStateLoss();
		} finally {
			currentFragment = fragment;
			// viewType follows the new child, so a later save made while no child exists still
			// records this type.
			viewType = currentFragment.getTitleResId4();
			final FragmentActivity activity = getActivity();
			// The toolbar is refreshed only while attached, and the host must be a GameActivity or
			// the cast throws.
			if (activity != null) {
				((GameActivity) activity).getNavigator().updateToolbar(getTitleText2(), getLayoutId());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Lets onCreateView rebuild the same kind of child after recreation.
		outState.putInt("view_type", currentFragment == null ? viewType : currentFragment.getTitleResId4());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean subscribesToEvents() {
	    return true;
	}

	/**
	 * EventBus delivers this on the main thread whatever thread posted the event. The event's
	 * contents are not read.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(@NonNull WorldMapCenterChangeEvent worldMapCenterChangeEvent) {
		showEmptyState();
	}

	public void setMapArguments(String targetGameCoords, ResultCallback optCallback) {
		// A HabitatFragment child takes the target at once; any other child, or none, stores it. A
		// second call before delivery replaces the first, and the first callback is then never
		// run.
		if (currentFragment instanceof HabitatFragment) {
			((HabitatFragment) currentFragment).queueRender(targetGameCoords, optCallback);
		} else {
			pendingMapData = new PendingMapData();
			PendingMapData.setTarget(pendingMapData, targetGameCoords);
			PendingMapData.setCallback(pendingMapData, optCallback);
		}
	}

	public void setHabitatArguments(PublicHabitat habitat, ResultCallback optCallback) {
		// Both map kinds take the habitat at once through their own methods. Otherwise it is
		// stored, replacing any earlier pending habitat.
		if (currentFragment instanceof MapFragment) {
			((MapFragment) currentFragment).focusHabitatWhenReady(habitat, optCallback);
		} else if (currentFragment instanceof RegionsMapFragment) {
			((RegionsMapFragment) currentFragment).scrollToHabitatWhenReady(habitat, optCallback);
		} else {
			pendingHabitatData = new PendingHabitatData();
			PendingHabitatData.setHabitat(pendingHabitatData, habitat);
			PendingHabitatData.setCallback(pendingHabitatData, optCallback);
		}
	}

	/**
	 * Each pending item is cleared only when it is delivered, so it survives a child that cannot
	 * take it. The two habitat checks run in sequence, so whichever map kind is current receives
	 * the habitat.
	 */
	private void applyPendingArguments() {
		if (pendingMapData != null) {
			if (currentFragment instanceof HabitatFragment) {	
				((HabitatFragment) currentFragment).queueRender(PendingMapData.getTarget(pendingMapData),
						PendingMapData.getCallback(pendingMapData));
				pendingMapData = null;
			}
		}

		if (pendingHabitatData != null) {
			if (currentFragment instanceof MapFragment) {
				((MapFragment) currentFragment).focusHabitatWhenReady(PendingHabitatData.getHabitat(pendingHabitatData),
						PendingHabitatData.getCallback(pendingHabitatData));
				pendingHabitatData = null;
			}
		}

		if (pendingHabitatData != null) {
			if (currentFragment instanceof RegionsMapFragment) {
				((RegionsMapFragment) currentFragment).scrollToHabitatWhenReady(PendingHabitatData.getHabitat(pendingHabitatData),
						PendingHabitatData.getCallback(pendingHabitatData));
				pendingHabitatData = null;
			}
		}
    }

	@Override
	public void showSnackbarText(String text) {
		// Forwards to the child, or drops the text when no child is shown.
		FragmentUtils fragmentUtils = currentFragment;
		if (fragmentUtils != null) {
			fragmentUtils.showSnackbarText(text);
		}
	}

	/**
	 * Holds one undelivered render target and its callback until a HabitatFragment is current.
	 */
	private static class PendingMapData {

		private String target;
		private ResultCallback callback;

		static String getTarget(PendingMapData pendingMapData) {
			return pendingMapData.target;
		}

		static ResultCallback getCallback(PendingMapData pendingMapData) {
			return pendingMapData.callback;
		}

		static void setTarget(PendingMapData pendingMapData, String target) {
			pendingMapData.target = target;
		}

		static void setCallback(PendingMapData pendingMapData, ResultCallback callback) {
			pendingMapData.callback = callback;
		}
	}

	/**
	 * Holds one undelivered habitat and its callback until a map child is current.
	 */
	private static class PendingHabitatData {

		private PublicHabitat habitat;
		private ResultCallback callback;

		static PublicHabitat getHabitat(PendingHabitatData pendingHabitatData) {
			return pendingHabitatData.habitat;
		}

		static ResultCallback getCallback(PendingHabitatData pendingHabitatData) {
			return pendingHabitatData.callback;
		}

		static void setHabitat(PendingHabitatData pendingHabitatData, PublicHabitat habitat) {
			pendingHabitatData.habitat = habitat;
		}

		static void setCallback(PendingHabitatData pendingHabitatData, ResultCallback callback) {
			pendingHabitatData.callback = callback;
		}
	}
}
