package app.welvera;

import mvp.MvpView;

public interface WelveRaTransitView extends MvpView {
  void hideLoading();

  /**
   * Round states arrive as raw ints, together with the habitat and world types.
   */
  void updateRounds(int[] rounds, int habitatType, int worldType);
}
