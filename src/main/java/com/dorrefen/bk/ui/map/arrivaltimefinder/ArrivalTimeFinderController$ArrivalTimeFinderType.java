/*
 * Defines the finder's two modes: an absolute arrival date and a travel duration. Each mode
 * supplies its segment title, a key used in preference names, the picker dialog it opens, and the
 * text and icon for a selection and for each habitat's travel time. The controller labels its
 * segments with getTitleRes and checks usesDuration before rebuilding the list.
 * ArrivalTimeFinderSettings appends getKey to its preference keys, so saved unit and action
 * choices are kept separately for each mode.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder;

import android.content.Context;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.PickerCallback;
import com.dorrefen.bk.view.dialog.DateTimeDialogs;
import com.dorrefen.bk.model.habitat.TravelTime;
import com.dorrefen.bk.util.DateUtils;
import app.errors.DateFormatter;
import time.DurationFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public enum ArrivalTimeFinderController$ArrivalTimeFinderType {
  ARRIVAL_TIME {
    @Override
    public int getTitleRes() {
      return R.string.destination_eta;
    }

    @Override
    public String getKey() {
      return "arrival-time";
    }

    @Override
    public void showDialog(BkActivity activity, PickerCallback callback, TimeSelection current) {
      // The latest date the picker allows is now plus gameSettings.maxArrivalDays days; with a
      // value of 7, dates more than a week ahead cannot be picked.
      final Calendar maxDate = Calendar.getInstance();
      maxDate.add(Calendar.DAY_OF_YEAR, activity.getBkContext().session.gameSettings.maxArrivalDays);
      Date currentDate;
      // Uses the current time when there is no selection or the selection has no date, so the date
      // picker always opens on a non-null date.
      if (current != null) {
        currentDate = current.date != null ? current.date : new Date(DurationFormatter.now());
      } else {
        currentDate = new Date(DurationFormatter.now());
      }
      DateTimeDialogs.showDatePicker(activity, callback, currentDate, maxDate.getTime());
    }

    @Override
    public String getValueText(GameSession context, TimeSelection value) {
      // Expects a non-null selection with a date; the GameSession is cast to an Android Context so
      // it can be formatted.
      return DateFormatter.formatDateTime((Context) context, value.date);
    }

    @Override
    public int getIconRes(GameSession context, TimeSelection value) {
      return DateUtils.getDateIconRes(context, value.date);
    }

    @Override
    public String getHabitatText(GameSession context, TravelTime arrivalTime) {
      // arrivalMillis is treated as epoch milliseconds and shown as a full date and time.
      return DateFormatter.formatDateTime((Context) context, new Date(arrivalTime.arrivalMillis));
    }

    @Override
    public boolean usesDuration() {
      return false;
    }
  },
  TRANSPORT_TIME {
    @Override
    public int getTitleRes() {
      return R.string.transport_duration;
    }

    @Override
    public String getKey() {
      return "transport-time";
    }

    @Override
    public boolean usesDuration() {
      return true;
    }

    @Override
    public void showDialog(BkActivity activity, PickerCallback callback, TimeSelection current) {
      // Starts at two hours (7,200,000 ms) when nothing has been selected yet.
      long startDuration = TimeUnit.HOURS.toMillis(2);
      if (current != null) {
        startDuration = current.getDurationMillis();
      }
      // The upper bound is maxTransportHours in milliseconds; for 48 hours that is 172,800,000,
      // and the picker range is 0 to that value.
      final long max = TimeUnit.HOURS.toMillis(activity.getBkContext().session.gameSettings.maxTransportHours);
      DateTimeDialogs.showDurationPicker(activity, getTitleRes(), callback, startDuration, 0, max);
    }

    @Override
    public String getValueText(GameSession context, TimeSelection value) {
      return DateUtils.formatDuration(value.getDurationMillis());
    }

    @Override
    public int getIconRes(GameSession context, TimeSelection value) {
      return R.drawable.duration;
    }

    @Override
    public String getHabitatText(GameSession context, TravelTime arrivalTime) {
      // In this mode a habitat row shows its travel duration instead of an arrival date.
      return DateUtils.formatDuration(arrivalTime.durationMillis);
    }
  };

  public abstract int getTitleRes();

  public abstract String getValueText(GameSession context, TimeSelection value);

  public abstract int getIconRes(GameSession context, TimeSelection value);

  /**
   * Shows the dialog on the given activity. Use the callback to deliver your results.
   *
   * @param current Hands in the current selection.
   */
  public abstract void showDialog(BkActivity activity, PickerCallback callback, TimeSelection current);

  /**
   * The settings utility builds its preference keys from this value, so changing it makes earlier
   * saved choices unreachable.
   */
  public abstract String getKey();

  public abstract String getHabitatText(GameSession context, TravelTime arrivalTime);

  /**
   * True when selections hold a duration; the controller swaps those selections for refreshed
   * copies on each rebuild.
   */
  public abstract boolean usesDuration();
}
