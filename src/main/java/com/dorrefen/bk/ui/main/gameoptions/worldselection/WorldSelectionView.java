package com.dorrefen.bk.ui.main.gameoptions.worldselection;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerWorld;

import java.util.List;

import app.translation.ResourceProvider;
import io.reactivex.Completable;

import mvp.DialogView;

/**
 * World selection screen: the presenter clears the rows, adds the active and the available
 * worlds, then applies them; errors arrive through onFailure.
 */
public interface WorldSelectionView extends DialogView {
    void clearActions();

    void addWorld(BkServerWorld world, boolean isActive);

    void addAvailableWorlds(List<BkServerWorld> availableWorlds);

    void applyActions();

    void selectWorld(BkServerWorld selectedWorld);

    /**
     * Returns RESULT_OK with the chosen world and closes the screen.
     */
    void finishWithResult();

    Session getSession();

    /**
     * The translations the world list fetches after the login response; null skips the fetch.
     */
    ResourceProvider translationRequest();

    /**
     * Completes once the session of the world just selected is loaded; null when there is none.
     */
    Completable loginCompletable();
}
