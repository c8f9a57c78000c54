/*
 * Dialog button handler that dismisses the dialog first and then opens the controller's support
 * screen.
 */
package com.dorrefen.bk.controller;

import android.content.DialogInterface;

class StartScreenControllerClosure8 implements DialogInterface.OnClickListener {
	final StartScreenController controller;
	
	StartScreenControllerClosure8(StartScreenController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		controller.showSupportScreen();
	}
}
