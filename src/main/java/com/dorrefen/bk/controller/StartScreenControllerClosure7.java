/*
 * Dialog button handler that navigates with ScreenNavigator, passing the same controller as both
 * arguments, and then dismisses the dialog.
 */
package com.dorrefen.bk.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.ui.screen.navigation.ScreenNavigator;

class StartScreenControllerClosure7 implements DialogInterface.OnClickListener {
	final StartScreenController controller;
	final StartScreenController outer;
	
	StartScreenControllerClosure7(StartScreenController outer, StartScreenController controller) {
		this.outer = outer;
		this.controller = controller;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ScreenNavigator.navigate(controller, controller);
		dialog.dismiss();
	}
}
