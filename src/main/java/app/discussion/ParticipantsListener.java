/*
 * View callback that receives a sorted participant list and a refresh flag.
 */
package app.discussion;

import com.dorrefen.bk.model.Players;

import mvp.DialogView;
import mvp.MvpView;

public interface ParticipantsListener extends MvpView, DialogView {

    void onParticipantsSorted(Players entry, Players.Sorting sorting, boolean isRefresh);
}
