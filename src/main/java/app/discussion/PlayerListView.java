/*
 * View contract for a player list: a loading flag, and showing players with type, favorite and
 * exclusive ids, and sorting.
 */
package app.discussion;

import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.Players;

import java.util.Set;

public interface PlayerListView extends MvpView, DialogView {
    void setLoading(boolean loading);

    void showPlayers(int type,
                     Players players,
                     Set<String> favoriteIds,
                     Set<String> exclusiveIds,
                     Players.Sorting sorting);
}
