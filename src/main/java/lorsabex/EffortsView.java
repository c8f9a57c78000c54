/*
 * The rendering calls a redraw makes in order: clear, an optional loading row, clashes by section,
 * show, then highlight the grouping.
 */
package lorsabex;

import com.dorrefen.bk.model.alliance.AllianceClashes;

import java.util.Map;

import mvp.MvpView;

public interface EffortsView extends MvpView {

    void showItems();

    void clearItems();

    void addLoading();

    void showClashes(Map clashes);

    void highlightGroup(AllianceClashes.Grouping group);
}
