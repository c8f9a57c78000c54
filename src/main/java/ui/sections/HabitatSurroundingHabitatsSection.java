/*
 * Lists habitats in two modes that a header menu toggles. In one mode it shows the full list
 * passed in; in the other it shows only the habitats whose isOwnedBy(world) is true, filtered once
 * in the constructor. Row count, binding, item lookup and selection all choose the list from
 * showOwn. In filtered mode with no matches, a single message row takes the place of habitats. A
 * toggle flips showOwn and passes this section to onModeToggle.
 */
package ui.sections;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.List;

public class HabitatSurroundingHabitatsSection extends Section {
   private final PublicHabitat.Type.PublicType type;
   private final Player2 world;
   private final List filteredHabitats;
   private final List ownHabitats;
   private final ResultCallback onModeToggle;
   /**
    * Starts true; true selects ownHabitats (the unfiltered input), false selects filteredHabitats.
    */
   private boolean showOwn;

   public HabitatSurroundingHabitatsSection(Player2 world, PublicHabitat.Type.PublicType type, List habitats, ResultCallback onSelect, ResultCallback onModeToggle) {
      this.showOwn = true;
      this.world = world;
      this.type = type;
      this.ownHabitats = habitats;
      // Computed once here, so ownership changes after construction do not affect this list.
      this.filteredHabitats = ArrayUtils.filter(habitats, (habitat) -> HabitatSurroundingHabitatsSection.matchesFilter(world, (PublicHabitat)habitat));
      this.onModeToggle = onModeToggle;
      HabitatSurroundingHabitatsSection self = this;
      this.setSelectionListener((position) -> self.notifySelected(onSelect, position));
   }

   private boolean onSortChanged(MenuItem item) {
      // Only a tap on the unchecked item flips the mode, so choosing the current mode again does
      // nothing. The event is consumed in both cases.
      if(!item.isChecked()) {
         this.showOwn = !this.showOwn;
         this.onModeToggle.onResult(this);
         item.setChecked(true);
      }

      return true;
   }

   private void notifySelected(ResultCallback onSelect, int position) {
      // In filtered mode with no matches, the only row is the message, so a tap on it sends
      // nothing.
      if(this.showOwn || !this.filteredHabitats.isEmpty()) {
         onSelect.onResult((PublicHabitat)(this.showOwn?this.ownHabitats:this.filteredHabitats).get(position));
      }

   }

   @Override
   public void bindCell(ICell cell, int position, Context context) {
      MainCell mainCell = (MainCell)cell;
      if(!this.showOwn && this.filteredHabitats.isEmpty()) {
         mainCell.setSubtitleRes(context, StringIds.lw);
      } else {
         PublicHabitat habitat = (PublicHabitat)(this.showOwn?this.ownHabitats:this.filteredHabitats).get(position);
         Player player = habitat.getCurrentPlayer();
         mainCell.setTitle(habitat.getDisplayName());
         mainCell.setSubtitle(player.getDisplayName(context));
         mainCell.setImageRes(habitat.getPublicType().res.headerImageRes());
         // The relation image is looked up from the row owner's alliance id and player id.
         mainCell.setRightImage(this.world.getRelationImage(player.getAlliance().getId(), player.getId()));
      }

      // True for every row except the last; for example, with 3 rows, positions 0 and 1 pass true.
      mainCell.setContentVisible(position < this.itemCount2() - 1, true);
   }

   @Override
   public int itemCount2() {
      // Filtered mode never reports zero rows: 0 matches gives 1 (the message row), 4 matches
      // gives 4. Unfiltered mode can report 0.
      int x = this.filteredHabitats.isEmpty()?1:this.filteredHabitats.size();
      return this.showOwn?this.ownHabitats.size():x;
   }

   @Override
   protected MenuConfig headerCell() {
      MenuConfig menuConfig;
      // The mode menu exists only when the session default featureHabitatCreationSorting is set;
      // otherwise there is no toggle and showOwn stays true.
      if(GameSession2.getInstance().getDefaultValues().featureHabitatCreationSorting) {
         HabitatSurroundingHabitatsSection self = this;
         menuConfig = new MenuConfig(MenuResources.n0, (item) -> {
            return self.onSortChanged(item);
         }, (menu) -> {
            self.checkSortItem(menu);
         });
      } else {
         menuConfig = null;
      }

      return menuConfig;
   }

   private void checkSortItem(Menu menu) {
      // Checks z3 for the unfiltered mode and N4 for the filtered one, so the checked item matches
      // showOwn.
      menu.findItem(this.showOwn ? MenuIds.z3: MenuIds.N4).setChecked(true);
   }

   private static boolean matchesFilter(Player2 world, PublicHabitat habitat) {
      return habitat.isOwnedBy(world);
   }

   @Override
   public Object getItem(int position) {
      List<PublicHabitat> pub = this.showOwn ? ownHabitats : filteredHabitats;
      // For the empty filtered case, returns the message string id in place of a habitat, matching
      // bindCell's message row.
      return !this.showOwn && pub.isEmpty() ? StringIds.lw : pub.get(position);
   }

   @Override
   protected int headerResId() {
      return this.type.res.getStringRes();
   }

   @Override
   public Class cellClass(int position) {
      return MainCell.class;
   }

   @Override
   public String sectionName() {
      return "HabitatSurroundingHabitatsSection";
   }
}
