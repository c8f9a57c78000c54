package app.conquer;

import com.dorrefen.bk.ui.main.background.BackgroundView;

import mvp.DialogView;

import java.util.List;
import java.util.Map;

/**
 * Contract for the conquer screen. getTitle is indexed, and the list and count methods pair their
 * data with a selected or total value.
 */
interface ConquerView extends BackgroundView, DialogView {
    String getTitle(int index);

    void reset();

    void showResources(int amount, int total);

    void showTargets(List targets, int selected);

    void showUnitCounts(Map counts, int total, boolean editable);

    void showUnits(List units, int selected);

    void submit();
}
