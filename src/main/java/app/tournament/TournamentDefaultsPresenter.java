/*
 * Presenter contract for tournament defaults, where showHabitat and applyDefaults both take the
 * player's Session and applyDefaults also takes the DefaultValues to apply.
 */
package app.tournament;

import androidx.annotation.NonNull;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

public interface TournamentDefaultsPresenter
    extends
        ViewLifecycle,
        ActionCallback {

  void showHabitat(@NonNull Session playerSession);

  void applyDefaults(@NonNull Session playerSession, @NonNull DefaultValues defaults);
}
