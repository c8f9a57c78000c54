package app.alliance.detail;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.server.DefaultValues;

/**
 * Presenter contract for the alliance detail screen. The invitation, application and sharing
 * methods forward actions the user has chosen, and bindHabitat must precede refresh.
 */
interface HabitatView extends ViewLifecycle, ActionCallback {

  void refresh(boolean scrollTop);

  void onAllianceUpdated(Alliance alliance);

  void showOwnershipState();

  void bindHabitat(Session session, DefaultValues defaultValues, int allianceId);

  void applyToAlliance(int allianceId);

  void requestSharing(String allianceId);

  void revokeApplication(int allianceId);

  void acceptInvitation(int allianceId);

  void acceptSharing(String sharingId);

  void deleteSharing(String sharingId);

  void declineInvitation(int allianceId);
}
