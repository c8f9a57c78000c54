/*
 * The view contract the presenter drives: it clears the screen, adds habitat, summary and amount
 * sections in the order they should appear, then calls showSections; it can also trigger a reload
 * and open the unit picker.
 */
package resourcerequest;

import android.util.SparseArray;

import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

interface ResourcesMassActionView extends MassActionView {
    /**
     * In the fragment this reruns the guarded onLoadData.
     */
    void reloadContent();

    void addHabitatSection(OwnedHabitat habitat,
                           List<OwnedHabitat> habitatList, Set<Integer> publicTypes,
                           GameResource gameResource, Unit collectUnit, SparseArray<int[]> resourceSum,
                           SparseArray resourcesTransportSum,
                           SparseArray resourcesRemainingSum);

    void addResourceSection(List<OwnedHabitat> habitatList,
                            Set<Integer> publicTypes, GameResource gameResource,
                            Unit collectUnit, int allSum, int remainingSum, Set<PublicHabitat.Type.PublicType> members);

    /**
     * Displays every section added since the last clearSections.
     */
    void showSections();

    void clearSections();

    void addAmountSection(Resource resource, GameResource gameResource, int amount);

    void openUnitPicker(int resourceId);
}
