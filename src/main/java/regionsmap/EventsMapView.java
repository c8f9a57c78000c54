/*
 * The map screen's view contract. It joins the MVP, refresh, dialog, canvas-controller and
 * region-map interfaces, and adds calls for loading indicators, target display and focus,
 * selection clearing, interactivity and zoom.
 */
package regionsmap;

import app.callback2.Action;

import com.dorrefen.bk.ui.game.regions.map.canvas.normal.NormalMapCanvasController;

import mvp.DialogView;
import mvp.MvpView;
import mvp.RefreshView;

import app.regionmap.view.RegionMapView;

import app.regionmap.render.PoliticalMapScreen;

public interface EventsMapView extends 
        MvpView, 
        RefreshView,
        PoliticalMapScreen,
        NormalMapCanvasController, 
        RegionMapView, 
        DialogView {

    void showMapLoading();
    void hideMapLoading();
    void showMapTarget(Action target);
    void clearMapSelection();
    void setMapInteractive(boolean enabled);
    void focusMapTarget(Action target);
    void resetMapZoom();
    void setMapZoomLevel(int level);
}
