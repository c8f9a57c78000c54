/*
 * Declares one operation: add an option with a position, a title and two callbacks.
 */
package app.city;

import app.callback2.ResultCallback;

public interface UpgradeRequester {
    void addOption(int pos, String title, ResultCallback callback, ResultCallback callback2);
}
