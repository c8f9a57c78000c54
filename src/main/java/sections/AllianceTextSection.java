package sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The sharing rows of another alliance's screen, from the sharings of the player's own alliance
 * with it: with no sharing the player can request one (the callback gets this alliance's id), an
 * incoming request can be accepted or declined, and an own request or an accepted sharing can be
 * ended (these get the sharing id). Without an own alliance, or on the own alliance's screen, there
 * are no rows.
 */
public class AllianceTextSection extends Section {

    private final List<ResultCallback> actions = new ArrayList<>();
    private final List<Integer> titles = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    private AllianceTextSection() {
        setSelectionListener(position -> actions.get(position).onResult(values.get(position)));
    }

    public static AllianceTextSection create(Player2 player, Alliance alliance, ResultCallback onRequest,
                                             ResultCallback onAccept, ResultCallback onDelete) {
        AllianceTextSection section = new AllianceTextSection();
        if (player == null || alliance == null || !player.isInAlliance()
                || player.getAlliance2().getId() == alliance.getId()) {
            return section;
        }
        OwnAlliance own = player.getAlliance2();
        AllianceSharing sharing = findSharing(own, alliance);
        if (sharing == null) {
            section.add(R.string.allianceSharingRequest, onRequest, String.valueOf(alliance.getId()));
        } else if (sharing.isAccepted()) {
            section.add(R.string.allianceSharingEnd, onDelete, sharing.getSharingId());
        } else if (sharing.getSourceId() == alliance.getId()) {
            section.add(R.string.allianceSharingAccept, onAccept, sharing.getSharingId());
            section.add(R.string.allianceSharingDecline, onDelete, sharing.getSharingId());
        } else {
            section.add(R.string.allianceSharingWithdraw, onDelete, sharing.getSharingId());
        }
        return section;
    }

    private static AllianceSharing findSharing(OwnAlliance own, Alliance alliance) {
        List<AllianceSharing> sharings = own.getSharings();
        if (sharings != null) {
            for (AllianceSharing sharing : sharings) {
                if (sharing != null && sharing.involves(alliance)) {
                    return sharing;
                }
            }
        }
        return null;
    }

    private void add(int titleRes, ResultCallback action, String value) {
        titles.add(titleRes);
        actions.add(action);
        values.add(value);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ((MainCell) cell).setTitleRes(context, titles.get(position));
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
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
        return "AllianceTextSection";
    }
}
