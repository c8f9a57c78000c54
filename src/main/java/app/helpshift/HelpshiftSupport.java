/*
 * Static wrapper around the Helpshift SDK that keeps three pieces of process-wide state: whether
 * the SDK installed, the last unread message count and the player's total expenses. initialize
 * must run first; it installs the SDK, registers the listener that stores unread counts, and only
 * then marks support enabled, which enableSupport and the conversation openers check. startSupport
 * fetches the expense total from the server, and each screen opener builds metadata and tags from
 * the current game session, with the expense total feeding the payer and vip tags. logout clears
 * the SDK user and resets the count and the total.
 */
package app.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.UnsupportedOSVersionException;
import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerSupportData;
import com.dorrefen.bk.net.RxNetworkHandler;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftEventsListener;

import app.support.DrawableIds;
import app.support.GameSession;
import app.support.StringIds;
import app.ui.util.StorageUtils;

import app.log.Logger;

public abstract class HelpshiftSupport {
    /**
     * Set only from the startSupport response and reset by logout; it feeds the lifetime value
     * metadata and the vip and payer tags.
     */
    private static double totalExpenses;
    /**
     * Written by the SDK event listener through setUnreadCount and zeroed by logout.
     */
    private static int unreadCount;
    /**
     * Becomes true only after Helpshift.install returns without exception in initialize; nothing
     * in this class sets it back to false.
     */
    private static boolean enabled;

    /**
     * Throws DumbDeveloperException unless initialize succeeded; otherwise it turns off the pause
     * on the SDK's in-app notifications.
     */
    public static void enableSupport() {
        if (!isEnabled()) {
            throw new DumbDeveloperException("You must check if Helpshift is enabled before use it");
        }
        Helpshift.pauseDisplayOfInAppNotification(false);
    }

    public static void startSupport(BkBaseActivity activity) {
        RxNetworkHandler rxNetworkHandler = RxNetworkHandler.RxNetworkHandlerBuilder.
                create(activity.getGameApplication())
                .forActivity(activity)
                .build();
        SupportDataRequester supportDataRequester = new SupportDataRequester();
        // The answer arrives later through the callback; until then totalExpenses keeps its
        // previous value (0 at start or after logout), so tags built meanwhile say non-payer.
        supportDataRequester.fetchSupportData(rxNetworkHandler, given -> updateTotalExpenses((BkServerSupportData) given));
    }

    /**
     * Builds the Helpshift config from the metadata and tags.
     *
     * @param userData the metadata and tags
     * @return a config map containing the metadata and tags
     */
    private static HashMap buildConfig(final Pair<Map, List> userData) {
        // Config shape given to every Helpshift screen: the metadata map under customMetadata, the
        // tags as a String[] under tags, and fullPrivacy off. showFeedback casts tags back to
        // String[] to append to it.
        HashMap<String, Object> config = new HashMap<>();
        config.put("customMetadata", userData.first);
        config.put("tags", userData.second.toArray(new String[0]));
        config.put("fullPrivacy", false);

        return config;
    }

    /**
     * Collects the user metadata and tags.
     *
     * @param gameSession The game session.
     * @return Pair populated with required fields and corresponding values.
     */
    private static Pair buildMetadata(final GameSession gameSession) {
        // Each step tolerates a null earlier in the chain, so a missing session, account manager
        // or account only drops its keys instead of failing.
        final AccountManager accountManager = gameSession != null ? gameSession.accountManager : null;
        final Account currentAccount = accountManager != null ? accountManager.getAccount() : null;
        final String loginId = currentAccount != null ? currentAccount.getLoginId() : null;
        final Session session = gameSession != null ? gameSession.session : null;
        Map<String, String> metadata = new HashMap<>(15);
        List<String> tags = buildTags(gameSession);

        if (loginId != null) {
            metadata.put("Login ID", loginId);
        }
        // The three device and advertising ids are added together whenever an account manager
        // exists, even without a logged-in account.
        if (accountManager != null) {
            metadata.put("Google ID", accountManager.getAdId());
            metadata.put("Android ID", accountManager.getHashedDeviceId());
            metadata.put("Device ID", accountManager.getDeviceId());
        }
        if (currentAccount != null) {
            // Stored as the text "true" or "false" from isExpiring.
            metadata.put("Guest Login", String.valueOf(currentAccount.isExpiring()));
        }

        // Player details are added only for a connected session; otherwise the map holds at most
        // the login and account keys.
        if (session != null && session.isConnected()) {
            final Player2 player = session.getPlayer();
            final int habitatsCount = player.getHabitats().size();
            metadata.put("Alliance Name", player.getAlliance().getName());
            metadata.put("Gold", Integer.toString(player.getGold()));
            metadata.put("Player Name", player.getName());
            metadata.put("Player ID", String.valueOf(player.getId()));
            metadata.put("Player Points", String.valueOf(player.getPoints()));
            metadata.put("Habitat Count", Integer.toString(habitatsCount));
            // The text "(null)" stands in when no world is selected.
            metadata.put("World Name", gameSession.worlds.getSelectedWorld() != null ? gameSession.worlds.getSelectedWorld().name : "(null)");
            // Formatted with Double.toString, e.g. 12.5 gives "12.5" and 0 gives "0.0".
            metadata.put("Liftetime Value", Double.toString(totalExpenses));
        }

        return new Pair<>(metadata, tags);
    }

