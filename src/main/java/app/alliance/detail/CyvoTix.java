/*
 * Network operations for the alliance detail screen. Each method takes the network host, an
 * alliance or sharing id, and an Action that the presenter uses as a completion to redraw the
 * screen after the request.
 */
package app.alliance.detail;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

public interface CyvoTix {

  void loadAllianceInformation(RxNetHandlerFactory observer, int allianceId, Action onLoad);

  void requestSharing(RxNetHandlerFactory observer, String allianceId, Action onDone);

  void applyToAlliance(RxNetHandlerFactory observer, int allianceId, Action onDone);

  void revokeApplication(RxNetHandlerFactory observer, int allianceId, Action onDone);

  void acceptInvitation(RxNetHandlerFactory observer, int allianceId, Action onDone);

  void acceptSharing(RxNetHandlerFactory observer, String sharingId, Action onDone);

  void deleteSharing(RxNetHandlerFactory observer, String sharingId, Action onDone);

  void declineInvitation(RxNetHandlerFactory observer, int allianceId, Action onDone);
}
