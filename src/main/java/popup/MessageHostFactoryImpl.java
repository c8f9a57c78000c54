package popup;

import android.app.Activity;

import app.callback2.ResultCallback;
import app.model.collections.MissionList;
import app.ui.base.ResultSink;

import com.dorrefen.bk.model.habitat.OwnedHabitat;

import message.MessageHost;
import messages.MessageHostFactory;
import ui.sections.GroupMissionSection;

/**
 * Makes the popup that lists a habitat's missions for a group start: one row per mission, the
 * select-all row and the action row of {@link GroupMissionSection}. The popup's list is redrawn
 * when the selection changes.
 */
public class MessageHostFactoryImpl implements MessageHostFactory {

  private final Activity activity;
  private final OwnedHabitat habitat;
  private final MissionList missions;
  private final MissionList selectedMissions;
  private final ResultCallback onCancel;
  private final ResultCallback onSpeedUp;
  private final ResultCallback onFleetSelected;
  private final ResultCallback onSend;

  public MessageHostFactoryImpl(Activity activity, OwnedHabitat habitat, MissionList missions,
      MissionList selectedMissions, ResultCallback onCancel, ResultCallback onSpeedUp,
      ResultCallback onFleetSelected, ResultCallback onSend) {
    this.activity = activity;
    this.habitat = habitat;
    this.missions = missions;
    this.selectedMissions = selectedMissions;
    this.onCancel = onCancel;
    this.onSpeedUp = onSpeedUp;
    this.onFleetSelected = onFleetSelected;
    this.onSend = onSend;
  }

  @Override
  public MessageHost create() {
    ResultSink sink = new ResultSink(activity);
    sink.setSections(new GroupMissionSection(habitat, missions, selectedMissions, onCancel, onSpeedUp,
        onFleetSelected, sink::notifyDataSetChanged, onSend));
    return new MessageHost.MessageHostBuilder(activity).withSink(sink).build();
  }
}
