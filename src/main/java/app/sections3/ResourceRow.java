/*
 * A list section with exactly one row, which shows one reservation entry in a MainCell under the
 * header labelRes. The constructor fills every field once, and only bindCell reads them again.
 * bindCell fills in the reserving player's name, an icon chosen from the entry's state, the
 * subject's relation to that player, a date subtitle and the selected state. It then wires the
 * row's button to pass the player's id to onPlayerSelected.
 */
package app.sections3;

import android.content.Context;

import androidx.annotation.NonNull;

import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * One castle reservation entry under its own header: the reserving player, the reservation's state
 * and date, and the player's relation to the subject. A tap hands the reserving player's id on.
 */
public final class ResourceRow extends Section {

    /**
     * The player whose relation to the reserving player is looked up from that player's alliance
     * id and player id.
     */
    private final Player2 subject;
    private final ReservationEntry entry;
    private final int labelRes;
    private final ResultCallback<Integer> onPlayerSelected;
    /**
     * When true, the row is bound as selected.
     */
    private final boolean current;

    public ResourceRow(@NonNull Player2 subject, @NonNull ReservationEntry entry, int labelRes,
                       @NonNull ResultCallback<Integer> onPlayerSelected, boolean current) {
        this.subject = subject;
        this.entry = entry;
        this.labelRes = labelRes;
        this.onPlayerSelected = onPlayerSelected;
        this.current = current;
    }

    @Override
    protected int headerResId() {
        return labelRes;
    }

    @Override
    public int itemCount2() {
        // Since there is one row, 0 is the only valid position; bindCell throws for any other.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The same entry is returned whatever the position.
        return entry;
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        if (position != 0) {
            throw new DumbDeveloperException("No item view type for " + position);
        }
        final MainCell row = (MainCell) cell;
        // The reserving player may be null; the row then gets an empty title, no relation icon and
        // no button.
        final Player player = entry.getPlayerBuilding();
        row.setTitle(player != null ? player.getDisplayName(context) : "");
        // The states are checked in priority order: a clash wins over accepted, and accepted wins
        // over pending. An entry with none of these gets the open icon.
        if (entry.hasClash()) {
            row.setImageRes(DrawableIds.reservationClashIcon);
        } else if (entry.isAccepted()) {
            row.setImageRes(DrawableIds.reservationAcceptedIcon);
        } else if (entry.isPending()) {
            row.setImageRes(DrawableIds.reservationPendingIcon);
        } else {
            row.setImageRes(DrawableIds.reservationOpenIcon);
        }
        if (player != null) {
            row.setRightImage(subject.getRelationNameResId(player.getAlliance().getId(), player.getId()));
        }
        // An accepted reservation shows when it expires, any other when it was made.
        if (entry.isAccepted()) {
            final BkDeviceDate expiration = entry.getExpirationDate();
            // A null expiration, or one whose time is 0 or less, counts as no expiration and shows
            // the noExpiration text.
            if (expiration != null && expiration.getTime() > 0) {
                row.setSubtitle(DateFormatter.formatDateTime(context, expiration));
            } else {
                row.setSubtitle(ResourceManager.getInstance().getStringFromContext(context, StringIds.noExpiration));
            }
        } else if (entry.getReservationDate() != null) {
            row.setSubtitle(DateFormatter.formatDateTime(context, entry.getReservationDate()));
        }
        row.setSelected(current);
        if (player != null) {
            // The id is copied into a local, so a tap passes the id read when the row was bound.
            final int playerId = player.getId();
            row.setDefaultButton(() -> onPlayerSelected.onResult(playerId));
        }
    }

    @Override
    public String sectionName() {
        return "ResourceRow";
    }
}
