/*
 * Builds the disband-units screen for one building: the presenter fills a list of sections through
 * the view callbacks, and the content helper displays them. The callbacks are clearSections,
 * addSelectAllSection, showCategorizedUnits and addDisbandSection, and showSections hands the
 * collected sections to the content helper. Selection changes made in a units section, the
 * select-all checkbox or the reset menu item are all forwarded to the presenter, which owns the
 * selection state. Disbanding only runs after the user confirms it in a dialog. A habitat change,
 * a sticky event or a data update reloads the units from the global game state and the session's
 * habitat list.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import app.ui.base.BaseMvpFragment;
import app.ui.base.MenuConfig;

import org.greenrobot.eventbus.EventBus;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.game.castle.interaction.sections.UnitsSection;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import org.greenrobot.eventbus.Subscribe;

import events.HabitatChangedEvent;
import events.DataUpdatedEvent;
import events.StickyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import app.section.Section;

public class DisbandUnitsFragment extends BaseMvpFragment<DisbandUnitsPresenter, DisbandUnitsView> implements DisbandUnitsView {
    private static final String ARG_BUILDING_PRIMARY = "ARG_BUILDING_PRIMARY";
    /**
     * Holds the pending sections between clearSections and showSections. Entries are only added by
     * the view callbacks, and nothing is displayed until showSections copies the list.
     */
    private final List sections = new ArrayList();

    public static DisbandUnitsFragment newInstance(int buildingPrimary) {
        DisbandUnitsFragment fragment = new DisbandUnitsFragment();
        // The building primary is read back in onLoadData; without it no units are loaded.
        Bundle args = new Bundle(1);
        args.putInt(ARG_BUILDING_PRIMARY, buildingPrimary);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each UnitsSection calls this with the shared selection array whenever a count changes. If
     * the presenter is already gone, the change is dropped.
     */
    private void onUnitsChanged(SparseIntArray selectedUnits) {
        if (this.presenter != null) {
            this.presenter.setSelectedUnits(selectedUnits);
        }
    }

    @Override
    public String getLogTag() {
        return "DisbandUnitsFragment";
    }

    @Override
    public int getNavigationIndex() {
        return 1;
    }

    /**
     * Reset is only reported as handled while a presenter exists; without one the click falls
     * through as unhandled (false).
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == MenuIds.toggleList) {
            this.contentHelper.toggleSections();
            return true;
        } else if (item.getItemId() == MenuIds.resetSelection && this.presenter != null) {
            this.presenter.resetSelection();
            return true;
        } else {
            return false;
        }
    }

    private void onCheckedChanged(boolean checked) {
        if (this.presenter != null) {
            this.presenter.selectAll(checked);
        }
    }

    /**
     * The dialog needs an activity for its context, and its confirm action calls the presenter, so
     * the dialog is not shown when either one is missing.
     */
    private void showDisbandDialog() {
        if (getActivity() == null || this.presenter == null) {
            return;
        }
        new AlertDialogFactory.Builder()
                .setTitleResId(StringIds.disbandTitle)
                .setMessageResId(StringIds.disbandMessage)
                .setPositiveButton(StringIds.disband, (dialog, which) -> onDisbandConfirmed(dialog, which))
                .setNeutralButton(StringIds.cancel, (dialog, which) -> onDisbandCancelled(dialog, which))
                .create(getActivity())
                .show();
    }


    @Override // com.dorrefen.bk.ui.game.castle.units.DisbandUnitsView
    public void showCategorizedUnits(CategorizedUnits categorizedUnits, SparseIntArray selectedUnits, boolean reverseOrder) {
        // Collections.reverse works in place on the list that getCategories returns, so with
        // reverseOrder the sections are added last category first.
        List<CategorizedUnits.Category> displayedUnitCategories = categorizedUnits.getCategories();
        if (reverseOrder) {
            Collections.reverse(displayedUnitCategories);
        }
        for (CategorizedUnits.Category unitCategory : displayedUnitCategories) {
            // All category sections receive the same selectedUnits array, and every change they
            // report goes through onUnitsChanged to the presenter.
            UnitsSection unitsSection = UnitsSection.create(selectedUnits, unitCategory, false, (ResultCallback) value -> onUnitsChanged((SparseIntArray) value), null);
            this.sections.add(unitsSection);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sections capture callbacks into this fragment, so they are dropped together with the
        // view.
        this.sections.clear();
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull HabitatChangedEvent e) {
        // After reloading, the sticky event is removed so that a later registration does not
        // deliver it again and trigger a second reload.
        onLoadData();
        EventBus.getDefault().removeStickyEvent(e);
    }

    @Override
    protected void onLoadData() {
        // Reload needs the session, presenter and arguments; otherwise the event is ignored.
        if (this.session != null && this.presenter != null && getArguments() != null) {
            int buildingPrimary = getArguments().getInt(ARG_BUILDING_PRIMARY);
            // Bundle.getInt yields 0 when the key is absent; newInstance always stores it.
            this.presenter.loadUnits(GameSession2.getInstance().getGameState(), this.session.session.getHabitatList(), buildingPrimary);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull StickyEvent e) {
        onLoadData();
        EventBus.getDefault().removeStickyEvent(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent e) {
        // DataUpdatedEvent is not sticky, so there is nothing to remove after the reload.
        onLoadData();
    }

    private  void openUnitsScreen() {
        showInfoMessage(578);
    }

    private  void onDisbandConfirmed(DialogInterface dialog, int which) {
        this.presenter.disbandUnits();
    }

    private static  void onDisbandCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override // com.dorrefen.bk.ui.game.castle.units.DisbandUnitsView
    public void addDisbandSection(int totalRecruited) {
        // The button section takes two actions: the first opens the confirmation dialog and the
        // second shows an info message.
        this.sections.add(new DisbandUnitsButtonSection(totalRecruited, () -> showDisbandDialog(), () -> openUnitsScreen()));
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.disbandUnits, item -> onMenuItemClick(item));
    }

    @Override
    protected DisbandUnitsPresenter createPresenter() {
        return new DisbandUnitsPresenterImpl();
    }

    @Override
    protected DisbandUnitsView createView() {
        return this;
    }

    @Override // com.dorrefen.bk.ui.game.castle.units.DisbandUnitsView
    public void showSections() {
        // Only a snapshot array is handed over, so sections added afterwards stay invisible until
        // showSections runs again.
        this.contentHelper.setSections((Section[]) this.sections.toArray(new Section[0]));
    }

    @Override
    public int getTitleResId2() {
        return StringIds.disbandUnits;
    }

    @Override // com.dorrefen.bk.ui.game.castle.units.DisbandUnitsView
    public void addSelectAllSection(int totalUnits, boolean allSelected) {
        // The checkbox reports a Boolean, and the presenter applies selectAll with it.
        this.sections.add(new SelectAllUnitsSection(totalUnits, allSelected, value -> onCheckedChanged((Boolean) value)));
    }

    @Override // com.dorrefen.bk.ui.game.castle.units.DisbandUnitsView
    public void clearSections() {
        this.sections.clear();
    }
}
