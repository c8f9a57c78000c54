/*
 * Declares map selection callbacks for tap, long press and drag on a region. Each receives a
 * request factory and result callbacks. Other methods set a selection from a session, clear it,
 * and report whether a selection exists or a drag is underway.
 */
package com.dorrefen.bk.ui.game.regions.map.interactors;

import android.graphics.Rect;

import com.dorrefen.bk.model.Session;

import app.net.parse.RxNetHandlerFactory;

import app.callback2.Action;
import app.callback2.ResultCallback;

public interface MapSelectionListener {
    void onRegionTapped(RxNetHandlerFactory request, Rect rect, Action action, ResultCallback resultCallback);
    void onRegionLongPressed(RxNetHandlerFactory request, Rect rect, ResultCallback callback, ResultCallback resultCallback);
    void onRegionDragged(RxNetHandlerFactory request, int x, int y, ResultCallback dragStarted, ResultCallback dragFinished);
    void onRegionSelected(Session session);
    boolean hasSelection();
    void onSelectionCleared();
    boolean isDragging();
}
