/*
 * Holds the chosen source, target, date window, callback and spy count, and turns them into travel
 * durations and a send request. setTarget stores the inputs and asks the view to show its
 * sections. setSpyCount recomputes the durations using the per-field spy speed from the session's
 * default values. refresh sends the request and plays the spy sound, but only once every input is
 * present.
 */
package app.spy;

import app.callback2.ResultCallback;
import app.combat.TransitPresenter;
import app.transit.TransitRequest;
import app.support.DrawableIds;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.util.game.BuildTimeUtils;
import com.dorrefen.bk.util.game.DayPhaseUtils;
import com.dorrefen.common.model.BkDeviceDate;

public class SendSpyPresenter extends TransitPresenter implements SendSpyContract {
  private int secondsPerField;
  private boolean sending;
  private int spyCount;

  @Override
  public void setTarget(
      OwnedHabitat source,
      PublicHabitat target,
      BkDeviceDate start,
      BkDeviceDate end,
      ResultCallback callback) {
    this.habitatModel = source;
    this.habitat = target;
    this.startDate = start;
    this.endDate = end;
    this.transitCallback = callback;
    notifyView();
  }

  @Override
  public void setSpyCount(int value) {
    this.spyCount = value;
    // A count of 0 or less sets sending to false, so calculateTravelTime returns 0 and the
    // progress view stays hidden.
    boolean canSend = value > 0;
    int secondsPerField = GameSession2.getInstance().getDefaultValues().spyAttackSecondsPerField;
    updateDurations(canSend, secondsPerField);
    if (view != null) {
      view.setProgressVisible(canSend);
    }
  }

  /**
   * Travel time is distance times secondsPerField, or 0 when nothing is being sent. The return
   * trip uses twice that time. Example: a distance of 4 at 30 seconds per field gives 120 seconds
   * out and 240 back. Each arrival gets the day phase between startDate and endDate, or the
   * no-phase icon when getArrivalDate gives null.
   */
  void updateDurations(boolean sending, int secondsPerField) {
    this.sending = sending;
    this.secondsPerField = secondsPerField;
    final long transitTimeSeconds = calculateTravelTime();
    BkDeviceDate arrivalTime = getArrivalDate(transitTimeSeconds);
    BkDeviceDate travelTimeReturn = getArrivalDate(transitTimeSeconds * 2);
    int lengthTransport = arrivalTime == null
        ? DrawableIds.no_day_phase
        : DayPhaseUtils.getDayPhaseBetween(arrivalTime, startDate, endDate);
    int lengthReturn = travelTimeReturn == null
        ? DrawableIds.no_day_phase
        : DayPhaseUtils.getDayPhaseBetween(travelTimeReturn, startDate, endDate);
    notifyTransitChanged(transitTimeSeconds, lengthTransport, lengthReturn);
  }

  @Override
  public long getTransitTimeSeconds() {
    // Uses distanceToHabitat and the default spy speed directly, without checking the sending
    // flag. If either habitat is missing, the result is 0.
    int distance =
        (habitatModel != null && habitat != null) ? habitatModel.distanceToHabitat(habitat) : 0;
    return distance * GameSession2.getInstance().getDefaultValues().spyAttackSecondsPerField;
  }

  @Override
  public void refresh() {
    // Sends nothing unless the handler factory, both habitats and the callback are all set.
    if (handlerFactory != null && habitatModel != null && habitat != null && transitCallback != null) {
      // This is the same calculation as in updateDurations, so the arrival time is based on 0
      // seconds until a positive spy count has been set.
      long transitTimeSeconds = calculateTravelTime();
      BkDeviceDate arrivalTime = getArrivalDate(transitTimeSeconds);
      TransitRequest.Params formation =
          TransitRequest.Builder.create(
                  habitatModel.getId2(), habitat.getId2(), true)
              .spyCount(spyCount)
              .arrivalDate(arrivalTime)
              .build();
      requests.sendSpies(handlerFactory, formation, transitCallback);
      SoundManager.playSpy();
    }
  }

  private void notifyView() {
    if (view != null && habitatModel != null && habitat != null) {
      ((SendSpyView) view).showSections(habitatModel, habitat, getTransitInfo());
    }
  }

  private long calculateTravelTime() {
    long travelTime;
    if (sending && habitatModel != null && habitat != null) {
      travelTime = BuildTimeUtils.getDistance(habitatModel, habitat) * secondsPerField;
    } else {
      travelTime = 0L;
    }
    return travelTime;
  }
}
