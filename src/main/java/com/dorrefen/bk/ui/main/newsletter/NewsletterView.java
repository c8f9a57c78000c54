/*
 * Declares the newsletter screen's contract on top of the lifecycle and action-callback members: a
 * plain show call and an item variant.
 */
package com.dorrefen.bk.ui.main.newsletter;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.model.Session;

public interface NewsletterView extends ViewLifecycle, ActionCallback {
	void showNewsletter();

	void showNewsletterItem(Session session, AccountManager accountManager, String titleKey);
}
