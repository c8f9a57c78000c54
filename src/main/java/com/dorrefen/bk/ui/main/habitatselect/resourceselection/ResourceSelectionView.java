/*
 * Lifecycle-bound view that shows one game resource and server session info, and can close itself.
 */
package com.dorrefen.bk.ui.main.habitatselect.resourceselection;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.GameResource;

import app.view.lifecycle.ViewLifecycle;

public interface ResourceSelectionView extends ViewLifecycle {
    void close();

    void setResource(GameResource resource);

    void setServerInfo(GameSession2 serverInfo);
}
