/*
 * The calls the efforts screen makes into its presenter: toggling the sort order, choosing a
 * grouping, signalling a filter change, and bind. bind supplies the session, game model, defaults
 * and preference store that loading and saving settings need.
 */
package lorsabex;

import app.callback2.ActionCallback;

import androidx.annotation.NonNull;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.AllianceClashes;
import com.dorrefen.bk.model.server.DefaultValues;

import app.view.lifecycle.ViewLifecycle;

import app.model.collections.GameModel;

public interface EffortsPresenter extends ViewLifecycle, ActionCallback {

    void toggleSortOrder();

    void setSortGroup(AllianceClashes.Group group);

    void onFilterChanged();

    void bind(
            @NonNull Session habitat,
            @NonNull GameModel model,
            @NonNull DefaultValues defaultValues,
            @NonNull PreferenceStore settings);
}
