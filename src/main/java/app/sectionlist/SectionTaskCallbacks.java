package app.sectionlist;

import app.callback2.Action;

import dialog.DialogArgs;

import mvp.ViewCallbacks;

import ui.goldpopup.GoldPopUp;

/**
 * Dialog hooks that section tasks call. The dialogId is passed through unchanged so the caller can
 * tell dialogs apart.
 */
public interface SectionTaskCallbacks extends ViewCallbacks {
  void showDialog(DialogArgs title, DialogArgs description, int dialogId, Action action);

  void showDialogWithButton(DialogArgs title, DialogArgs description, int dialogId, GoldPopUp.ActionButton actionButton, Action action);
}
