package com.helpshift;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Helpshift support SDK (an outside support service that is not rebuilt here). It
 * keeps what the app hands it (install data, user, language, push token, listener) and opens no
 * screens: once installed, it keeps which one was asked for last ({@link #shown}); a support
 * conversation has no server here, so no messages arrive and the unread count stays at zero.
 */
public final class Helpshift {

    private static boolean installed;
    private static boolean inAppNotificationsPaused;
    private static boolean clearAnonymousUser;
    private static String language;
    private static String pushToken;
    private static Map<String, String> user;
    private static HelpshiftEventsListener listener;
    private static String shown;

    private Helpshift() {
    }

    public static void install(Application application, String platformId, String domain, Map config)
            throws UnsupportedOSVersionException {
        if (application == null || platformId == null || domain == null) {
            throw new UnsupportedOSVersionException("Helpshift install needs an application, platform id and domain");
        }
        installed = true;
        shown = null;
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
        listener = eventsListener;
    }

    public static void pauseDisplayOfInAppNotification(boolean pause) {
        inAppNotificationsPaused = pause;
    }

    public static void setLanguage(String locale) {
        language = locale;
    }

    /** The language the app set last (a language code such as "en"), or null. */
    public static String language() {
        return language;
    }

    public static void login(Map<String, String> userData) {
        user = new HashMap<>(userData);
    }

    public static void logout() {
        user = null;
    }

    public static void clearAnonymousUserOnLogin(boolean clear) {
        clearAnonymousUser = clear;
    }

    public static void showConversation(Activity activity, Map config) {
        show("conversation");
    }

    public static void showFAQSection(Activity activity, String sectionId, Map config) {
        show("faqSection " + sectionId);
    }

    public static void showSingleFAQ(Activity activity, String faqId, Map config) {
        show("faq " + faqId);
    }

    /** The screen asked for last since the (last) install ("conversation", "faqSection 1668", "faq 12"), or null. */
    public static String shown() {
        return shown;
    }

    private static void show(String screen) {
        if (installed) {
            shown = screen;
        }
        reportUnreadCount();
    }

    public static void registerPushToken(String token) {
        pushToken = token;
    }

    /**
     * A support push only tells that messages wait; the stand-in has none, so it reports a count of
     * zero.
     */
    public static void handlePush(Map data) {
        reportUnreadCount();
    }

    /**
     * The stand-in keeps no messages, so fetching from the server or not, the count reported is zero.
     */
    public static void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        reportUnreadCount();
    }

    private static void reportUnreadCount() {
        if (installed && listener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("count", 0);
            listener.onEventOccurred("receivedUnreadMessageCount", data);
        }
    }
}
