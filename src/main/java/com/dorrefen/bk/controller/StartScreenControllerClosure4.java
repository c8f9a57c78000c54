/*
 * Dialog button handler that shows the controller's account picker and then dismisses the dialog;
 * the button index is ignored.
 */
package com.dorrefen.bk.controller;

import android.content.DialogInterface;

class StartScreenControllerClosure4 implements DialogInterface.OnClickListener {
	final StartScreenController controller;
	
	StartScreenControllerClosure4(StartScreenController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.showAccountPicker();
		dialog.dismiss();
	}
}
