/*
 * Turns a scheduled local-notification broadcast into a shown notification. onReceive reads the
 * intent extras, then picks title, short text and big text by the numeric "type" and decides
 * whether to show it. Some types are dropped when a needed name or count is missing. Two types
 * count per world how often they fired while the game was not in the foreground, and the
 * inactivity type schedules the next reminder. A notification to show is packed by
 * BkNotificationManager.buildBundle and handed to BkNotificationHandler.displayNotification, which
 * happens only when a GameSession exists.
 */
package com.dorrefen.bk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import app.support.GameSession;
import app.support.StringKeys;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.common.model.BkDeviceDate;

import java.text.ParseException;

import time.DurationFormatter;

import app.log.Logger;

public class BkLocalNotificationsBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // These empty defaults keep the strings non-null on every path, and showNotification stays
    // false unless a case sets it.
    String notificationText = "";
    String notificationTitle = "";
    String notificationBigText = "";
    boolean showNotification = false;
    Bundle intentData = intent.getExtras();
    int notificationType = intentData.getInt("type");
    // "wid" defaults to -1 when the extra is absent, while the other ints default to 0. That -1
    // then prefixes the counter keys of types 116 and 117, e.g.
    // "-1_KEY_DAILY_REWARD_NOTIFICATION_TIMES".
    int worldId = intentData.getInt("wid", -1);
    String worldName = intentData.getString("worldName");
    String habitatName = intentData.getString("habitatName");
    int habitatId = intentData.getInt("habitatID");
    int heroId = intentData.getInt("heroId");
    int iconRes = intentData.getInt("iconRes");
    int buildingOrder = intentData.getInt("buildingOrder");
    switch (notificationType) {
      case 105:
        notificationTitle = context.getString(StringKeys.notification_title_mission);
        notificationText = context.getString(StringKeys.notification_text_mission, worldName);
        String missionName = intentData.getString("missionName");
        notificationBigText = context.getString(StringKeys.notification_big_text_mission, missionName, habitatName, worldName);
        // The big text is formatted before this check, so an empty mission name is still
        // formatted, but the notification is dropped.
        showNotification = !TextUtils.isEmpty(missionName);
        break;

      //buildings
      case 106:
        notificationTitle = context.getString(StringKeys.notification_title_building);
        notificationText = context.getString(StringKeys.notification_text_building, worldName);
        String buildingName = intentData.getString("buildingName");
        int buildingLevel = intentData.getInt("buildingLevel");
        notificationBigText = context.getString(StringKeys.notification_big_text_building, buildingName, habitatName, worldName, String.valueOf(buildingLevel));
        // Both a name and a positive level are required, so a missing level, read as 0, suppresses
        // the notification.
        showNotification = !TextUtils.isEmpty(buildingName) && buildingLevel > 0;
        break;

      case 108:
        notificationTitle = context.getString(StringKeys.notification_title_research);
        notificationText = context.getString(StringKeys.notification_text_research, worldName);
        String technologyName = intentData.getString("technologyName");
        notificationBigText = context.getString(StringKeys.notification_big_text_research ,technologyName, habitatName, worldName);
        showNotification = !TextUtils.isEmpty(technologyName);
        break;

      case 107:
        notificationTitle = context.getString(StringKeys.notification_title_units);
        notificationText = context.getString(StringKeys.notification_text_units, worldName);
        int count = intentData.getInt("unitsCount");
        String unitsName = intentData.getString("unitsName");
        // The count is passed as an int format argument, whereas the building level above is
        // turned into a String first.
        notificationBigText = context.getString(StringKeys.notification_big_text_units, count, unitsName, habitatName, worldName);
        showNotification = !TextUtils.isEmpty(unitsName) && count > 0;
        break;

      case 109:
        notificationTitle = context.getString(StringKeys.notification_title_world);
        notificationText = context.getString(StringKeys.notification_text_world, worldName);
        // Types with no extra detail reuse the short text as big text.
        notificationBigText = notificationText;
        showNotification = true;
        break;

      case 110:
        notificationTitle = context.getString(StringKeys.notification_title_deployed_foreign_units_return);
        notificationText = context.getString(StringKeys.notification_text_deployed_foreign_units_return, habitatName);
        notificationBigText = context.getString(StringKeys.notification_big_text_deployed_foreign_units_return, habitatName);
        showNotification = true;
        break;

      case 111:
        notificationTitle = context.getString(StringKeys.notification_title_incoming_attack_landing);
        notificationText = context.getString(StringKeys.notification_incoming_attack_landing, habitatName);
        notificationBigText = context.getString(StringKeys.notification_big_text_incoming_attack_landing, habitatName);
        showNotification = true;
        break;

      case 112:
        notificationTitle = context.getString(StringKeys.pending_alliance_notification_title);
        notificationText = context.getString(StringKeys.pending_alliance_notification_text);
        notificationBigText = notificationText;
        showNotification = true;
        break;

      case 113:
        notificationTitle = context.getString(StringKeys.pending_nap_notification_title);
        notificationText = context.getString(StringKeys.pending_nap_notification_text);
        notificationBigText = notificationText;
        showNotification = true;
        break;

      case 114:
        notificationTitle = context.getString(StringKeys.local_not_explorer_dead_title);
        String chieftainName = intentData.getString("heroName");
        notificationText = context.getString(StringKeys.local_not_explorer_dead_mission, chieftainName);
        notificationBigText = context.getString(StringKeys.local_not_explorer_dead, chieftainName);
        showNotification = true;
        break;

      case 115:
        notificationTitle = context.getString(StringKeys.local_not_explorer_dead_message_title);
        notificationText = context.getString(StringKeys.local_not_explorer_dead_message);
        notificationBigText = notificationText;
        showNotification = true;
        break;

      case 116:
        notificationTitle = context.getString(StringKeys.notification_dailybonus_reached_title);
        notificationText = context.getString(StringKeys.notification_dailybonus_reached_text);
        notificationBigText = notificationText;
        showNotification = true;
        // The counter grows only when there is no session or the session is in the background,
        // e.g. a stored 2 becomes 3. A foreground session leaves it unchanged, but the
        // notification is still shown.
        GameSession sessionCopy = GameSession.from(context);
        if (sessionCopy == null || !sessionCopy.isInForeground()) {
          PreferenceStore prefs = ResourceManager.getInstance().getDefaultPreferences();
          // Prefixing the key with the world id keeps a separate count for each world.
          String keyTimesShown = worldId + "_KEY_DAILY_REWARD_NOTIFICATION_TIMES";
          int timesShown = prefs.getInt(keyTimesShown, 0);
          prefs.edit().putInt(keyTimesShown, timesShown + 1).apply();
        }
        break;

      case 117:
        notificationTitle = context.getString(StringKeys.notification_free_gift_reached_title);
        notificationText = context.getString(StringKeys.notification_free_gift_reached_text);
        notificationBigText = notificationText;
        showNotification = true;
        // This works the same way as the type above, with its own counter key.
        GameSession sessionCopy2 = GameSession.from(context);
        if (sessionCopy2 == null || !sessionCopy2.isInForeground()) {
          PreferenceStore prefs = ResourceManager.getInstance().getDefaultPreferences();
          String keyTimesShown = worldId + "_KEY_FREE_GIFT_NOTIFICATION_TIMES";
          int timesShown = prefs.getInt(keyTimesShown, 0);
          prefs.edit().putInt(keyTimesShown, timesShown + 1).apply();
        }
        break;

      case 30:
        // The last start date is read from the default SharedPreferences, not from the
        // PreferenceStore that the counters above use.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        BkDeviceDate lastAppStartDate = null;
        try {
          String dateAsUnixString = prefs.getString("last-app-start", null);
          // A missing or unparsable date leaves lastAppStartDate null, which suppresses the
          // reminder and also skips scheduling the next one.
          lastAppStartDate = dateAsUnixString != null ? DurationFormatter.parse(dateAsUnixString) : null;
        } catch (ParseException e) {
          Logger.tag("BkLocalNotificationsBroadcastReceiver").warning(e, e.getMessage());
        }
        if (lastAppStartDate != null) {
          // A missing extra reads as -1 and falls to the default branch.
          int currentReminderType = intentData.getInt("reminder-type", -1);
          notificationTitle = context.getString(StringKeys.notification_inactivity_title);
          switch (currentReminderType) {
            case 24:
              notificationBigText = notificationText = context.getString(StringKeys.notification_inactivity_24h);
              break;
            case 72:
              notificationBigText = notificationText = context.getString(StringKeys.notification_inactivity_72h);
              break;
            case 168:
              notificationBigText =notificationText = context.getString(StringKeys.notification_inactivity_168h);
              break;
            case 720:
              notificationBigText = notificationText = context.getString(StringKeys.notification_inactivity_720h);
              break;
            default:
              // An unknown reminder type is reported, but the flow continues: the next reminder is
              // still scheduled and a notification with empty texts is shown.
              notificationText = notificationBigText = "";
              final String message = "Unexpected currentReminderType" + currentReminderType;
              Logger.tag("BkLocalNotificationsBroadcastReceiver").reportError(message, new IllegalStateException(message));
          }
          GameSession sessionCopy3 = GameSession.from(context);
          if (sessionCopy3 != null) {
            // The current reminder type is passed to scheduleNextReminder, and without a session
            // nothing is scheduled.
            BkNotificationHandler.scheduleNextReminder(sessionCopy3, currentReminderType, null);
          }
          showNotification = true;
        } else {
          showNotification = false;
          notificationText = notificationBigText = notificationTitle = "";
        }
        break;
      default:
        // Unknown notification types are reported and produce no notification.
        final String message = "Unexpected type" + notificationType;
        Logger.tag("BkLocalNotificationsBroadcastReceiver").reportError(message, new IllegalStateException(message));
        showNotification = false;
        notificationText = notificationBigText = notificationTitle = "";
        break;
    }
    if (showNotification) {
      // The bundle reuses the intent's key names such as "type", "wid" and "habitatID", carrying
      // the computed texts alongside the ids read above.
      Bundle notificationData = BkNotificationManager.buildBundle(
          notificationType,
          notificationTitle,
          notificationText,
          notificationBigText,
          worldName,
          habitatName,
          worldId,
          habitatId,
          heroId,
          iconRes,
          buildingOrder);
      // The notification is displayed only when GameSession.from returns a session. A
      // DumbDeveloperException thrown in this block is logged as "App not started?", so the
      // receiver does not crash.
      try {
        GameSession gameSession = GameSession.from(context);
        if (gameSession != null) {
          BkNotificationHandler.displayNotification(gameSession, notificationData);
        }
      } catch (DumbDeveloperException e2) {
        Logger.tag("BkLocalNotificationsBroadcastReceiver").error(e2, "App not started?");
      }
    }
  }

}
