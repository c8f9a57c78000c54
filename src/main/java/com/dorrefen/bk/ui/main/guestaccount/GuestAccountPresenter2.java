/*
 * Declares, as an MvpView, the calls for the guest account screen's start and stop, refresh,
 * account choice, busy state, world loading, account display and tab selection.
 */
package com.dorrefen.bk.ui.main.guestaccount;

import mvp.MvpView;

import com.dorrefen.bk.model.server.BkServerGuestAccount;
import com.dorrefen.bk.model.server.BkServerWorld;

public interface GuestAccountPresenter2 extends MvpView {

	void onStart2();

	void onAccountChosen(String key, int position);

	void onRefresh();

	void clear();

	void onStop3();

	void setBusy(boolean isBusy);

	void loadWorld(BkServerWorld currentWorld);

	void showAccount(BkServerGuestAccount bkServerGuestAccount);

	void selectTab(int position);
}
