/*
 * Copies the buffs of a BuffList into the section's own list when it is built, dropping null
 * entries, and serves every row from that copy. Each bind asks the habitat for a buff with the
 * same primary key to decide whether the title shows as enabled.
 */
package buildingsections;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.callback2.ResultCallback;
import app.model.collections.BuffList;
import app.model.collections.ModifierList;
import app.section.Section;

import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The buffs of the list, one row each: the buff's name, marked enabled while the habitat has it
 * running. A tap hands the buff to the callback (its detail).
 */
public class BuffListSection extends Section {
  private final List<Buff> buffs = new ArrayList<>();
  private final OwnedHabitat habitat;

  private BuffListSection(OwnedHabitat habitat, BuffList buffList, ResultCallback<Buff> onSelected) {
    this.habitat = habitat;
    // A null BuffList gives a section with no rows.
    if (buffList != null) {
      for (Object item : buffList) {
        if (item != null) {
          // Each non-null item is cast to Buff, so an item of another type throws here.
          buffs.add((Buff) item);
        }
      }
    }
    // Positions index the filtered copy, so a tap hands over the buff shown in that row even after
    // null entries were skipped.
    setSelectionListener(position -> onSelected.onResult(buffs.get(position)));
  }

  public static BuffListSection create(OwnedHabitat habitat, BuffList buffList,
                                       ModifierList modifiers, ResultCallback<Buff> onSelected) {
    return new BuffListSection(habitat, buffList, onSelected);
  }

  @Override
  public int itemCount2() {
    return buffs.size();
  }

  @Override
  public Object getItem(int position) {
    return buffs.get(position);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    Buff buff = buffs.get(position);
    // Without a habitat no buff counts as running. A match found by primary key that has already
    // expired is shown as not enabled.
    HabitatBuff running = habitat != null ? habitat.findBuffById(buff.primaryKey) : null;
    ((MainCell) cell).setTitle(buff.getName(context), running != null && !running.isExpired());
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "BuffListSection";
  }
}
