/*
 * Display callbacks that SupportPresenter drives from updateView and showUnits: progress is
 * hidden, then the target habitat, unit counts, transit and percent control are shown, and then
 * progress is shown again.
 */
package sendsupport;

import android.util.SparseIntArray;

import app.combat.TransitView;

import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;

import dialog.DialogArgs;
import mvp.DialogView;

public interface SupportViewContract extends TransitView, DialogView {
  void showHabitat(PublicHabitat habitat, DialogArgs info);

  void showCategorizedUnits(CategorizedUnits units, SparseIntArray selectedUnits);

  void hideProgress();

  void showTransit(Transit transit, boolean visible);

  void showSupportEnabled(boolean enabled);

  void showSupportPercent(int percent);

  void showUnitCounts(CategorizedUnits units, SparseIntArray selectedUnits);

  void showProgress();
}
