/*
 * Lists missions in two modes that a header menu toggles: running (missions) or available
 * (availableMissions). A buttons row always follows the missions. Each mission row looks up its
 * record in the habitat's mission records by primaryKey. A record with a complete date is drawn by
 * the timer binder. Any other mission gets an icon, name, duration or missing-condition text, plus
 * an image button. Row count, items, cell classes, selection and tutorial lookup all derive from
 * showRunning and the same list choice.
 */
package ui.sections;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.model.collections.MissionList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;
import time.DurationFormatter;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.concurrent.TimeUnit;

import tutorial.TutorialTag;

public final class MissionsSection extends Section {
   private final MissionList missions;
   private final MissionList availableMissions;
   private final OwnedHabitat habitat;
   private final ResultCallback onMissionSelected;
   private final ResultCallback onNewMission;
   /**
    * Draws rows whose mission record has a complete date, using the two timer callbacks given to
    * the factory.
    */
   private final MissionCellBinder timerRenderer;
   private final Action onButtonPressed;
   /**
    * The habitat's mission records, looked up by mission primaryKey and also used to count
    * finished missions for the second button.
    */
   private final com.dorrefen.bk.model.habitat.MissionList missionSettings;
   private final ResultCallback onModeToggle;
   /**
    * True lists missions, false lists availableMissions; flipped only by onModeChecked.
    */
   private boolean showRunning;
   public ResourceManager localizer;

   private MissionsSection(OwnedHabitat ownedHabitat, MissionList missions, MissionList availableMissions, boolean showRunning, ResultCallback onModeToggle,
                           ResultCallback onMissionIdSelected, ResultCallback onMissionSelected, ResultCallback firstTimerCallback, ResultCallback secondTimerCallback,
                           ResultCallback onNewMission, Action onButtonPressed) {
      this.localizer = ResourceManager.getInstance();
      this.habitat = ownedHabitat;
      this.onMissionSelected = onMissionSelected;
      this.onNewMission = onNewMission;
      this.onButtonPressed = onButtonPressed;
      this.timerRenderer = new MissionCellBinder(firstTimerCallback, secondTimerCallback);
      this.missions = missions;
      this.availableMissions = availableMissions;
      this.showRunning = showRunning;
      this.onModeToggle = onModeToggle;
      this.missionSettings = ownedHabitat.getMissions();
      MissionsSection self = this;
      this.setSelectionListener((position) -> {
         self.notifyMissionSelected(onMissionIdSelected, position);
      });
   }

   private boolean onModeChecked(MenuItem item) {
      // Same toggle rule as the mode menu elsewhere: only the unchecked item flips the mode, and
      // the event is always consumed.
      if(!item.isChecked()) {
         this.showRunning = !this.showRunning;
         this.onModeToggle.onResult(this);
         item.setChecked(true);
      }

      return true;
   }


   @Override
   public void bindCell(ICell cell, int position, Context context) {
      int size = this.itemCount2();
      MissionList sourceList;
      // with no available missions the list holds only the empty message and the buttons row (position 1)
      if (!this.showRunning && this.availableMissions.isEmpty() && position != 1) {
         MainCell mainCell = (MainCell)cell;
         mainCell.setSubtitleRes(context, StringIds.kr, null);
         mainCell.setContentVisible(false, false);
      } else if (position < size - 1) {
         sourceList = this.showRunning ? this.missions : this.availableMissions;
         Mission mission = (Mission)sourceList.getAt(position);
         // With no matching record or no complete date, the mission gets the static layout with
         // the image button.
         MissionRecord missionRecord = (MissionRecord)this.missionSettings.findByKey(mission.primaryKey);
         BkDeviceDate completeDate = missionRecord == null ? null : missionRecord.getCompleteDate();
         MainCell mainCell = (MainCell)cell;
         // True for all mission rows except the last mission, which sits at position size minus 2.
         mainCell.setContentVisible(position < this.itemCount2() - 2, true);
         if (completeDate != null) {
            this.timerRenderer.bind(mainCell, missionRecord, context);
            // Rows with a running timer are also marked selected through selectItem.
            this.selectItem(position);
         } else {
            Action buttonCallback = null;
            mainCell.setImageRes(mission.getImageRes());
            mainCell.setTitle(mission.getName(context));
            Mission.RequiredCondition requiredCondition = mission.getRequiredCondition(this.habitat);
            // Only a null condition gives the button a callback; with a missing condition the
            // button gets null. Conditions other than the two cases below set no subtitle.
            if (requiredCondition == null) {
               // The duration is given in seconds and the formatter takes milliseconds; for
               // example, 90 seconds becomes 90000.
               long millis = TimeUnit.SECONDS.toMillis(mission.getDurationSeconds());
               mainCell.setSubtitle(DurationFormatter.formatDuration(millis));
               buttonCallback = () -> this.onMissionClicked(mission);
            } else {
               switch(requiredCondition) {
               case MISSING_RESOURCES:
                  mainCell.setSubtitleRes(context, StringIds.Tg, ICell.TextType.INVALID);
                  break;
               case MISSING_TROOPS:
                  mainCell.setSubtitleRes(context, StringIds.Ug, ICell.TextType.INVALID);
                  break;
               default:
                  break;
               }
            }

            // Uses the same tutorial tag that findPosition matches, so a tutorial can locate this
            // row.
            mainCell.setImageButton2(DrawableIds.s5, this.localizer
                    .getStringFromContext(context, StringIds.L3), buttonCallback, TutorialTag.ofMission(mission, false));
         }
      } else {
         ButtonsCell buttonsCell = (ButtonsCell)cell;
         // The second button is added only when more than one mission is finished; with a count of
         // 0 or 1, that slot is null.
         ButtonsCell.ButtonItem[] buttons = new ButtonsCell.ButtonItem[]{(new ButtonsCell.ButtonItem(context, StringIds.Lp)).setAction(this.onButtonPressed),
                 this.missionSettings.countFinished() > 1 ? (new ButtonsCell.ButtonItem(context, StringIds.z3)).setAction(() -> this.onNewMissionClicked()) : null};
         buttonsCell.setButtonsVertical(buttons, true);
      }
   }

