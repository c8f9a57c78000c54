/*
 * Presenter contract for the units limit screen: initialize first, then switch habitat types and
 * save single unit limits.
 */
package app.units.limit;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.game.HabitatUtils;

public interface UnitsLimitPresenter extends ViewLifecycle {

  void initialize(HabitatCollection habitat, HabitatUtils.HabitatTypeFlags flags, String key);

  void selectHabitatType(PublicHabitat.Type.PublicType habitatType);

  void saveUnitLimit(Unit unit, Integer limit);
}
