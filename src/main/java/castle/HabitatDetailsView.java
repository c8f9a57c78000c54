/*
 * Declares the view contract for a habitat details screen. It shows player, ally, player-menu,
 * settings and hero details, world state and a public habitat, switches a loading indicator on and
 * off, and can close itself. It also carries the MvpView and RefreshView contracts it extends.
 */
package castle;

import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;

import regions.RegionViewModel;

public interface HabitatDetailsView extends MvpView, RefreshView {
  void showPlayerInfo(Player2 player);

  void showAllianceMember(Player2 ally);

  void showLoading();

  void hideLoading();

  void close();

  void showWorldState(Worlds worlds, Habitable world);

  void showPublicHabitat(PublicHabitat publicHabitat, boolean isCastleView);

  void showPlayerMenu(Player2 user);

  void showHeroDetails(Player2 user, RegionViewModel model, Hero hero, LordSkillState skillState,
      RegionCountry country, boolean zoomedFarAway);

  void showPlayerSettings(Player2 user);
}
