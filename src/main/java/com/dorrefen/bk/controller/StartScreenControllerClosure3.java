/*
 * Dialog button handler that opens the controller's registration prompt and then dismisses the
 * dialog it was clicked in, whichever button it was.
 */
package com.dorrefen.bk.controller;

import android.content.DialogInterface;

class StartScreenControllerClosure3 implements DialogInterface.OnClickListener {
	final StartScreenController controller;
	
	StartScreenControllerClosure3(StartScreenController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.showRegistrationPrompt();
		dialog.dismiss();
	} 
}