   @Override
   public Object getItem(int position) {
      // In the empty available case, every position returns kr, including the buttons row.
      // Otherwise mission rows return NO_HEADER and the last row returns Lp.
      return !this.showRunning && this.availableMissions.isEmpty() ? StringIds.kr : (position < this.itemCount2() - 1 ? Section.NO_HEADER : StringIds.Lp);
   }

   @Override
   public boolean isSelectable() {
      return true;
   }

   @Override
   protected int headerResId() {
      return this.showRunning ? StringIds.v2 : StringIds.k9;
   }

   @Override
   public int itemCount2() {
      // Rows are the chosen list plus one for the buttons row, and available mode counts at least
      // one for the message row. For example, 0 available gives 2 and 5 running gives 6.
      return (this.showRunning ? this.missions.size() : Math.max(this.availableMissions.size(), 1)) + 1;
   }

   @Override
   public Class cellClass(int position) {
      return position == this.itemCount2() - 1?ButtonsCell.class:MainCell.class;
   }

   @Override
   public String sectionName() {
      return "MissionsSection";
   }


   @Override
   public int findPosition(String bundle) {
      // Searches the list of the current mode, so the index matches the displayed row.
      MissionList shown = this.showRunning ? this.missions : this.availableMissions;
      for(int index = 0; index < shown.size(); ++index) {
         if(bundle.equals(TutorialTag.ofMission((Mission)shown.getAt(index), false).tagName())) {
            return index;
         }
      }

      // Falls back to the base lookup when no displayed mission's tutorial tag matches.
      return super.findPosition(bundle);
   }

   public static MissionsSection create(OwnedHabitat ownedHabitat, MissionList missions, MissionList availableMissions, boolean showRunning,
                                        ResultCallback onModeToggle, ResultCallback onMissionIdSelected, ResultCallback onMissionSelected,
                                        ResultCallback firstTimerCallback, ResultCallback secondTimerCallback, ResultCallback onNewMission,
                                        Action onButtonPressed) {
      // Returns null when missions is empty, even if availableMissions is not.
      return !missions.isEmpty() ? new MissionsSection(ownedHabitat, missions, availableMissions, showRunning, onModeToggle,
              onMissionIdSelected, onMissionSelected, firstTimerCallback, secondTimerCallback, onNewMission, onButtonPressed) : null;
   }

   private void onMissionClicked(Mission data) {
      this.onMissionSelected.onResult(data);
   }

   private void onNewMissionClicked() {
      this.onNewMission.onResult(this.missionSettings);
   }

   private void checkModeItem(Menu menu) {
      menu.findItem(this.showRunning ? MenuIds.J4 : MenuIds.K4).setChecked(true);
   }

   private void notifyMissionSelected(ResultCallback onTimerStart, int position) {
      // Reports the id of the mission in the list for the current mode; isItemSelectable keeps the
      // buttons and message rows from reaching this.
      onTimerStart.onResult(((Mission)(this.showRunning ? this.missions : this.availableMissions).getAt(position)).getId());
   }

   @Override
   protected MenuConfig headerCell() {
      MissionsSection self = this;
      // Unlike the habitat list section, this header menu is always present.
      return new MenuConfig(MenuResources.S, (item) -> {
         return self.onModeChecked(item);
      }, (menu) -> {
         self.checkModeItem(menu);
      });
   }

   @Override
   protected boolean isItemSelectable(int position) {
      // Excludes the buttons row and the lone message row of an empty available list, so 0
      // available missions means no selectable rows.
      return position < this.itemCount2() - 1 && (this.showRunning || !this.availableMissions.isEmpty());
   }

}
