/*
 * Fetches a binary property list from the notification URL resource in execute and keeps it as a
 * NotificationList. onSuccess then shows the entry matching the device language through the
 * controller's access$2800. execute fills the notifications field that onSuccess reads, so
 * onSuccess shows nothing while that field is null.
 */
package com.dorrefen.bk.controller;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSObject;
import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.NotificationEntry;
import com.dorrefen.bk.activity.NotificationList;
import com.dorrefen.bk.request.HttpPlistClient;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

/**
 * Task that loads the notifications from the notification URL and shows the one for the current language.
 */
class StartScreenControllerClosure6 extends NetworkTask {
	final StartScreenController controller;
	private NotificationList notifications;
	
	StartScreenControllerClosure6(StartScreenController controller) {
		this.controller = controller;
	}
	
	@Override
	public void execute() throws NetworkException {
		GameSession context = controller.getContext();
		String urlString = context.getString(R.string.notification_url);
		try {
			URL url = new URL(urlString);
			HttpPlistClient client = new HttpPlistClient(url, context.getString(R.string.user_agent_client), context.getClientIdentity().getId(context), context.getRequestOptions());
			NSObject list = BinaryPropertyListParser.parse(client.fetch());
			notifications = NotificationList.fromPlist(list);
		} catch (IOException e) {
			throw new NetworkException(e, NetworkException.Type.NETWORK);
		} catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
	}
	
	@Override
	public void onSuccess() {
		if (this.notifications != null) {
			// The lookup uses the default locale's language code, for example "de"; if there is no
			// entry for it, nothing is shown.
			NotificationEntry notification = this.notifications.forLanguage(Locale.getDefault().getLanguage());
			if (notification != null) {
				StartScreenController.access$2800(controller, notification.message, notification.title);
			}
		}
	}
}
