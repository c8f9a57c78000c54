package ui.sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.support.DrawableIds;
import time.DurationFormatter;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Binds the row of a running mission: the mission's name and the time left until it completes.
 * Its button hands the record to the speed-up callback while a speed-up costs something, and to
 * the other (cancel) callback otherwise.
 */
public class MissionCellBinder {
    private final ResultCallback cancelCallback;
    private final ResultCallback speedupCallback;

    public MissionCellBinder(ResultCallback cancelCallback, ResultCallback speedupCallback) {
        this.cancelCallback = cancelCallback;
        this.speedupCallback = speedupCallback;
    }

    public void bind(MainCell cell, MissionRecord record, Context context) {
        Mission mission = record.getMissionOrNull();
        cell.setTitle(mission != null ? mission.getName(context) : null);
        BkDeviceDate completeDate = record.getCompleteDate();
        if (completeDate != null) {
            cell.setSubtitle(DurationFormatter.format(completeDate.remainingMillis()));
        }
        if (record.isComplete()) {
            return;
        }
        if (record.getSpeedupCost() > 0) {
            cell.setImageButton(DrawableIds.ic_speed_up, context.getString(R.string.speedup_mission), () -> speedupCallback.onResult(record));
        } else {
            cell.setImageButton(DrawableIds.ic_cancel, context.getString(R.string.cancel_mission), () -> cancelCallback.onResult(record));
        }
    }
}
