package pellanex;

import android.view.LayoutInflater;

import massaction2.MassActionHabitatCell;

/**
 * The empty inflateLayout override keeps the parent layout from being inflated.
 */
public class PellaNexHabitatsCell extends MassActionHabitatCell {
    
    @Override
    protected void inflateLayout(LayoutInflater inflater) {}
}
