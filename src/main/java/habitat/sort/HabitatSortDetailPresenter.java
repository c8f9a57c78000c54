/*
 * Habitat sort presenter extended with one call that shows info for an owned habitat under a
 * title.
 */
package habitat.sort;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

public interface HabitatSortDetailPresenter extends HabitatSortPresenter {
    void showHabitatInfo(GameSession2 session, Player2 player, OwnedHabitat linkedObject, String title);
}
