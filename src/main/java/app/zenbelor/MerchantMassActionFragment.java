/*
 * Screen that lets the user pick habitats and a trade date, then start the trade, drawing whatever
 * its presenter asks for. onCreateView creates and attaches the popup helper before the superclass
 * builds the view, and onDestroyView releases it. onLoadData hands the session to the presenter,
 * which answers through showTradeSections, the two confirm dialogs, showDateDialog and
 * onSettingsChanged. User input goes back the other way: section clicks, the date dialog request
 * and the floating button each reach the presenter through a small private method that does
 * nothing while the presenter is null.
 */
package app.zenbelor;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.view.dialog.DateTimeDialogs;
import com.dorrefen.common.model.BkDeviceDate;

import dialog.DialogArgs;

import ui.goldpopup.GoldPopUp;

import app.cyvotix.ActionHandlerImpl;
import app.cyvotix.TroopActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import massaction2.MassActionFragment;

import app.section.Section;

import app.support.DrawableIds;
import app.support.StringIds;

import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

public class MerchantMassActionFragment extends MassActionFragment<MerchantView, MerchantPresenterView> implements MerchantPresenterView {

    /**
     * Lives only from onCreateView to onDestroyView; both confirm-dialog methods check for null,
     * so late presenter callbacks show nothing.
     */
    private TroopActionListener habitatHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached before super.onCreateView runs, so the helper already exists once the view is
        // being built.
        habitatHelper = new ActionHandlerImpl();
        habitatHelper.attachObserver(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getLogTag() {
        return "ZenbeLorMassActionFragment";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released after the superclass teardown and set to null so a second onDestroyView or a
        // late dialog request does not reach it.
        if (habitatHelper != null) {
            habitatHelper.onDestroyView();
            habitatHelper = null;
        }
    }

    @Override
    protected void onLoadData() {
        // Without a connected session or a presenter nothing loads; a delayed refresh that fires
        // after either is gone does nothing.
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            // The listener goes in before initialize, because the presenter's request methods send
            // nothing while their listener is null.
            presenter.setListener(getRequestHolder());
            presenter.initialize(session.session, GameSession2.getInstance(), session.session.getToken(), GameSession2.getInstance().hasGlobalSilver());
        }
    }

    private void notifyShowInfo() {
        if (presenter != null) {
            // The presenter answers by calling showDateDialog with its current selected date.
            presenter.openTradeDateDialog();
        }
    }

    private void notifyHabitatChanged(OwnedHabitat habitat, Boolean isChecked) {
        if (presenter != null) {
            presenter.onHabitatSelected(habitat, isChecked);
        }
    }

    private void notifyTypeChanged(PublicHabitat.Type.PublicType option, Boolean state) {
        if (presenter != null) {
            presenter.selectPublicType(option, state);
        }
    }

