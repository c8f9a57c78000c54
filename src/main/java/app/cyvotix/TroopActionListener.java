/*
 * ViewLifecycle listener with five troop action callbacks, each taking DialogArgs, an int choice
 * and an Action.
 */
package app.cyvotix;

import app.callback2.Action;

import app.view.lifecycle.ViewLifecycle;

import ui.goldpopup.GoldPopUp;

import dialog.DialogArgs;

public interface TroopActionListener extends ViewLifecycle {
    void onSingleAction(DialogArgs args, int choice, Action setRight);

    void onFirstAction(DialogArgs args, DialogArgs args2, int choice, Action choiceDialogResult);

    void onSecondAction(DialogArgs args, DialogArgs args2, int choice, Action choiceDialogResult);

    /**
     * Only this variant also receives a GoldPopUp.ActionButton.
     */
    void onTypedAction(DialogArgs args, DialogArgs args2, int choice, GoldPopUp.ActionButton actionButton, Action choiceDialogResult);

    /**
     * Takes a single DialogArgs, like onSingleAction.
     */
    void onTimedAction(DialogArgs args, int choice, Action timeDialogResult);
}
