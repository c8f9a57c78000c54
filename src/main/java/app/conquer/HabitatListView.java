package app.conquer;

import app.model.collections.UnitList;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;
import java.util.Map;

/**
 * View contract for the habitat list. The habitats and their units are both keyed by public
 * habitat type, and submitSelection commits the current choice.
 */
public interface HabitatListView extends BackgroundView {
    void clearHabitats();

    void hideContent();

    void refreshList();

    void showHabitatUnits(PublicHabitat.Type.PublicType publicType, Map map, UnitList unitList);

    void showHabitats(PublicHabitat.Type.PublicType publicType, Map map, List list);

    void submitSelection();
}
