/*
 * Handles a login reply that arrives as a property list. It turns the reply into a LoginResponse
 * and checks the installed version code against the reply's version info. It then either runs a
 * returned command or hands the response to the controller. Any version error message is shown
 * last, after whichever branch ran.
 */
package com.dorrefen.bk.controller;

import com.dd.plist.NSObject;
import app.support.GameSession;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.command.CommandDispatcher;
import com.dorrefen.bk.model.PlistCallback;
import com.dorrefen.bk.request.LoginResponse;
import com.dorrefen.bk.request.PlistRules;
import com.dorrefen.bk.util.AppUtils;
import com.dorrefen.bk.engine.net.NetworkClientCommand;

/**
 * Callback for processing login responses.
 */
class StartScreenControllerClosure21 implements PlistCallback {
	final StartScreenController controller;
	final GameSession context;
	final BkActivity activity;
	
	StartScreenControllerClosure21(StartScreenController controller, GameSession context, BkActivity activity) {
		this.controller = controller;
		this.context = context;
		this.activity = activity;
	}
	
	@Override
	public void onResult(NSObject result) {
		LoginResponse response = LoginResponse.fromPlist(result);
		int version = AppUtils.getVersionCode(context);
		String clientError = PlistRules.getErrorMessage(version, response.versionInfo);
		boolean hasError = (clientError != null);
		boolean blockLogin = PlistRules.isLoginBlocked(version, response.versionInfo);
		// A blocked login makes the background view unclickable. The view may be null, so the
		// check guards it.
		if (controller.mBackgroundView != null) {
			controller.mBackgroundView.setClickable(!blockLogin);
		}
		// A returned command wins: when one is present, the response itself is not passed on, even
		// if login is not blocked.
		if (response.command != null) {
			// Got a command back
			CommandDispatcher.instance.execute(new NetworkClientCommand(response.command));
		} else if (!blockLogin) {
			// Got a response
			StartScreenController.access$2700(controller, response, context, activity);
		}
		// Everything else has been handled, now show the error
		if (hasError) {
			String title = (response.versionInfo != null) ? response.versionInfo.title : null;
			StartScreenController.access$2800(controller, clientError, title);
		}
	}
}
