/*
 * Shows one habitat row. The constructor wraps onSelected into the section's selection listener.
 * bindCell picks the subtitle: the owner's name when showOwner is set and a player is given, or
 * else the habitat's points. item hands the habitat itself to the list.
 */
package habitatinfo;

import android.content.Context;

import app.callback2.Action;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * One row for an own habitat: its name with its points (or, with showOwner, its owner's name) as
 * subtitle; tapping the row runs onSelected.
 */
public class CastleInfoSection extends SimpleSection {

  private final boolean showOwner;
  private final Player2 player;
  private final OwnedHabitat habitat;

  public CastleInfoSection(boolean showOwner, Player2 player, OwnedHabitat habitat, Action onSelected) {
    this.showOwner = showOwner;
    this.player = player;
    this.habitat = habitat;
    // A null onSelected is allowed, and a tap on the row then does nothing.
    setSelectionListener(item -> {
      if (onSelected != null) {
        onSelected.call();
      }
    });
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setImageRes(DrawableIds.castleIcon);
    mainCell.setTitle(habitat.getDisplayName());
    // If showOwner is set but player is null, the row falls back to the points subtitle, so the
    // subtitle is never left unset.
    if (showOwner && player != null) {
      mainCell.setSubtitle(player.getName());
    } else {
      // The points go through the resource manager's formatted string, with
      // StringIds.habitatPoints as the template.
      mainCell.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.habitatPoints, habitat.getPoints()));
    }
    mainCell.setContentVisible(false, false);
  }

  @Override public Object item() {
    return habitat;
  }

  @Override public Class cellClassOf() {
    return MainCell.class;
  }

  @Override public String sectionName() {
    return "CastleInfoSection";
  }
}
