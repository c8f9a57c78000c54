/*
 * View contract for the habitat list. showHabitats receives the habitats together with int-keyed
 * tables of free, alliance and enemy castles and attack codes, plus the habitat to focus, the sort
 * config, a header flag and the active habitat and sort filter codes. setRefreshing toggles the
 * refresh indicator.
 */
package habitat.sort;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

public interface HabitatSortView extends BackgroundView {

    void showHabitats(List habitats, SparseArray freeCastles,
                      SparseIntArray castleAttackCodes, SparseArray allianceCastles,
                      SparseArray enemyCastles, OwnedHabitat elementToFocus,
                      HabitatUnderAttackSet habitatUnderAttackSet,
                      final HabitatSorter.HabitatSortConfig sortConfig,
                      boolean showHeaders,
                      int habitatFilter,
                      int sortFilter);

    void setRefreshing(boolean show);
}
