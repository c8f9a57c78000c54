/*
 * Contract for the world list screen: besides loading, empty, list and error states, it shows the
 * details or selection state of a single world. It also exposes the session, server config and
 * resource provider through getters for its caller.
 */
package com.dorrefen.bk.ui.main.gameoptions.worldselection;

import mvp.MvpView;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerWorld;

import loading.LoadingView;

import java.util.List;

import app.translation.ResourceProvider;
import server.ServerConfig;

public interface WorldListView extends MvpView, LoadingView {

    void showWorldDetails(BkServerWorld server);

    Session getSession();

    void showLoading();

    void hideLoading();

    void showEmpty();

    void showWorlds(List<BkServerWorld> worlds);

    void showError(Throwable throwable);

    ServerConfig getServerConfig();

    void setWorldSelected(BkServerWorld serverWorld, boolean selected);

    ResourceProvider getResourceProvider();
}
