/*
 * Callbacks to show or hide an item tied to a SpeedUpRequester and to set its label and enabled
 * state.
 */
package app.listeners2;

import app.launcher.SpeedUpRequester;

public interface ToggleListener {
	void showItem(SpeedUpRequester requester);
	void hideItem(SpeedUpRequester requester);
	void setLabel(String v);
	void setEnabled(boolean v);
}
