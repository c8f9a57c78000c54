/*
 * Binds the rows of a player's profile habitat list, choosing the layout by view type. Type 0 is a
 * habitat row, type 1 a sort-option row and type 2 the sort-direction row. A habitat row shows the
 * habitat's type icon, its formatted name and its points. When the current player is in an
 * alliance, the row also shows a reservation marker built from the habitat's accepted
 * reservations. updateReservationIcon sorts each reservation into own, own alliance or foreign,
 * then sets either a single icon or a merged icon from the shared drawable cache.
 */
package com.dorrefen.bk.ui.profile.player.habitat;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservation$Type;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatSort$SortOption;
import com.dorrefen.bk.ui.common.adapter.ListAdapter;
import com.dorrefen.bk.ui.common.adapter.ListItem;
import app.section.Section;
import com.dorrefen.bk.ui.common.section.SectionListener;
import com.dorrefen.bk.ui.view.cell.DetailCell;
import com.dorrefen.bk.ui.view.cell.IconTextCell;

import java.util.List;

public class PlayerProfileHabitatSection extends Section {
    
    /**
     * Caches the reservation icons.
     */
    private final PlayerProfileHabitatSection$ReservationDrawableCache reservationDrawableCache = new PlayerProfileHabitatSection$ReservationDrawableCache();
    
    public PlayerProfileHabitatSection(ListAdapter adapter, BkActivity context, SectionListener parentListener) {
        super(adapter, context, parentListener);
    }
    
    @Override
    public void bindView(View view, ListItem item) {
        switch (item.getViewType()) {
            case 0:
                DetailCell detailCell = (DetailCell)view;
                PublicHabitat habitat = (PublicHabitat)item.getData();
                detailCell.setLeftIcon(habitat.getHabitatType().getIconResId());
                detailCell.setPrimaryText(context.getTextFormatter().format(habitat.getName(context)));
                detailCell.setSecondaryText(context.getString(R.string.xd_points, habitat.getPoints()));
                
                // The right image is cleared before the reservation check because the code below
                // sets one only for habitats with matching reservations, and sets none at all when
                // the player has no alliance.
                detailCell.setRightDrawable(null);
                // The classification below calls getAlliance().isMember, so reservations are
                // evaluated only when the player has an alliance.
                if (context.session.player.hasAlliance()) {
                    updateReservationIcon(detailCell, habitat);
                }
                break;
            case 1:
                IconTextCell iconCell = (IconTextCell)view;
                PublicHabitatSort$SortOption sortOption = (PublicHabitatSort$SortOption)item.getData();
                iconCell.setPrimaryText(sortOption.getTextResId());
                iconCell.setLeftIcon(sortOption.getIconResId());
                iconCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            // The item data here is a Boolean: true shows the ascending label and false the
            // descending one.
            case 2:
                ((IconTextCell)view).setPrimaryText(((Boolean)item.getData()).booleanValue() ? R.string.sort_ascending : R.string.sort_descending);
                break;
        }
    }
    
    private void updateReservationIcon(DetailCell detailCell, PublicHabitat habitat) {
        boolean hasOwnPlayerReservation = false;
        boolean hasForeignReservation = false;
        boolean hasOwnAllianceReservation = false;
        
        // Only accepted reservations count toward the marker; with an empty list no right image is
        // set.
        List<HabitatReservation> habitatReservation = habitat.getReservations(context.session.reservations, HabitatReservation$Type.ACCEPTED);
        if (!habitatReservation.isEmpty()) {
            // Each reservation sets exactly one flag. The own-player check runs first, so a
            // reservation by the current player never counts as an alliance one.
            for (HabitatReservation reservation : habitatReservation) {
                if (reservation.getPlayer().getId() == context.session.player.getId()) {
                    //own
                    hasOwnPlayerReservation = true;
                } else if (context.session.player.getAlliance().isMember(reservation.getPlayer().getId())) {
                    //own alliance
                    hasOwnAllianceReservation = true;
                } else {
                    hasForeignReservation = true;
                }
            }
            
            // Any combination that includes a foreign reservation gets a merged icon, and own
            // player takes precedence over own alliance. For example, own plus alliance plus
            // foreign gives OWN_AND_FOREIGN, while own plus alliance without foreign shows
            // reserved_player alone.
            if (hasOwnPlayerReservation && hasForeignReservation) {
                detailCell.setRightDrawable(reservationDrawableCache.getDrawable(PlayerProfileHabitatSection$ReservationDrawableCache$ReservationType.OWN_AND_FOREIGN,
                        context));
            } else if (hasOwnAllianceReservation && hasForeignReservation) {
                detailCell
                        .setRightDrawable(reservationDrawableCache.getDrawable(PlayerProfileHabitatSection$ReservationDrawableCache$ReservationType.OUR_ALLIANCE_AND_FOREIGN, 
                                context));
            } else if (hasOwnPlayerReservation) {
                detailCell.setRightIcon(R.drawable.reserved_player);
            } else if (hasOwnAllianceReservation) {
                detailCell.setRightIcon(R.drawable.reserved_alliance);
            } else if (hasForeignReservation) {
                detailCell.setRightIcon(R.drawable.reserved_foreign_alliance);
            }
        }
    }
}
