package ui.callbacks;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.ui.base.FragmentUtils;

import dialog.DialogArgs;

import ui.goldpopup.GoldPopUp;

/**
 * Shows the gold pop-ups of a screen: a plain confirmation and a speed-up payment choice. It is
 * bound to the screen's fragment while the fragment has a view.
 */
public interface UpgradeDialogView {

    void attachFragment(FragmentUtils fragment);

    void onDestroyView();

    void dismissDialog();

    void showDialog(String title, String message, int goldAmount, Action positiveAction);

    void showAlert(DialogArgs title, DialogArgs message, int goldAmount, Action positiveAction);

    void showSpeedUpPaymentDialog(String title, String message, int goldAmount,
            GoldPopUp.ActionButton speedUpPaymentState, GoldPopUp.ActionButton secondActionButton,
            ResultCallback<GoldPopUp.ActionButton> okAction);

    void showSpeedUpPaymentDialogLocalized(DialogArgs title, DialogArgs message, int goldAmount,
            GoldPopUp.ActionButton speedUpPaymentState, GoldPopUp.ActionButton secondActionButton,
            ResultCallback<GoldPopUp.ActionButton> okAction);
}
