package app.conquer;

import android.util.SparseIntArray;

import app.model.collections.UnitList;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;
import java.util.Map;

/**
 * View contract for the habitat list. The habitats and their units are both keyed by public
 * habitat type, and submit commits the current choice.
 */
public interface HabitatListView extends BackgroundView {
    void clearSelection();

    void hideContent();

    void refresh();

    void showHabitatUnits(PublicHabitat.Type.PublicType publicType, Map<Unit, SparseIntArray> map, UnitList unitList);

    void showHabitats(PublicHabitat.Type.PublicType publicType, Map<GameResource, SparseIntArray> map, List<GameResource> list);

    void submit();
}
