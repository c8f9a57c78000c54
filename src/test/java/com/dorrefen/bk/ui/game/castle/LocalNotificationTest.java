/*
 * Logs in through the fixture and asks the building list's presenter to show the lumberjack's
 * details, then waits until the habitat's building queue holds an entry. It reads the first alarm
 * that Robolectric's shadow alarm manager recorded, checks the type extra of that alarm's saved
 * intent, and fires its pending intent as the alarm would. It then waits until the shadow
 * notification manager holds exactly one notification.
 */
package com.dorrefen.bk.ui.game.castle;

import com.dorrefen.lkclient.GameFixture;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Building;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import server.StandInWorld;

/** A queued building upgrade schedules its local notification, which the alarm shows. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private GameFixture f;

    /**
     * Runs after each test; it needs the fixture that the test body creates.
     */
    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void aQueuedUpgradeSchedulesItsNotificationAndTheAlarmShowsIt() throws Exception {
        f = new GameFixture().login();
        BuildingListFragment screen = f.open(new BuildingListFragment());
        Building lumberjack = (Building) GameSession2.getInstance().getGameState().buildingList.findById(StandInWorld.LUMBERJACK);
        screen.presenter.showBuildingDetails(lumberjack, () -> { }, false);
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());

        AlarmManager alarms = (AlarmManager) f.game.getSystemService(Context.ALARM_SERVICE);
        // Waits because the alarm can be set after the queue has already filled.
        GameFixture.waitFor(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Only the first scheduled alarm is checked; any later ones are ignored.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(106, shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1)); // building done
        alarm.operation.send(); // the alarm goes off
        NotificationManager notifications = (NotificationManager) f.game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Requires exactly one notification, so a duplicate posting would keep this wait from
        // succeeding.
        GameFixture.waitFor(() -> shadowOf(notifications).size() == 1);
    }
}
