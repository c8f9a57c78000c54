/*
 * Shows one mission's details as a list of sections plus a floating action button whose icon and
 * action follow the mission's state. onLoadData reads the mission id and force flag from the
 * arguments, looks the mission up in the game state and hands it to the presenter. The presenter
 * later calls back showDetails to build the sections and setActionState to set the button.
 * Data-updated events and sticky mission-updated events both rerun onLoadData.
 */
package app.mission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import org.greenrobot.eventbus.EventBus;

import app.callback2.Action;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.server.Mission;

import events.DataUpdatedEvent;
import events.MissionUpdatedEvent;

import app.model.collections.GameModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.support.DrawableIds;
import app.support.StringIds;

import app.section.Section;

public class MissionDetailFragment extends BaseMvpFragment<MissionDetailView, MissionDetailListener> implements MissionDetailListener {
   /**
    * Last state from setActionState: 0 hides the button, while 1, 2 and 3 pick the icon in
    * getTabLayoutId and the presenter call in performTabAction.
    */
   private int currentTab = 0;

   /**
    * Defaults forceShow to false, so the presenter shows the mission only if the habitat's
    * building missions contain it.
    */
   public static MissionDetailFragment newInstance(int missionId) {
      return newInstance(missionId, false);
   }

   public static MissionDetailFragment newInstance(int missionId, boolean forceShow) {
      MissionDetailFragment instance = new MissionDetailFragment();
      // The Bundle is sized for exactly the two arguments that onLoadData reads back.
      Bundle args = new Bundle(2);
      args.putInt("ARG_MISSION_ID", missionId);
      args.putBoolean("ARG_FORCE_SHOW", forceShow);
      instance.setArguments(args);
      return instance;
   }

   @Override
   public int getLayoutResId() {
      return StringIds.LAYOUT_MISSION_DETAIL;
   }

   @Override
   protected void onSetupRecyclerView(ViewGroup container, LayoutInflater inflater) {
      // The button is created with the icon for the current state, and its click runs
      // performTabAction, which reads currentTab at click time rather than at creation.
      this.contentHelper.addFab(new FabContent(2, () -> {
         this.performTabAction();
      }, this.getTabLayoutId(), inflater, container));
   }

   private int getTabLayoutId() {
      int tabLayoutId;
      // States 2 and 3 have their own icons; 0, 1 and any other value fall to TAB_LAYOUT_1.
      switch(this.currentTab) {
      case 2:
         tabLayoutId = DrawableIds.TAB_LAYOUT_2;
         break;
      case 3:
         tabLayoutId = DrawableIds.TAB_LAYOUT_3;
         break;
      default:
         tabLayoutId = DrawableIds.TAB_LAYOUT_1;
      }

      return tabLayoutId;
   }

   private void performTabAction() {
      // Without a presenter the click does nothing; state 0 matches no case, so a click in that
      // state is ignored as well.
      if (this.presenter != null) {
         switch(this.currentTab) {
         case 2:
            this.presenter.showBuildingUpgrade();
            break;
         case 3:
            this.presenter.showSpeedupOption();
            break;
         // State 1 (the mission can start) maps to showCastleUpgrade, which the presenter handles
         // by calling recallMission.
         case 1:
            this.presenter.showCastleUpgrade();
         }
      }

   }

   @Override
   protected MissionDetailView createPresenter() {
      return new MissionDetailPresenter(this.getSchedulerProvider());
   }

   @Override
   protected MissionDetailListener createView() {
      return this;
   }

   @Override
   public void showDetails(Mission mission, MissionRecord selectedHabitat, List primaryValues, List secondaryValues, List thirdValues, List fourthValues, Action actionStateProvider) {
      // A null mission leaves this empty array, which clears all shown content.
      Section[] sections = new Section[0];
      if (mission != null) {
         // Header, order section, then the four value lists in fixed order;
         // ValuesSection.newInstance returns null for an empty list.
         List<Section> sectionList = new ArrayList(5);
         sectionList.add(new MissionDetailHeaderSection(mission));
         sectionList.add(new MissionOrderSection(mission, selectedHabitat, actionStateProvider));
         sectionList.add(ValuesSection.newInstance(primaryValues, StringIds.TITLE_PRIMARY_VALUES));
         sectionList.add(ValuesSection.newInstance(secondaryValues, StringIds.TITLE_SECONDARY_VALUES));
         sectionList.add(ValuesSection.newInstance(thirdValues, StringIds.TITLE_THIRD_VALUES));
         sectionList.add(ValuesSection.newInstance(fourthValues, StringIds.TITLE_FOURTH_VALUES));
         sections = sectionList.toArray(sections);
      }

      this.contentHelper.setSections(sections);
   }

   @Override
   protected void onLoadData() {
      // Nothing loads unless the session is connected, the presenter exists and arguments were
      // set; a mission id not found in the game model is also skipped.
      if (FragmentUtils.isSessionConnected(this.session) && this.presenter != null && this.getArguments() != null) {
         GameModel gameModel = GameSession2.getInstance().getGameState();
         Mission mission = (Mission)gameModel.missions.findById(this.getArguments().getInt("ARG_MISSION_ID"));
         if (mission != null) {
            this.presenter.showMission(this.session.session, gameModel, mission, this.getArguments().getBoolean("ARG_FORCE_SHOW"));
         }
      }

   }

   @Override
   public void setActionState(int state) {
      this.currentTab = state;
      // Example: state 3 makes the button visible and swaps its icon to TAB_LAYOUT_3, while state
      // 0 only hides it and keeps the previous icon.
      boolean fabVisible = state != 0;
      this.contentHelper.setVisibleAt(2, fabVisible);
      if (fabVisible) {
         this.contentHelper.setIconAt(2, this.getTabLayoutId());
      }

   }

   @Override
   protected boolean subscribesToEvents() {
       return true;
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onEventMainThread(@NonNull DataUpdatedEvent event) {
      this.onLoadData();
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEventMainThread(@NonNull MissionUpdatedEvent event) {
      this.onLoadData();
      EventBus.getDefault().removeStickyEvent(event);
   }

   @Override
   public String getLogTag() {
      return "MissionDetailFragment";
   }

   @Override
   public int getTabType() {
      return 1;
   }
}
