/*
 * Lists a castle's reservation entries as selectable rows built on SelectableListSection, which
 * receives the list, the selected set, and the item and selection callbacks. For each row,
 * bindItem casts the item to ReservationEntry and calls bindCell. bindCell picks a status icon, a
 * diplomacy icon for the building player and a subtitle shaped by level. Open entries get a cancel
 * button for members allowed to see reservations, and pressing it sends the entry to
 * removeListener. create returns null instead of a section for an empty list.
 */
package app.sections3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.sections.base.SelectableListSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;
import java.util.Set;

public final class CastleReservationSection extends SelectableListSection {


    /**
     * Taken once from the ResourceManager singleton when the section is created; used for the
     * cancel button's label.
     */
    public ResourceManager game = ResourceManager.getInstance();
    private final Player2 player;
    private final ResultCallback removeListener;
    /**
     * Chooses the subtitle layout: 0 shows the building player's name together with a date or
     * time, and 1 and 2 show the date alone. For entries that are not accepted, any other value
     * leaves the subtitle unset.
     */
    private final int level;
    /**
     * This is the same list passed to the superclass. It gives the row count and the index used to
     * re-select an active row.
     */
    private final List reservations;
    private final String title;

    /**
     * Private, so construction goes through create and its empty-list check.
     */
    private CastleReservationSection(@NonNull Player2 player, @NonNull List reservations,
                                     @NonNull Set selected,
                                     @NonNull String title,
                                     @NonNull ResultCallback itemCallback,
                                     @NonNull ResultCallback removeListener,
                                     @NonNull ResultCallback selectedItemCallback, int level) {

        super(reservations, selected, itemCallback, selectedItemCallback);
        this.reservations = reservations;
        this.title = title;
        this.level = level;
        this.player = player;
        this.removeListener = removeListener;
    }

    protected void bindCell(ICell cell, ReservationEntry item, boolean isActive, Context context, boolean showDivider) {
        MainCell cell1 = (MainCell) cell;
        cell1.setContentVisible(showDivider, true);
        if (!reservations.isEmpty()) {
            cell1.setTitle(item.getHabitat().getDisplayName());
            Player playerBuilding = item.getPlayerBuilding();
            // Relation of the building player's alliance toward the viewer's alliance; the flag is
            // true only when the building player is the viewer.
            cell1.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(playerBuilding.getAlliance()
                    .getRelation(player.getAlliance2(), playerBuilding.getId() == player.getId())));

            // Status icons are checked in the order accepted, pending, then open, so an entry
            // reporting both accepted and pending shows the accepted icon.
            if (item.isAccepted()) {
                cell1.setImageRes(DrawableIds.reservationAcceptedIcon);
            } else if (item.isPending()) {
                cell1.setImageRes(DrawableIds.reservationPendingIcon);
            } else {
                cell1.setImageRes(DrawableIds.reservationOpenIcon);
                // The cancel button is offered only on open entries, and only if the viewer can
                // see reservations and passes isSameAllianceMember for this entry.
                if (player.canSeeReservations()
                        && (player.isSameAllianceMember(item))) {
                    ReservationEntry cc = item;
                    cell1.setImageButton(DrawableIds.cancelReservationIcon, game.getStringFromContext(context,
                            StringIds.cancelReservation),
                            (() -> onRemoveClicked(cc)));
                }
            }

            // This runs after the status icon is set, so a clash replaces it. For example, an
            // accepted entry with a clash shows the clash icon.
            if (item.hasClash()) {
                cell1.setImageRes(DrawableIds.reservationClashIcon);
            }

            String name = playerBuilding.getDisplayName(context);
            if (item.isAccepted()) {
                BkDeviceDate expirationDate = item.getExpirationDate();

                // A missing expiration date becomes 0, and any value not above 0 is shown as the
                // noExpiration text.
                long millisecond = expirationDate == null ? 0 : expirationDate.getTime();
                String formattedDateTime = expirationDate == null ? null :
                        DateFormatter.formatDateTime(context, expirationDate);
                if (level == 0) {
                    if (millisecond > 0) {
                        cell1.setSubtitle(name + " - " + formattedDateTime);
                    } else {
                        cell1.setSubtitle(name + " - "
                                + ResourceManager.getInstance().getStringFromContext(context, StringIds.noExpiration));
                    }
                } else {
                    if (millisecond > 0) {
                        cell1.setSubtitle(formattedDateTime);
                    } else {
                        cell1.setSubtitleRes2(context, StringIds.noExpiration);
                    }
                }

            } else {
                // Entries not yet accepted show the reservation date instead: level 0 gives "name,
                // time", and levels 1 and 2 give the date alone.
                if (level == 0) {
                    cell1.setSubtitle(name +
                            ", " + DateFormatter.formatTime(context, item.getReservationDate()));
                } else if (1 == level
                        || 2 == level) {
                    cell1.setSubtitle(DateFormatter.formatDate(context, item.getReservationDate()));
                }
            }
            // Binding re-marks an already active item as selected by its index in the list; indexOf
            // returns -1 if the item is absent.
            if (isActive) {
                selectItem(reservations.indexOf(item));
            }
            cell1.setSelected(isActive);
        }
    }

    @Nullable
    public static CastleReservationSection create(@NonNull Player2 player, @NonNull List reservations,
                                                  @NonNull Set selected,
                                                  @NonNull String title,
                                                  @NonNull ResultCallback itemCallback,
                                                  @NonNull ResultCallback removeListener,
                                                  @NonNull ResultCallback selectedItemCallback, int level) {

        if (reservations.isEmpty()) {
            return null;
        } else {
            return new CastleReservationSection(player, reservations,
                    selected, title, itemCallback, removeListener, selectedItemCallback, level);
        }
    }

    private void onRemoveClicked(ReservationEntry item) {
        this.removeListener.onResult(item);
    }

    /**
     * The selected and visible flags arrive in bindCell as isActive and showDivider.
     */
    @Override
    protected void bindItem(ICell cell, Object item, boolean selected, Context context, boolean visible) {
        bindCell(cell, (ReservationEntry) item, selected, context, visible);
    }

    @Override
    protected String headerText() {
        return this.title;
    }

    @Override
    public int itemCount2() {
        return reservations.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "CastleReservationSection";
    }
}
