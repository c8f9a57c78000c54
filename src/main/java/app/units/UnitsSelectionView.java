/*
 * Receives unit groups mapped by tag plus the selected unit id.
 */
package app.units;

import mvp.DialogView;
import mvp.MvpView;

import java.util.Map;

public interface UnitsSelectionView extends MvpView, DialogView
{
    void showUnitGroups(Map groups, int selectedUnitId);
}
