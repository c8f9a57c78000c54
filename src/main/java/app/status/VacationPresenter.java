/*
 * Presenter for a status screen that shows vacation and attack-protection dialogs through the
 * attached view and refreshes it after the player confirms. showPlayerStatus stores the player
 * model and defaults, then refreshView rebuilds a ProtectionStatus snapshot from the model and
 * pushes both to the view. A confirmed vacation or protection purchase goes to the loader with the
 * host set by onResult. The loader's callback plays a sound and refreshes again; after a purchase
 * the snapshot is forced inactive. onResult and showPlayerStatus must run before any click,
 * because the click handlers read the model, defaults, host and snapshot these set.
 */
package app.status;

import android.content.DialogInterface;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;
import app.support.StringIds;

import mvp.MvpView;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.concurrent.TimeUnit;

import dialog.DialogArgs;

public class VacationPresenter implements StatusContract {

    /**
     * Loader used by both confirmation paths; the presenter refreshes only from its callbacks.
     */
    private final StatusDataLoader helper = new StatusDataLoaderImpl();
    private StatusFragmentView view;
    /**
     * Null until the first showPlayerStatus, which onProtectionClicked depends on.
     */
    private ProtectionStatus protectionStatus;
    private Player2 model;
    private DefaultValues defaultValues;
    /**
     * Passed unchanged to every loader call, so it must be set before a confirmation arrives.
     */
    private RxNetHandlerFactory host;

    @Override
    public void onResult(RxNetHandlerFactory host) {
        this.host = host;
    }

    @Override
    public void attachObserver(MvpView mvpView) {
        setView((StatusFragmentView) mvpView);
    }

    public void setView(StatusFragmentView view) {
        this.view = view;
    }

    @Override
    public void onDestroyView() {
        // Loader callbacks can still arrive after this; refreshView then rebuilds the snapshot but
        // skips the view.
        view = null;
    }

    @SuppressWarnings({"checkstyle:magicnumber", "checkstyle:nestedifdepth"})

    @Override
    public void onVacationClicked() {
        if (view != null) {
            // The dialog title uses the reset date's short form, or an empty string when the model
            // has no reset date.
            int vacationHours = model.getRemainingVacationHours();
            BkDeviceDate vacationEndDate = model.getRemainingVacationHoursResetDate();
            String endDate = vacationEndDate != null ? vacationEndDate.formatShort() : "";
            DialogArgs title = new DialogArgs(StringIds.vacationDialogTitle, endDate);

            boolean vacationIsActive = vacationHours > 0;

            // Splits the remaining hours into days plus leftover hours: 50 hours gives 2 days and
            // 2 hours.
            long days = TimeUnit.HOURS.toDays(vacationHours);
            long hours = vacationHours - TimeUnit.DAYS.toHours(days);
            // With no hours left, the unavailable message takes no arguments and the dialog gets
            // false as its flag.
            DialogArgs message = vacationIsActive ?
                    new DialogArgs(StringIds.vacationStartMessage, days, hours, defaultValues.vacationDelayHours, defaultValues.minimumVacationHours) :
                    new DialogArgs(StringIds.vacationUnavailableMessage);
            // The lambda captures vacationIsActive, so confirming with zero hours left makes no
            // loader call.
            view.showConfirmDialog(
                    title, message, vacationIsActive, (dialog, which) -> onVacationConfirmed(vacationIsActive, dialog, which));
        }
    }

    @Override
    public void showPlayerStatus(Player2 playerStatus, DefaultValues defaultValues) {
        this.model = playerStatus;
        this.defaultValues = defaultValues;
        // false keeps the snapshot's active flag as derived from the model.
        refreshView(false);
    }

