/*
 * View callbacks that add two dialogs, one showing a price and one showing the player's gold with
 * a gold pop-up action button. Both take their title and message as DialogArgs, plus an okAction.
 */
package app.sectionlist;

import app.callback2.Action;

import dialog.DialogArgs;

import mvp.ViewCallbacks;

import ui.goldpopup.GoldPopUp;

/**
 * Dialog hooks that section tasks call.
 */
public interface SectionTaskCallbacks extends ViewCallbacks {
  void showOkDialog(DialogArgs title, DialogArgs message, int price, Action okAction);

  void showPaymentDialog(DialogArgs title, DialogArgs message, int playerGold, GoldPopUp.ActionButton actionButton, Action okAction);
}
