/*
 * Shows the possible relationships toward an alliance and submits the one the user picks.
 * onLoadData reads the alliance from the "alliance_id" argument, takes the session player and
 * hands the alliance to the presenter. The presenter responds by calling sendRequest, which builds
 * the list section. A selection goes to changeRelationship, and the presenter's request callback
 * calls closeWithResult to set RESULT_OK and finish the activity.
 */
package app.alliance.relationship;

import android.app.Activity;

import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.Alliance;

import app.support.LayoutIds;

import app.sections3.ChangeAllianceRelationshipSection;

/**
 * Fragments that provides a list of possible relations for a player object.
 */
public class ChangeAllianceRelationshipFragment extends BaseFragment<RelationshipPresenter, RelationshipView>
        implements RelationshipView {

    /**
     * Filled in onLoadData and read by sendRequest, so the list can only be built after a
     * connected load.
     */
    private Alliance alliance;
    private Player player;

    //region private methods

    private void onRelationSelected(Integer result) {
        // Skips the selection if no presenter has been attached yet.
        if (presenter != null) {
            presenter.changeRelationship(result);
        }
    }

    //endregion

    //region BaseFragment

    @Override
    public int getLayoutId() {
        return LayoutIds.list;
    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session) && presenter != null && getArguments() != null) {
            // A missing argument yields -1, which is passed on to the database lookup unchanged.
            int allianceId = getArguments().getInt("alliance_id", -1);
            alliance = session.session.getDatabase().getAlliance(allianceId);
            player = session.session.getPlayer();
            // Must follow the two assignments above, because setAlliance calls back into
            // sendRequest right away and that reads both fields.
            presenter.setAlliance(alliance);
        }
    }

    @Override
    public String getLogTag() {
        return "ChangeAllianceRelationshipFragment";
    }

    @Override
    protected RelationshipPresenter createPresenter() {
        return new RelationshipPresenterImpl();
    }

    @Override
    protected RelationshipView createView() {
        return this;
    }

    //endregion

    //region RelationshipView

    @Override
    public void sendRequest() {
        // The preselected relation is read from the target alliance toward the player's own
        // alliance, so the session player must be a Player2.
        ChangeAllianceRelationshipSection listSection = new ChangeAllianceRelationshipSection(
                alliance.getRelation(((Player2) player).getAlliance2(), false),
                result -> onRelationSelected((Integer) result));
        contentHelper.setSections(listSection);
    }

    @Override
    public void closeWithResult() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, null);
        }
        finishActivity(); // the modal screen closes with its activity
    }

    //endregion
}
