package app.welvera;

import app.callback2.ActionCallback;
import app.section.SectionView;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Player2;

/**
 * Implementations act as the lifecycle owner, the section view and the result callback at once.
 */
public interface WelveRaTransitPresenter
    extends ViewLifecycle, SectionView, ActionCallback {
  boolean isEditable();

  void setRoundCount(int size);

  void showPlayerRow(final Player2 player, final int allianceId);

  void dismiss();
}
