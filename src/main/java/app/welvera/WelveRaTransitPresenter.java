package app.welvera;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Player;
import java.util.Set;

/**
 * Presenter of the support settings screen: the selected levels, the unit amount, and saving
 * them; the request handler arrives through ActionCallback.onResult.
 */
public interface WelveRaTransitPresenter
    extends ViewLifecycle, ActionCallback {
  boolean isDirty();
  void setAmount(int amount);
  void initialize(Player player, int habitatId);
  void saveSettings();
  void select(Object id);
  void deselect(Object id);
  Set getSelectedIds();
}
