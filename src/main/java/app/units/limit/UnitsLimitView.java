/*
 * Callback for UnitsLimitPresenterImpl to deliver the selected type, per-unit limits keyed by type
 * id, and the unit list.
 */
package app.units.limit;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.Map;

import app.model.collections.UnitList;

public interface UnitsLimitView extends BackgroundView {

  void showLimits(PublicHabitat.Type.PublicType habitatType, Map<Unit, SparseIntArray> limits, UnitList units);

}
