/*
 * Package-private view contract for the conquer screen. It combines background and dialog views,
 * shows resources, targets with a selected index, unit counts keyed by string and unit cells, and
 * can reset or submit.
 */
package app.conquer;

import app.model.collections.UnitList;

import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import mvp.DialogView;

import java.util.List;
import java.util.Map;

interface ConquerView extends BackgroundView, DialogView {
    String getTitle(int index);

    void reset();

    void showResources(int amount, int total);

    void showTargets(List<GameResource> targets, int selected);

    void showUnitCounts(Map<String, UnitList> counts, int total, boolean editable);

    void showUnits(List<MainCell.CellData> units, int selected);

    void submit();
}
