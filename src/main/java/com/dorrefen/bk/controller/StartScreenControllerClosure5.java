/*
 * Dialog button handler bound to one URL. On any button it first dismisses the dialog, then opens
 * that URL through AppUtils with the captured activity.
 */
package com.dorrefen.bk.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.util.AppUtils;

class StartScreenControllerClosure5 implements DialogInterface.OnClickListener {
	final StartScreenController controller;
	final BkActivity activity;
	final String url;
	
	StartScreenControllerClosure5(StartScreenController controller, BkActivity activity, String url) {
		this.controller = controller;
		this.activity = activity;
		this.url = url;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppUtils.openUrl(activity, url);
	}
}
