/*
 * Shows the recruiting state of an own alliance as two fixed rows: invited players at position 0
 * and applicants at position 1. Each row has a title, an icon and a subtitle holding the size of
 * the matching player collection. bindCell, getItem and itemCount2 all use those two positions,
 * and any other position throws. Tapping a row goes to a SectionListener, which passes the row
 * position to the callback given to the constructor.
 */
package app.sections3;

import android.content.Context;

import app.callback2.ResultCallback;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.Objects;

/**
 * Displays invited players and applicants.
 */
public final class AllianceRecruitingSection extends app.section.Section {


    /**
     * Read on every bind, so the counts reflect the alliance's player collections at the moment
     * each row is bound.
     */
    private final OwnAlliance alliance;

    public AllianceRecruitingSection(OwnAlliance alliance, ResultCallback callback) {
        super();
        this.alliance = alliance;
        // Only the callback is checked. A null callback fails here with a NullPointerException,
        // while a null alliance fails later at the first bind.
        Objects.requireNonNull(callback);

        setSelectionListener(new SectionListener(callback));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        switch (position) {
            case 0: {
                MainCell cell1 = (MainCell) cell;
                Players players = alliance.getInvitedPlayers();
                cell1.setTitleRes(context, StringIds.invitedPlayers);
                // Example: with three invited players the subtitle is the playerCount string
                // formatted with 3.
                cell1.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.playerCount, players.size()));
                cell1.setImageRes(DrawableIds.invitedIcon);

                break;
            }
            case 1: {
                MainCell cell1 = (MainCell) cell;
                Players players = this.alliance.getApplicants();
                cell1.setTitleRes(context, StringIds.applicants);
                cell1.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.playerCount, players.size()));
                cell1.setImageRes(DrawableIds.applicantsIcon);
                // Only this row calls setContentVisible(false, false); the first row leaves those
                // cell settings untouched.
                cell1.setContentVisible(false, false);
                break;
            }
            default:
                throw new DumbDeveloperException("No item view type for " + position);
        }
    }

    @Override
    public Object getItem(int position) {
        switch (position) {
            case 0:
                return this.alliance.getInvitedPlayers();
            case 1:
                return this.alliance.getApplicants();
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
        }
    }

    @Override
    public int itemCount2() {
        return 2;
    }

    @Override
    protected int headerResId() {
        return StringIds.recruiting;
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "AllianceRecruitingSection";
    }
}
