/*
 * Dialog button handler that always dismisses the dialog. Only when the captured world's state
 * value is below 2 does it also start the controller's login task with the captured arguments.
 */
package com.dorrefen.bk.controller;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.model.server.World;

class StartScreenControllerClosure9 implements DialogInterface.OnClickListener {
	final StartScreenController controller;
	final World world;
	final Bundle arguments;
	
	StartScreenControllerClosure9(StartScreenController controller, World world, Bundle arguments) {
		this.controller = controller;
		this.world = world;
		this.arguments = arguments;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (world.state.value < 2) {
			controller.startLoginTask(arguments);
		}
	}
}
