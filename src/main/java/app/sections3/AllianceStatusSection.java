/*
 * Offers a diplomacy entry point for a foreign alliance. create builds the section only when the
 * viewing player may manage diplomatic relations with that alliance, and returns null otherwise.
 * Row 0 shows the current relation between that alliance and the player's own alliance, and row 1
 * shows a diplomacy button. No row selection listener is set, so the only action is the button,
 * which hands the alliance to the optional callback. getItem, cellClass and bindCell share the
 * same two positions.
 */
package app.sections3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.ResultCallback;
import app.support.StringIds;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.AlliancePermission;
import com.dorrefen.bk.util.game.DiplomacyUtils;

/**
 * Displays current diplomacy relations of given {@code Alliance} with given {@code Player}.
 */
public final class AllianceStatusSection extends app.section.Section {


    private final Alliance alliance;
    private final Player2 player;
    private final ResultCallback callback;

    /**
     * Private, so every instance has passed the permission check in create.
     */
    private AllianceStatusSection(@NonNull Player2 player, @NonNull Alliance alliance, @Nullable ResultCallback callback) {
        super();
        this.alliance = alliance;
        this.player = player;
        this.callback = callback;
    }

    @Nullable
    public static AllianceStatusSection create(@NonNull Player2 player, @NonNull Alliance alliance, @Nullable ResultCallback callback) {
        // The isInAlliance test comes first and short-circuits, so getAlliance is only read for a
        // player who has an alliance.
        boolean isMyAlliance = player.isInAlliance() && (alliance.getId() == (player.getAlliance().getId()));

        int level = player.getAlliancePermission();
        // All three conditions must hold: the player belongs to an alliance, the target is a
        // different alliance, and the player's permission level grants diplomatic relations. For
        // example, a player viewing their own alliance always gets null, so callers must handle
        // the null.
        boolean allowDiplomacy = player.isInAlliance()
                && !isMyAlliance
                && AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.grants(level);
        if (allowDiplomacy) {
            return new AllianceStatusSection(player, alliance, callback);
        } else {
            return null;
        }
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        switch (position) {
            case 0: {
                MainCell cell1 = (MainCell) cell;
                cell1.setContentVisible(false, false);
                // This is the relation type of this alliance toward the player's alliance. Both
                // the title and the image resources below are derived from this one value.
                int diplomacyType = this.alliance.getRelation(player.getAlliance2(),
                        false);
                cell1.setTitleRes(context, DiplomacyUtils.getDiplomacyColorRes(diplomacyType));
                cell1.setImageRes(DiplomacyUtils.getDiplomacyTitleRes(diplomacyType));
                break;
            }
            case 1: {
                ButtonsCell cell1 = (ButtonsCell) cell;
                cell1.setButtons(
                        new ButtonsCell.ButtonItem(context, StringIds.diplomacy)
                                .setAction(this::onDiplomacyClicked)
                );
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
                // Row 0 has no comparable item of its own, so it returns the shared NO_HEADER
                // marker; row 1 uses the button's string resource.
                return app.section.Section.NO_HEADER;
            case 1:
                return StringIds.diplomacy;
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
        return StringIds.diplomacy;
    }

    @Override
    public Class cellClass(int position) {
        switch (position) {
            case 0:
                return MainCell.class;
            case 1:
                return ButtonsCell.class;
            default:
                throw new DumbDeveloperException("No item view type for " + position);
        }
    }

    /**
     * The callback is nullable, so a null callback is skipped when the button is tapped.
     */
    private void onDiplomacyClicked() {
        if (callback != null) {
            callback.onResult(this.alliance);
        }
    }


    @Override
    public String sectionName() {
        return "AllianceStatusSection";
    }
}
