/*
 * Combines the refresh and dialog view roles into one type, adding no members.
 */
package app.combined;

import mvp.DialogView;
import mvp.RefreshView;

public interface CombinedBridge extends RefreshView, DialogView {
}
