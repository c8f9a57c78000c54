package app.map;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.view.canvas.BuildingViewArea;
import com.dorrefen.bk.ui.view.canvas.BuildingViewPresentation;

import java.util.Iterator;

/**
 * The building areas of a habitat view and their presentations: the castle screen draws, animates
 * and hit-tests its buildings through them.
 */
public interface BuildingProvider {

    Iterator<BuildingViewArea> areaIterator();

    Iterator<BuildingViewPresentation> presentationIterator();

    int size();

    /**
     * The area of the building with the given identifier, or null when the view has none.
     */
    BuildingViewArea findArea(String buildingName);

    /**
     * The areas of the given habitat type.
     */
    BuildingProvider forType(PublicHabitat.Type.PublicType type);
}
