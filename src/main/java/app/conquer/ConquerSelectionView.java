package app.conquer;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.game.HabitatUtils;

import app.view.lifecycle.ViewLifecycle;

/**
 * View contract for one conquer selection. validateLimits checks it, and each show* call fills in
 * one aspect: the habitat type, a resource or unit amount, or the target.
 */
public interface ConquerSelectionView extends ViewLifecycle {
    void validateLimits();

    void showHabitatType(PublicHabitat.Type.PublicType publicType);

    void showResourceSelection(GameResource gameResource, Integer amount);

    void showTransit(Session session, HabitatUtils.HabitatTypeFlags habitatTypeFlags, String name, boolean enabled, boolean highlighted);

    void showUnitSelection(Unit unit, Integer amount);
}
