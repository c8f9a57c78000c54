/*
 * Declares the display contract for a castle screen. One view type merges the base castle,
 * building list, selection host, building error and dialog roles, and adds calls for refresh
 * state, highlight, tab selection, progress and item reload. It also has one show method per
 * content category.
 */
package com.dorrefen.bk.ui.game.castle;

import app.model.collections.ModifierList;

import app.presenter.dialog.SelectionHost;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import java.util.List;

import mvp.BuildingErrorListener;
import mvp.DialogView;
import mvp.MvpView;

public interface CastleFragmentView extends
    CastleBaseView,
    BuildingListView,
    SelectionHost,
    MvpView,
    BuildingErrorListener,
    DialogView {
    void setRefreshing(boolean isRefreshing);

    void setHighlight(boolean highlight);

    void selectTab(int index);

    void reloadItems();

    void refresh();

    void setProgress(int progress);

    /**
     * Most show methods take the same habitat, untyped list and ModifierList first; only the
     * trailing flags differ, so a caller must match each signature's flag order.
     */
    void showBuildings(
        OwnedHabitat habitat,
        List icons,
        ModifierList modifiers,
        boolean animate,
        boolean showModifiers);

    void showOverview(
        OwnedHabitat habitat,
        List icons,
        ModifierList modifiers,
        boolean animate);

    void showResources(
        OwnedHabitat habitat,
        List icons,
        ModifierList modifiers,
        boolean animate,
        boolean isOutdated);

    void setAnimated(boolean isAnimated);

    void showMilitary(
        OwnedHabitat habitat,
        List icons,
        ModifierList modifiers,
        boolean animate);

    void showDefense(
        OwnedHabitat habitat,
        List icons,
        ModifierList modifiers,
        boolean animate);

    void showUnitsList(
        OwnedHabitat habitat,
        List icons,
        ModifierList modifiers,
        boolean showModifiers,
        boolean isOutdated);

    void showPopulation(
        OwnedHabitat habitat,
        List icons,
        ModifierList modifiers,
        boolean animate);

    /**
     * Takes entries rather than icons in the list position.
     */
    void showInventory(
        OwnedHabitat habitat,
        List entries,
        ModifierList modifiers,
        boolean animate,
        boolean showModifiers);

    /**
     * Tile info is the one show call that takes an owner and a BuildingList in place of a habitat,
     * list and modifiers.
     */
    void showTileInfo(
        Player2 owner,
        BuildingList buildings,
        boolean animate);

    /**
     * clearItems and showEmptyState are separate calls, so clearing alone does not imply an
     * empty-state display.
     */
    void clearItems();

    void showEmptyState();

    void setEnabledState(boolean enableState);

}
