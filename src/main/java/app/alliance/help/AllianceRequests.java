package app.alliance.help;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

/**
 * Network calls for alliance help; each one reports its result through the given callbacks.
 */
public interface AllianceRequests {

  /**
   * Requests alliance info.
   *
   * @param netHandlerFactory factory that creates the request
   * @param allianceId alliance to request info for
   * @param page page to request
   * @param callback callback to execute on success
   */
  void requestAllianceInfo(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int allianceId,
      int page,
      @NonNull Action callback);

  /**
   * Requests members of alliance.
   *
   * @param netHandlerFactory factory that creates request
   * @param allianceId alliance to request members for
   * @param callback callback
   */
  void requestAllianceMembers(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int allianceId,
      @NonNull Action callback);

  /**
   * Requests help for all members.
   *
   * @param netHandlerFactory factory that creates request
   * @param successCallback success callback for successful processed request
   * @param errorCallback error callback for error in request
   */
  void requestAllianceList(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      @NonNull Action successCallback,
      @NonNull Action errorCallback);

  /**
   * Requests help for a member.
   *
   * @param netHandlerFactory factory that creates request
   * @param allianceId alliance id to request help for
   * @param userId alliance member to request help for
   * @param successCallback success callback
   * @param errorCallback error callback
   */
  void requestAllianceEvent(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int allianceId,
      int userId,
      @NonNull ResultCallback successCallback,
      @NonNull Action errorCallback);
}
