/*
 * Builds the screen for sending spies from one habitat to another and passes user choices to
 * SendSpyPresenter. onLoadData reads the habitat ids from the arguments and resolves them against
 * the connected session. It hands them to the presenter with a callback that binds the resulting
 * transit parameters. The presenter calls back showSections, which builds a target section and,
 * when there is no error text, a spy count section and a travel time section. bindTransitArgs
 * passes the final parameters with the session to a TransitDataHandler.
 */
package app.spy;

import android.os.Bundle;
import android.text.TextUtils;

import app.combat.TransitFragment;
import dialog.DialogArgs;
import transit.TransitDataHandler;
import app.section.Section;
import app.section2.AvailableCopperSection;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.MenuConfig;
import app.transit.TransitRequest;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TargetSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TransportTimeSection;

import java.util.LinkedList;
import java.util.List;

public class SendSpyFragment extends TransitFragment<SendSpyContract, SendSpyView>
    implements SendSpyView {

  /**
   * Both ids go into the argument bundle; onLoadData reads 0 as "not given".
   */
  public static SendSpyFragment newInstance(int sourceHabitat, int destinationHabitat) {
    SendSpyFragment fragment = new SendSpyFragment();
    Bundle args = new Bundle(2);
    args.putInt("sourceHabitat", sourceHabitat);
    args.putInt("destinationHabitat", destinationHabitat);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void showSections(
      final OwnedHabitat habitatModel, PublicHabitat target, DialogArgs provided) {
    List<Section> sections = new LinkedList<>();
    // Error text for the target comes from the dialog args. A null argument leaves errorMessage
    // null, which TextUtils.isEmpty below treats as no error.
    final String errorMessage = provided != null ? provided.getText(getContext()) : null;
    sections.add(
        new TargetSection(
            target,
            StringIds.spy_target,
            errorMessage,
            null,
            this::onShowSpyInfo,
            entry -> onHabitatSelected(this, (PublicHabitat) entry)));

    // Spy count and travel time are only offered when the target has no error
    if (TextUtils.isEmpty(errorMessage)) {
      // The spy count section appears only when the source habitat reports a resource with id 5.
      // Its count changes go to presenter.setSpyCount.
      Resource spyCopper = habitatModel.getResources().getResource(5);
      if (spyCopper != null) {
        sections.add(new AvailableCopperSection(StringIds.spies, spyCopper, count -> presenter.setSpyCount((Integer) count)));
      }
      // Assigning to transportTimeSection keeps a reference to this section after the method
      // returns. Date and time picks go to the presenter's openTransit.
      sections.add(
          transportTimeSection = new TransportTimeSection(
              null,
              true,
              true,
              (date, time) -> presenter.openTransit((com.dorrefen.common.model.BkDeviceDate) date, (Long) time),
              this::onTransportTimeClicked
      ));
    }
    // Replaces the content with the target section alone when there is an error. Otherwise it
    // shows two or three sections, in the order they were added.
    contentHelper.setSections(sections.toArray(new Section[0]));
  }

  @Override
  protected void onLoadData() {
    Bundle arguments = getArguments();
    Session game = session.session;
    // Without arguments or a connected session, setTarget is not called from here, so no sections
    // are requested.
    if (arguments != null && game.isConnected()) {
      int sourceHabitat = arguments.getInt("sourceHabitat", 0);
      int destinationHabitat = arguments.getInt("destinationHabitat", 0);
      PublicHabitat target = null;
      // An id of 0 leaves the target null. The presenter's notifyView then skips showSections,
      // because it needs both habitats.
      if (destinationHabitat != 0) {
        target = game.getDatabase().getPublicHabitat(destinationHabitat);
      }

      // Without a source id, the session's getHabitatList result serves as the source. With an id,
      // the player's habitat with that id is cast to OwnedHabitat.
      OwnedHabitat habitat = sourceHabitat != 0
          ? (OwnedHabitat) game.getPlayer().getHabitats().getById(sourceHabitat)
          : game.getHabitatList();

      // The maintenance end and last login dates become the presenter's start and end dates for
      // day phase lookups. The callback casts its result to TransitRequest.Params before binding.
      presenter.setTarget(habitat, target, game.getMaintenanceEnd(), game.getLastLoginDate(), r -> bindData((TransitRequest.Params) r));
    }
  }

  private void onShowSpyInfo() {
    showInfoMessage(284);
  }

  private void onTransportTimeClicked() {
    showInfoMessage(785);
  }

  @Override
  protected void bindTransitArgs(TransitRequest.Params formation) {
    new TransitDataHandler().handle(session, formation);
  }

  @Override
  protected MenuConfig createMenuAction() {
    return null;
  }

  @Override
  protected int getFabIconResId() {
    return DrawableIds.spy;
  }

  @Override
  protected int getFeedbackType() {
    return StringIds.send_spy;
  }

  @Override
  protected SendSpyContract createPresenter() {
    return new SendSpyPresenter();
  }

  @Override
  protected SendSpyView createView() {
    return this;
  }

  /**
   * Opens the habitat dialog for the entry chosen in the target section.
   */
  private static void onHabitatSelected(SendSpyFragment fragment, PublicHabitat entry) {
    fragment.openHabitatDialog(entry);
  }

  @Override
  public String getLogTag() {
    return "SendSpyFragment";
  }
}
