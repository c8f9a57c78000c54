package com.dorrefen.bk.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.dorrefen.bk.ui.start.StartActivity;
import com.dorrefen.common.model.BkDeviceDate;

import app.support.GameSession;

/**
 * Schedules the local notifications of a session (one alarm per type, delivered to
 * BkLocalNotificationsBroadcastReceiver), the inactivity reminders, and shows notifications.
 */
public final class BkNotificationHandler {

    /**
     * The local notification types a session schedules; each has at most one pending alarm.
     */
    public static final int[] NOTIFICATION_TYPES = {105, 106, 107, 108, 109, 110, 111, 114, 116, 117};

    private static final int REMINDER_TYPE = 30;
    private static final int[] REMINDER_HOURS = {24, 72, 168, 720};
    private static final String CHANNEL_ID = "game";

    private BkNotificationHandler() {
    }

    /**
     * Schedules the bundle (keys "type" and "time", an epoch time in milliseconds) for its time,
     * replacing an earlier alarm of the same type.
     */
    public static void show(Context context, Bundle bundle) {
        long time = bundle.getLong("time", -1L);
        int type = bundle.getInt("type", -1);
        if (time < 0 || type < 0) {
            return;
        }
        Intent intent = new Intent(context, BkLocalNotificationsBroadcastReceiver.class);
        intent.putExtras(bundle);
        schedule(context, type, time, intent);
    }

    public static void cancel(Context context, int type) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(context, type, new Intent(context, BkLocalNotificationsBroadcastReceiver.class)));
        }
    }

    /**
     * Called when the game goes to the background (date set) or comes back (date null). In the
     * background the time is stored as the last start and the first inactivity reminder is set; in
     * the foreground the reminder is cancelled.
     */
    public static void updateNotificationState(GameSession session, int reminderType, BkDeviceDate date) {
        if (session == null) {
            return;
        }
        if (date == null) {
            cancel(session, REMINDER_TYPE);
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(session);
        preferences.edit().putString("last-app-start", String.valueOf(date.getTime())).apply();
        scheduleNextReminder(session, reminderType, date);
    }

    /**
     * Sets the reminder that follows currentReminderType (-1 for the first): 24, 72, 168, then 720
     * hours after the given date (now when null). After the last one nothing is set.
     */
    public static void scheduleNextReminder(GameSession session, int currentReminderType, BkDeviceDate from) {
        int next = -1;
        for (int i = 0; i < REMINDER_HOURS.length; i++) {
            if (currentReminderType < REMINDER_HOURS[i]) {
                next = REMINDER_HOURS[i];
                break;
            }
        }
        if (next == -1) {
            return;
        }
        long start = from != null ? from.getTime() : BkDeviceDate.now().getTime();
        Intent intent = new Intent(session, BkLocalNotificationsBroadcastReceiver.class);
        intent.putExtra("type", REMINDER_TYPE);
        intent.putExtra("reminder-type", next);
        schedule(session, REMINDER_TYPE, start + next * 3600000L, intent);
    }

    /**
     * Shows a notification built by BkNotificationManager.buildBundle; tapping it opens the game at
     * its target.
     */
    public static void displayNotification(GameSession session, Bundle data) {
        showNotification(session, data);
    }

    public static void showNotification(Context context, Bundle data) {
        if (data == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int type = data.getInt("type", -1);
        int iconRes = data.getInt("iconRes", 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes != 0 ? iconRes : context.getApplicationInfo().icon)
                .setContentTitle(data.getString("messageTitle"))
                .setContentText(data.getString("message"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("bigMessage", data.getString("message"))))
                .setAutoCancel(true);
        GameSession session = GameSession.from(context);
        if (session != null) {
            Intent open = StartActivity.createAutoLoginIntent(type, data.getString("messageTitle"),
                    data.getString("message"), data.getString("worldName"), data.getInt("wid", -1),
                    data.getString("habitatName"), data.getInt("habitatID", -1), data.getInt("regionID", -1),
                    data.getInt("reservationID", -1), data.getInt("mapX"), data.getInt("mapY"),
                    data.getInt("heroId", -1), data.getInt("buildingOrder", -1), session);
            builder.setContentIntent(PendingIntent.getActivity(context, type, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(type, builder.build());
    }

    private static void schedule(Context context, int type, long time, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC, time, alarmIntent(context, type, intent));
        }
    }

    private static PendingIntent alarmIntent(Context context, int type, Intent intent) {
        return PendingIntent.getBroadcast(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
