package app.ui.base;

import android.app.Activity;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.support.StringIds;
import dialog.DialogArgs;

import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import ui.goldpopup.GoldPopUp;

/**
 * The confirm and purchase dialogs a screen shows, opened on the screen's activity. Nothing is
 * shown while the fragment is detached.
 */
public final class DialogHelper {

    private final FragmentUtils<?, ?> fragment;

    DialogHelper(FragmentUtils<?, ?> fragment) {
        this.fragment = fragment;
    }

    /**
     * Asks to confirm an action that costs the given amount; the message already names it. OK runs
     * the action, cancel does nothing.
     */
    public void showConfirmation(String title, String message, int amount, Action okAction) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            new AlertDialogFactory.Builder()
                    .setTitleText(title)
                    .setMessageText(message)
                    .setPositiveButton(StringIds.ok, (dialog, which) -> okAction.call())
                    .setNeutralButtonResId(StringIds.cancel)
                    .create(activity)
                    .show();
        }
    }

    /** {@link #showConfirmation(String, String, int, Action)} with texts still to be formatted. */
    public void showConfirmation(DialogArgs title, DialogArgs message, int amount, Action okAction) {
        showConfirmation(title.getText(fragment.getContext()), message.getText(fragment.getContext()), amount, okAction);
    }

    /** Same dialog as {@link #showConfirmation}, for a cost paid in the given amount. */
    public void showCostDialog(String title, String message, int cost, Action okAction) {
        showConfirmation(title, message, cost, okAction);
    }

    /**
     * The gold popup with one or two buttons; the chosen button goes to onSelected. Without a
     * primary button the popup offers to buy the missing gold.
     */
    public void showFormattedPurchaseDialog(DialogArgs title, DialogArgs message, int playerGold,
            GoldPopUp.ActionButton firstButton, GoldPopUp.ActionButton secondButton,
            ResultCallback<GoldPopUp.ActionButton> onSelected) {
        if (fragment.getActivity() != null) {
            new GoldPopUp.Factory.Builder()
                    .setActivity(fragment.getGameActivity())
                    .setTitle(title.getText(fragment.getContext()))
                    .setMessage(message.getText(fragment.getContext()))
                    .setPlayerGoldAmount(playerGold)
                    .setFirstActionButton(firstButton)
                    .setSecondActionButton(secondButton)
                    .setPositiveAction(onSelected)
                    .build()
                    .show();
        }
    }
}
