/*
 * Runs a modal list in which the player picks which habitats' troops of one troop type to recall
 * or send back, and passes the list's events to a presenter. The arguments from createArguments
 * fix the troop type, the selected habitat and whether the screen is in recall or send-back mode,
 * and that flag picks the title and dialog texts. onLoadData hands the session's habitats to the
 * presenter, which answers through showTroopCounts, setTroopType and notifyFinished. Checkbox and
 * FAB events are forwarded only while a presenter exists.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.ui.base.BaseFragment;
import app.ui.base.FabContent;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import java.util.Set;

/**
 * Show units.
 */
public class RecallUnitsByTypeFragment
        extends BaseFragment<RecallUnitsView2, RecallUnitsListener> implements RecallUnitsListener {

    /**
     * The habitat id is stored under KEY_SELECTED_HABITAT_ID and read back in onLoadData;
     * KEY_IS_RECALL defaults to true when absent, so missing arguments mean recall mode.
     */
    public static Bundle createArguments(TroopType troopType, int habitatId, boolean isRecall) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_TRANSIT_TYPE, troopType);
        arguments.putSerializable(KEY_SELECTED_HABITAT_ID, habitatId);
        arguments.putBoolean("KEY_IS_RECALL", isRecall);
        return arguments;
    }

    private void onConfirmAll() {
        if (presenter != null) {
            presenter.clearUnits();
        }
    }

    /**
     * Triggered if a user clicked the confirm button.
     */
    private void onConfirmClicked(DialogInterface dialog, int which) {
        if (presenter != null) {
            presenter.refreshUnits();
        }
    }

    /**
     * Maps one row's checkbox to a selection change for that habitat: a checked row selects it and
     * an unchecked one deselects it.
     */
    private void onRecallChanged(boolean isChecked, int habitatId) {
        if (presenter != null) {
            if (isChecked) {
                presenter.selectItem(habitatId);
            } else {
                presenter.deselectItem(habitatId);
            }
        }
    }

    private void onSendAllChanged(boolean isChecked) {
        if (presenter != null) {
            if (isChecked) {
                presenter.selectAll();
            } else {
                presenter.clearSelection();
            }
        }
    }

    /**
     * Closes the screen with RESULT_OK and a flag telling the caller to close the fragment if
     * nothing is left to show.
     */
    @Override
    public void notifyFinished() {
        Intent intent = new Intent();
        intent.putExtra("KEY_SHOULD_CLOSE_FRAGMENT_IF_NOTHING_TO_SHOW", true);
        finishWithResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void setTroopType(TroopType troopType, int selectedHabitatId) {
        // Recall mode is the default when there are no arguments, matching getModalTitleResId.
        boolean isRecall = true;
        if (getArguments() != null) {
            isRecall = getArguments().getBoolean("KEY_IS_RECALL", true);
        }
        String message = isRecall
                ? getString(StringIds.recallUnitsMessage, selectedHabitatId)
                : getString(StringIds.sendUnitsBackMessage, selectedHabitatId);
        String title = getString(isRecall ? StringIds.recallUnitsTitle : StringIds.sendUnitsBackTitle);
        // No dialog is shown while the fragment has no activity; confirming the dialog asks the
        // presenter to refresh the units.
        if (getActivity() != null) {
            new AlertDialogFactory.Builder()
                    .setTitleText(title)
                    .setMessageText(message)
                    .setPositiveButton(StringIds.confirm,
                            this::onConfirmClicked)
                    .setNeutralButtonResId(StringIds.cancel)
                    .create(getActivity())
                    .show();
        }
    }

    @Override
    protected void onLoadData() {

        Session session = this.session != null ? this.session.session : null;
        Bundle args = getArguments();
        // Loading needs a presenter, arguments and a connected session; otherwise nothing is
        // requested and the list stays as it is.
        if (presenter != null && args != null && session != null && session.isConnected()) {
            TroopType troopType =
                    (TroopType) args.getSerializable(KEY_TRANSIT_TYPE);

            int id = args.getInt(KEY_SELECTED_HABITAT_ID);

            // Arguments without a troop type load nothing.
            if (troopType != null) {
                presenter.showUnitsForHabitat(session.getPlayer().getHabitats2(),
                        session.getHabitatList(),
                        id,
                        troopType,
                        ResourceManager.getInstance().getDefaultPreferences()
                );
            }
        }
    }

    @Override
    protected void onSetupModalRecyclerView(
            ViewGroup rootView, LayoutInflater inflater
    ) {
        // The FAB calls onConfirmAll, which asks the presenter to clear units; it is added under
        // number 2, the same number that setLoadingVisible toggles.
        contentHelper
                .addFab(new FabContent(2, this::onConfirmAll, DrawableIds.confirmIcon, inflater, rootView));
    }

    @Override
    protected RecallUnitsView2 createPresenter() {
        return new RecallSelectionPresenter();
    }

    @Override
    protected RecallUnitsListener createView() {
        return this;
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        contentHelper.setVisibleAt(2, isVisible);
    }

    @Override
    public String getLogTag() {
        return "RecallUnitsByTypeFragment";
    }

    @Override
    public int getModalTitleResId() {
        boolean isRecall = true;
        if (getArguments() != null) {
            isRecall = getArguments().getBoolean("KEY_IS_RECALL", true);
        }
        return isRecall ? StringIds.recallUnitsTitle : StringIds.sendUnitsBackTitle;
    }

    @Override
    public void showTroopCounts(
            SparseIntArray modifierSet,
            Set containedHabitatIds,
            int pagerPosition
    ) {
        // Each new set of counts replaces the sections; the select-all callback feeds
        // onSendAllChanged and the per-row callback feeds onRecallChanged with a checked flag and
        // a habitat id.
        contentHelper.setSections(RecallUnitsByTypeSection.create(modifierSet,
                containedHabitatIds,
                pagerPosition,
                selectAll -> onSendAllChanged((Boolean) selectAll),
                (position, habitatId) -> onRecallChanged((Boolean) position, (Integer) habitatId)));
    }

    /**
     * Keys used for {@link Bundle#putSerializable(String, Serializable)}.
     */
    private static final String KEY_TRANSIT_TYPE = "KEY_TRANSIT_TYPE";

    private static final String KEY_SELECTED_HABITAT_ID = "KEY_SELECTED_HABITAT_ID";

}