    @Override
    public void showTradeSections(List availableHabitats,
                                  Set selectedIds,
                                  SparseArray resourceValues,
                                  BkDeviceDate selectedDate,
                                  BkDeviceDate tradingEndDate,
                                  Set flaggedIds) {
        List<Section> sections = new ArrayList<>();
        // Summary comes first; its type toggles go to notifyTypeChanged, any row click opens the
        // date dialog, and the summary cell's button schedules a reload.
        sections.add(new MerchantSummarySection(availableHabitats, selectedIds, selectedDate, tradingEndDate, flaggedIds,
                (option, state) -> notifyTypeChanged((PublicHabitat.Type.PublicType) option, (Boolean) state),
                this::notifyShowInfo, this::scheduleRefresh));
        // Each habitat checkbox change is cast back to OwnedHabitat and Boolean before reaching
        // the presenter.
        sections.add(MerchantHabitatsSection.createIfNotEmpty(availableHabitats, selectedIds, resourceValues,
                (habitat, isChecked) -> notifyHabitatChanged((OwnedHabitat) habitat, (Boolean) isChecked)));
        // Replaces the shown sections in the order built above.
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    private DialogArgs buildSummaryLabel(boolean reschedule) {
        // reschedule is the presenter's cooldown flag, so an active trade shows the reschedule
        // text instead of the activate text.
        int cooldownMessage = reschedule ? StringIds.rescheduleMessage : StringIds.activateMessage;
        return new DialogArgs(cooldownMessage);
    }

    private DialogArgs buildCounterLabel(boolean reschedule, int cooldownCost, int goldTotal) {
        DialogArgs.DialogArg defaultGold = new DialogArgs.DialogArg(StringIds.gold);
        int format = reschedule ? StringIds.rescheduleCostFormat : StringIds.activateCostFormat;
        // Format arguments are cost, gold label, player total, gold label; a cost of 140 with 500
        // gold becomes (140, gold, 500, gold).
        return new DialogArgs(format, cooldownCost, defaultGold, goldTotal, defaultGold);
    }

    @Override
    protected void onSetupModalRecyclerView(ViewGroup container, LayoutInflater inflater) {
        // Clicking the floating button starts the mass action flow, shown with the icon from
        // getLayoutId4.
        contentHelper.addFab(new FabContent(2, this::onMassActionRequested, getLayoutId4(), inflater, container));
    }

    private void onMassActionRequested() {
        if (presenter != null) {
            presenter.onMassActionClicked();
        }
    }

    private void scheduleRefresh() {
        // A fixed 350 ms wait before onLoadData runs again.
        refreshAfter(350);
    }

    /** Reloads the screen after the given milliseconds, while its view still exists. */
    private void refreshAfter(int delayMillis) {
        View view = getView();
        // With no view the reload is dropped; once posted, it runs onLoadData, which rechecks
        // session and presenter itself.
        if (view != null) {
            view.postDelayed(this::onLoadData, delayMillis);
        }
    }

    @Override
    public void showConfirmDialog(int cooldownPrice, boolean reschedule, Action confirmAction) {
        // Skipped when the session is disconnected or the helper was released, so the presenter's
        // confirmAction is never passed on.
        if (FragmentUtils.isSessionConnected(session) && habitatHelper != null) {
            DialogArgs summaryArg = buildSummaryLabel(reschedule);
            // Gold is read from the current player at the moment the dialog is built.
            DialogArgs counterArg = buildCounterLabel(reschedule, cooldownPrice, session.session.getPlayer().getGold());
            habitatHelper.onFirstAction(summaryArg, counterArg, cooldownPrice, confirmAction);
        }
    }

    @Override
    public void showDateDialog(BkDeviceDate initial, ResultCallback callback) {
        // Without an activity no picker appears and the callback is never called, so the presenter
        // keeps its old date.
        if (getActivity() != null) {
            DateTimeDialogs.showTimePickerDefault(getActivity(), callback, initial);
        }
    }

    @Override
    public void showPremiumConfirmDialog(int cooldownCost, boolean reschedule, Action confirmAction) {
        if (FragmentUtils.isSessionConnected(session) && habitatHelper != null) {
            // Read once here so the text and the button's enabled check use the same gold value.
            int playerGold = session.session.getPlayer().getGold();
            DialogArgs summaryArg = buildSummaryLabel(reschedule);
            DialogArgs counterArg = buildCounterLabel(reschedule, cooldownCost, playerGold);
            int format = reschedule ? StringIds.rescheduleButton : StringIds.activateButton;
            // The button is enabled only when gold covers the cost: 140 gold for a cost of 140
            // enables it, 100 gold does not.
            GoldPopUp.ActionButton goldAction = new GoldPopUp.ActionButton(DrawableIds.goldIcon, format, cooldownCost, playerGold >= cooldownCost);
            // Unlike showConfirmDialog, the player's gold is passed here instead of the price.
            habitatHelper.onTypedAction(summaryArg, counterArg, playerGold, goldAction, confirmAction);
        }
    }

    @Override
    public void onSettingsChanged() {
        // Called by the presenter after a back-press submit returns, and closes the hosting
        // activity.
        finishActivity();
    }

    @Override
    protected MerchantView createPresenter() {
        // The presenter is built with this fragment's scheduler provider.
        return new MerchantPresenter(getSchedulerProvider());
    }

    @Override
    protected MerchantPresenterView createView() {
        // The fragment itself is the view the presenter talks to.
        return this;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.zenbeLorTitle;
    }

    /**
     * Supplies the icon drawable for the floating button.
     */
    protected int getLayoutId4() {
        return DrawableIds.massActionIcon;
    }
}