    /**
     * Example: language "de", a connected player with 150 habitats, expenses 1200 and not a newbie
     * gives [de, veteran, vip, payer]; no connected session gives [de, no-login].
     */
    private static List buildTags(final GameSession gameSession) {
        final List<String> tags = new ArrayList<>(2);
        final String locale = gameSession != null ? gameSession.getResources().getConfiguration().locale.getLanguage() : null;

        // Lowercased with Locale.US so the case mapping does not depend on the device locale;
        // skipped when there is no game session or the language code is empty.
        if (!TextUtils.isEmpty(locale) && locale != null) {
            tags.add(locale.toLowerCase(Locale.US));
        }

        final Session session = gameSession != null ? gameSession.session : null;

        if (session != null && session.isConnected()) {
            final Player2 player = session.getPlayer();
            final int habitatsCount = player.getHabitats().size();

            // Strictly above 100: 100 habitats adds nothing, 101 adds veteran.
            if (habitatsCount > 100) {
                tags.add("veteran");
            }

            // Strictly above 1000, e.g. exactly 1000 is payer but not vip.
            if (totalExpenses > 1000) {
                tags.add("vip");
            }

            // Exactly one of "payer" or "non-payer" is added, decided by the expense total.
            tags.add(totalExpenses > 0 ? "payer" : "non-payer");

            if (player.isNewbie()) {
                tags.add("newbie");
            }
        } else {
            tags.add("no-login");
        }

        return tags;
    }

