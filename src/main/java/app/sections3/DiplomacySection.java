/*
 * Renders one row per DiplomacyEntry from items, with the entry's name, a relation icon and a
 * subtitle that depends on mode. In edit mode, each row carries a checkbox whose changes reach
 * editListener with the target alliance id, and row taps are not wired. Otherwise, a tap resolves
 * the target alliance through the Database and passes its id to the callback. With canRemove, a
 * remove button sends the target alliance id to removeListener.
 */
package app.sections3;

import android.content.Context;

import androidx.annotation.NonNull;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.DiplomacyEntry;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import java.util.List;

/**
 * Section used to display Diplomacy status of world`s alliances as seen by given player. If player
 * has permission to change/remove relations, then these actions can be triggered as well.
 */
public final class DiplomacySection extends Section {


    /**
     * The values 910, 804 and 805 select fixed headers, and 805 also switches the subtitle to an
     * open enemy count. Any other value is treated as a relation type when choosing the header.
     */
    private final int mode;
    private final ResourceManager game;
    private final Database player;
    private final boolean canEdit;
    private final boolean canRemove;
    private final List items;
    private final ResultCallback removeListener;
    private final FormattedText editListener;
        
    public DiplomacySection(@NonNull Database player, @NonNull List items,
                            int mode, boolean canEdit, boolean canRemove,
                            @NonNull ResultCallback callback, 
                            @NonNull ResultCallback removeListener,
                            @NonNull FormattedText editListener) {
        super();
        this.game = ResourceManager.getInstance();
        this.player = player;
        this.items = items;
        this.mode = mode;
        this.canEdit = canEdit;
        this.canRemove = canRemove;
        this.removeListener = removeListener;
        this.editListener = editListener;
        
        // A selection listener is installed only outside edit mode, so in edit mode tapping a row
        // reports nothing.
        if (!canEdit) {
            setSelectionListener((position) -> notifyAlliance(callback, position));
        }
    }

    private void notifyAlliance(@NonNull ResultCallback callback, int position) {
        Alliance alliance = this.player.findAlliance(((DiplomacyEntry) items.get(position)).getTargetAllianceId());

        // If no alliance with the entry's target id is found, the tap is dropped. The callback
        // receives the found alliance's id, not the alliance object.
        if (alliance != null) {
            callback.onResult(alliance.getId());
        }
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell cell1 = (MainCell) cell;
        DiplomacyEntry entry = (DiplomacyEntry) items.get(position);

        // alliance name
        if (entry.getName() != null) {
            cell1.setTitle(entry.getName());
        }
        cell1.setImageRes(DiplomacyUtils.getDiplomacyTitleRes(entry.getRelationship()));

        // subtitles
        if (this.mode == 805) {
            String count = game.formatNumberWithSeparator(entry.getStatus());
            cell1.setSubtitleFormatted(context, StringIds.openEnemyCount, count);
        } else {
            cell1.setSubtitle(game.formatNumberWithSeparator(entry.getRank()));
        }
        // True for every row but the last; with three entries, rows 0 and 1 pass true and row 2
        // passes false.
        cell1.setContentVisible(position < itemCount2() - 1, true);

        if (canEdit) {
            // Each bind starts the checkbox unchecked. The section keeps no record of checked
            // entries and only forwards each change.
            cell1.setCheckBox(false, (it) -> onEditChanged(entry, (Boolean) it));
        } else {
            // Edit mode takes precedence, so the remove button appears only when canEdit is false.
            if (canRemove) {
                cell1.setImageButton(DrawableIds.removeIcon, game.getStringFromContext(context, StringIds.removeRelation),
                        () -> onRemoveClicked(entry));
            }
        }
    }

    @Override
    protected int headerResId() {
        int resId;
        if (mode == 910) {
            resId = StringIds.diplomacyRequested;
        } else if (mode == 804) {
            resId = StringIds.ownRelations;
        } else if (mode == 805) {
            resId = StringIds.openEnemies;
        } else {
            resId = DiplomacyUtils.getDiplomacyColorRes(mode);
        }
        return resId;
    }

    private void onEditChanged(DiplomacyEntry entry, Boolean newValue) {
        this.editListener.accept(entry.getTargetAllianceId(), newValue);
    }

    private void onRemoveClicked(DiplomacyEntry entry) {
        this.removeListener.onResult(entry.getTargetAllianceId());
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the same NO_HEADER marker, whatever entry it shows.
        return app.section.Section.NO_HEADER;
    }

    @Override
    public int itemCount2() {
        return this.items.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "DiplomacySection";
    }
}
