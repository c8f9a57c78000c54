/*
 * Value cell whose inflateLayout override leaves the inflater unused.
 */
package pellanex;

import android.view.LayoutInflater;

import massaction2.ValueCellBase;

public class PellaNexHabitatsCell extends ValueCellBase {
    
    protected void inflateLayout(LayoutInflater inflater) {}
}
