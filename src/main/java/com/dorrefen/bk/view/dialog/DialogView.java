package com.dorrefen.bk.view.dialog;

import androidx.annotation.Nullable;

import app.ui.util.DialogQueue;

/**
 * Operations for showing, hiding and dismissing a dialog and querying its state.
 */
public interface DialogView {

	void dismiss();

	void dismissSafely();

	void cancel();

	boolean isDismissed();

	boolean isShowing();

	void removeFrom(@Nullable DialogQueue eventManager);

	void present();

	/**
	 * True for a dialog that drops the dialogs queued before it.
	 */
	boolean clearsQueue();

	void show();
}
