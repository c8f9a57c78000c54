package sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.AllianceCollection;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions the viewing player has on another alliance's screen, from the player's invitations
 * and applications: an invitation of this alliance can be accepted (join) or declined (option),
 * an application to it can be revoked (confirm action), and otherwise the player can apply
 * (leave's callback, as the screen wires it). Members of the alliance get no rows. Each callback
 * gets the alliance id.
 */
public class AllianceActionsSection extends Section {

    private final int allianceId;
    private final List<ResultCallback> actions = new ArrayList<>();
    private final List<Integer> titles = new ArrayList<>();

    private AllianceActionsSection(int allianceId) {
        this.allianceId = allianceId;
        setSelectionListener(position -> actions.get(position).onResult(allianceId));
    }

    public static AllianceActionsSection create(int allianceId, Player2 player, ResultCallback onJoin,
                                                ResultCallback onConfirmAction, ResultCallback onLeave,
                                                ResultCallback onOption) {
        AllianceActionsSection section = new AllianceActionsSection(allianceId);
        if (player == null || (player.getAlliance2() != null && player.getAlliance2().getId() == allianceId)) {
            return section;
        }
        if (contains(player.getAllianceInvitations(), allianceId)) {
            section.add(StringIds.joinAllianceTitle, onJoin);
            section.add(R.string.alliance_decline_invitation, onOption);
        } else if (contains(player.getAllianceApplications(), allianceId)) {
            section.add(R.string.alliance_revoke_application, onConfirmAction);
        } else {
            section.add(R.string.action_apply, onLeave);
        }
        return section;
    }

    private static boolean contains(AllianceCollection alliances, int allianceId) {
        return alliances != null && alliances.findById(allianceId) != null;
    }

    private void add(int titleRes, ResultCallback action) {
        titles.add(titleRes);
        actions.add(action);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ((MainCell) cell).setTitleRes(context, titles.get(position));
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public int itemCount2() {
        return titles.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "AllianceActionsSection";
    }
}
