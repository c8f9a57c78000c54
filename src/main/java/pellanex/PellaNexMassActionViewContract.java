/*
 * View operations the restock presenter needs: replacing the summary and habitat sections, and
 * showing a normal or premium confirmation that runs the given action.
 */
package pellanex;

import app.callback2.Action;

import android.util.SparseArray;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

/**
 * View contract of the fill res stock mass action screen.
 */
interface PellaNexMassActionViewContract
        extends MassActionView {
            
    /**
     * totalTime is in seconds; the fragment converts it to minutes.
     */
    void confirmPremiumAction(int totalResources, int totalTime, Action action);
    
    void setSections(List sectionHabitats, Set habitats,
            SparseArray habitatMassActionInfoSet,
            Set flaggedHabitats);
            
    void confirmAction(int totalResources, int totalTime, Action action);
    
}
