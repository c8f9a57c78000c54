package app.units;

import ui.callbacks.DialogView;
import ui.callbacks.MvpView;

import java.util.Map;

public interface UnitsSelectionView extends MvpView, DialogView
{
    /**
     * Keys are group tags and values the units in each group, in display order.
     */
    void showUnitGroups(Map groups, int selectedUnitId);
}