    /**
     * Install Helpshift SDK.
     *
     * @param application the current application context
     */
    public static void initialize(final Application application) {
        // Both notification icons use the same drawable; in-app notifications are enabled in the
        // install config.
        Map config = new HashMap();

        config.put("notificationIcon", DrawableIds.ic_notification);
        config.put("notificationLargeIcon", DrawableIds.ic_notification);
        config.put("enableInAppNotification", true);

        // On an unsupported OS version the install failure is logged and support stays disabled.
        try {
            Helpshift.install(
                    application, application.getString(StringIds.helpshift_api_key),
                    application.getString(StringIds.helpshift_domain),
                    config);
        } catch (UnsupportedOSVersionException exception) {
            Logger.tag("BkHelpshift").debug(exception.getLocalizedMessage());
            // Returning here skips the listener and the enabled flag, so enableSupport,
            // showSupport and startSupportUi throw DumbDeveloperException afterwards.
            return;
        }
        // Registered before enabled is set, so unread counts are captured from the first SDK event
        // after install.
        Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {

            @Override
            public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {
                // Not implemented.
            }

            @Override
            public void onEventOccurred(String eventName, Map<String, Object> dataObject) {
                // Only receivedUnreadMessageCount is handled; its count entry is cast to Integer,
                // and a missing count leaves the stored value unchanged.
                if ("receivedUnreadMessageCount".equals(eventName)) {
                    Object object = dataObject.get("count");

                    if (object != null) {
                        HelpshiftSupport.setUnreadCount((Integer) object);
                    }
                }
            }
        });
        // Set last, so it is true only when install returned normally.
        enabled = true;
    }

    /**
     * Define Helpshift language.
     *
     * @param context the current application context
     */
    private static void applyLanguage(Context context) {
        // The configured locale's language code is passed to Helpshift only when
        // computeStorageTree returns a non-null tree.
        StorageUtils.DirectoryUsage tree = StorageUtils.computeStorageTree(context);

        if (tree != null) {
            String information = context.getResources().getConfiguration().locale.getLanguage();
            Helpshift.setLanguage(information);
        }
    }

    public static void setUserId(String id) {
        // The id is passed to the SDK as the single entry userId.
        Helpshift.login(Collections.singletonMap("userId", id));
    }

    /**
     * Clear Helpshift User data.
     */
    public static void logout() {
        Helpshift.logout();
        // Zeroing the counters keeps the next user from inheriting the previous unread count or
        // the expense-based payer and vip tags until startSupport fetches again.
        Helpshift.clearAnonymousUserOnLogin(true);
        unreadCount = 0;
        totalExpenses = 0;
    }

    /**
     * Opens the support screen.
     *
     * @param activity the current screen activity
     */
    public static void showSupport(BkBaseActivity activity) {
        // showSupport and startSupportUi take the same steps: the enabled check, the language,
        // then a conversation with freshly built metadata.
        if (!isEnabled()) {
            throw new DumbDeveloperException("You must check if Helpshift is enabled before show it's UI to user");
        }
        applyLanguage(activity);
        openSupport(activity, buildMetadata(activity.getGameApplication()));
    }

    public static void startSupportUi(BkBaseActivity activity) {
        if (!isEnabled()) {
            throw new DumbDeveloperException("You must check if Helpshift is enabled before start it's UI to user");
        }
        applyLanguage(activity);
        openSupport(activity, buildMetadata(activity.getGameApplication()));
    }

    /**
     * Show feedback view.
     *
     * @param activity the current screen activity
     */
    public static void showFeedback(BkBaseActivity activity) {
        // Reuses the shared config and appends a feedback tag, e.g. [en, no-login] becomes [en,
        // no-login, feedback]; the new array replaces the old one under tags.
        HashMap config = buildConfig(buildMetadata(activity.getGameApplication()));
        String[] tags = (String[]) config.get("tags");
        tags = ArrayUtils.append(tags, "feedback");
        config.put("tags", tags);

        Helpshift.showConversation(activity, config);
    }

    /**
     * Opens a section of FAQs.
     *
     * @param activity the current screen activity
     * @param faqId    the sectionId of FAQ
     */
    public static void showFaqSection(BkBaseActivity activity, String faqId) {
        applyLanguage(activity);
        Helpshift.showFAQSection(
                activity,
                faqId,
                buildConfig(buildMetadata(activity.getGameApplication())));
    }

    /**
     * Open a single question.
     *
     * @param activity   the current screen activity
     * @param questionId the id of the question
     */
    public static void showSingleQuestion(BkBaseActivity activity, String questionId) {
        applyLanguage(activity);
        Helpshift.showSingleFAQ(
                activity,
                questionId,
                buildConfig(buildMetadata(activity.getGameApplication())));
    }

    /**
     * Stores the unread message count.
     *
     * @param unreadCount the number of unread messages
     */
    static void setUnreadCount(int unreadCount) {
        // Called from the SDK listener with the count from receivedUnreadMessageCount events.
        HelpshiftSupport.unreadCount = unreadCount;
    }

    /**
     * @return the number of unread messages
     */
    public static int getUnreadCount() {
        // The last count the SDK reported, or 0 before any report and after logout.
        return unreadCount;
    }

    /**
     * A push told that the notification counts changed: asks the support SDK for its unread count
     * again, which its event listener stores (see initialize).
     */
    public static void updateNotificationCount() {
        // Does nothing until initialize succeeds; the reply arrives as a
        // receivedUnreadMessageCount event, not as a return value.
        if (enabled) {
            Helpshift.requestUnreadMessageCount(true);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static void updateTotalExpenses(BkServerSupportData data) {
        // Overwrites the stored total with the latest server value.
        totalExpenses = data.totalExpensesForPurchasedGoods;
    }

    private static void openSupport(Activity activity, Pair metadata) {
        Helpshift.showConversation(activity, buildConfig(metadata));
    }
}
