package app.welvera;

import mvp.MvpView;

public interface WelveRaTransitView extends MvpView {
  void hideLoading();

  /**
   * The allowed levels, the minimum unit amount and the chosen amount.
   */
  void showSettings(int[] levels, int minAmount, int amount);

  /** The settings were saved on the server. */
  void onSettingsSaved();
}
