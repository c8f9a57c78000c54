/*
 * View callbacks for the units screen: units or transits changed, and a request to show one
 * transit within a session.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.Transit;

interface UnitsView extends ViewLifecycle, ActionCallback {
    void onUnitsChanged();

    void onTransitsChanged();

    void showTransit( Session session,  Transit transit);
}
