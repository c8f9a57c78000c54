package app.map2;

import app.callback2.Action;

import mvp.DialogView;
import mvp.MvpView;
import mvp.RefreshView;

/**
 * Aggregates the different map responsibilities into a single view contract.
 */
public interface PoliticalMapView extends MvpView,
        RefreshView, PoliticalViewport, PoliticalCanvas, DialogView {

    /**
     * Redraws the view contents.
     */
    void refreshView();

    void setPoliticalAction(Action action);

    void invalidate();

    void setLegendVisible(boolean legendVisible);

    void setTerrainAction(Action action);

    /**
     * Takes 0 for the default map and 1 for the political map.
     */
    void setMapState(int mapState);

}