    @SuppressWarnings("checkstyle:magicnumber")
    @Override
    public void onProtectionClicked() {
        // canProtect is true only when not on vacation, with no cooldown date and no running
        // protection.
        if (protectionStatus.canProtect()) {
            int cost = protectionStatus.protectionCost(defaultValues);
            Action action = () -> this.confirmProtectionCost(cost);
            DialogArgs title = new DialogArgs(StringIds.protectionTitle);
            // Integer conversion truncates, so 90 runtime minutes show as 1 hour.
            int runtimeHours = (int) TimeUnit.MINUTES.toHours(defaultValues.attackProtectionRuntimeMinutes);
            // Free path: a two-button message dialog whose confirm runs the purchase action
            // through invokeCallback.
            if (cost == 0) {
                DialogArgs message = new DialogArgs(StringIds.freeProtectionMessage, protectionStatus.remainingFreeTimes(defaultValues), runtimeHours);
                view.showMessageDialog(title, message, StringIds.protectionConfirmButton, StringIds.protectionCancelButton, (dialog, which) -> invokeCallback(action, dialog, which));
            } else {
                DialogArgs.DialogArg playerRank = new DialogArgs.DialogArg(StringIds.protectionCostUnit);
                // The same unit argument follows both the cost and the player's gold in the
                // message.
                DialogArgs message = new DialogArgs(StringIds.paidProtectionMessage, cost, playerRank, model.getGold(), playerRank, runtimeHours);
                // Paid path: the view gets cost and gold and decides whether and when to run the
                // action.
                view.showTimedConfirm(cost, model.getGold(), title, message, action, defaultValues.featurePremiumPopupsNew);
            }
        }
    }

    void resetProtectionStatus(boolean reset) {
        // The snapshot starts active only when the model says the player is not on vacation.
        protectionStatus = new ProtectionStatus(model.getAttackProtectionEnd(), model.getAttackProtectionCooldownEndDate(), model.getVacationStartDate(), !model.isOnVacation(), model.getNumberOfFreeAttackProtectionsUsed());
        if (reset) {
            // After a purchase, the snapshot is marked inactive, so canProtect is false until a
            // refresh without reset.
            ProtectionStatus.updateActive(protectionStatus, false);
        }
    }

    /**
     * Dialog and button id are ignored; any button routed here runs the action.
     */
    private static void invokeCallback(Action action, DialogInterface dialog, int id) {
        action.call();
    }

    private void confirmProtectionCost(int cost) {
        // The cost goes to the loader as the id; on success, showVacationDialog plays the purchase
        // sound and refreshes with reset.
        helper.loadStatusById(host, cost, this::showVacationDialog);
    }

    private void onVacationConfirmed(boolean withRank, DialogInterface dialog, int id) {
        // withRank is the active flag captured at click time; false means nothing is sent.
        if (withRank) {
            helper.loadStatus(host, this::hideVacationDialog);
        }
    }

    private void hideVacationDialog() {
        SoundManager.playSuccess();
        refreshView(false);
    }

    private void showVacationDialog() {
        SoundManager.playPurchase();
        refreshView(true);
    }

    private void refreshView(boolean reset) {
        resetProtectionStatus(reset);
        // The field is read once, so the null check and the call use the same reference.
        StatusFragmentView view = this.view;
        if (view != null) {
            view.showStatus(model, protectionStatus);
        }
    }

    /**
     * Snapshot of protection state built from the model on each refresh; only active can change
     * after construction.
     */
    public static class ProtectionStatus {
        public final BkDeviceDate activeUntil;
        final BkDeviceDate lastAttackDate;
        final BkDeviceDate vacationDate;
        final int freeTimesUsed;
        boolean active;

        public ProtectionStatus(BkDeviceDate activeUntil, BkDeviceDate lastAttackDate, BkDeviceDate vacationDate, boolean active, int freeTimesUsed) {
            this.active = active;
            this.activeUntil = activeUntil;
            this.lastAttackDate = lastAttackDate;
            this.vacationDate = vacationDate;
            this.freeTimesUsed = freeTimesUsed;
        }

        static void updateActive(ProtectionStatus ps, boolean active) {
            ps.setActive(active);
        }

        private void setActive(boolean active) {
            this.active = active;
        }

        boolean canProtect() {
            // Example: not on vacation, no cooldown date and no end date gives true; any cooldown
            // date gives false.
            return this.active && lastAttackDate == null && activeUntil == null;
        }

        int protectionCost(DefaultValues defaultValues) {
            // free while free uses remain
            return remainingFreeTimes(defaultValues) > 0 ? 0 : defaultValues.attackProtectionCost;
        }

        int remainingFreeTimes(DefaultValues defaultValues) {
            // Goes negative if more uses are recorded than allowed; protectionCost then charges
            // the full price.
            return defaultValues.attackProtectionNumberOfFreeTimes - freeTimesUsed;
        }

        /**
         * True while a bought attack protection runs.
         */
        boolean isProtected() {
            return activeUntil != null && activeUntil.hasRemaining();
        }

        boolean isVacationActive() {
            // True only while the stored vacation start date is still ahead.
            return vacationDate != null && vacationDate.isInFuture();
        }
    }
}
