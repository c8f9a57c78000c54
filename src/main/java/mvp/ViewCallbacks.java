package mvp;

import app.callback2.Action;

import dialog.DialogArgs;

import ui.goldpopup.GoldPopUp;

/**
 * The dialogs a section task asks its screen for: a gold payment pop-up whose button runs
 * okAction, and a plain confirmation of a price.
 */
public interface ViewCallbacks {

    void showPaymentDialog(DialogArgs title, DialogArgs message, int playerGold,
            GoldPopUp.ActionButton actionButton, Action okAction);

    void showOkDialog(DialogArgs title, DialogArgs message, int price, Action okAction);
}
