package app.combined;

import ui.callbacks.DialogView;
import ui.callbacks.RefreshView;

/**
 * Merges refresh and dialog view capabilities into one type.
 */
public interface CombinedBridge extends RefreshView, DialogView {
}
