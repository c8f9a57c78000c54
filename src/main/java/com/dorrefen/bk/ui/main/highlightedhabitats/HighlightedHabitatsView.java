package com.dorrefen.bk.ui.main.highlightedhabitats;

import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;
import java.util.Set;

import app.inbox.Dismissible;
import dialog.DialogArgs;
import mvp.MvpView;
import ui.callbacks.ItemListView;

/**
 * Display contract for a habitat list dialog: show the list with its selection and limit flags, a
 * message, and counts of total and player habitats, on top of background, dismiss and item-list
 * support.
 */
interface HighlightedHabitatsView extends BackgroundView, MvpView, Dismissible, ItemListView<List<HighlightedHabitat>> {
    void showHabitatsList(DialogArgs dialogArgs, List<HighlightedHabitat> relations, Set<HighlightedHabitat> selectedHabitats, boolean hasLimit, boolean limitedToAlliance, boolean showDismiss);
    void showMessage(String message);
    void showCounts(int totalHabitats, int PlayerHabitats);
}
