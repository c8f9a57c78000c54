/*
 * Connects the game to a separately installed support app. init creates the SupportManager and
 * records whether that app is installed. restoreState then reads its overrides into fields read by
 * the getters: login server title, forced world, start screen and localization flag. buildWorld
 * turns the forced world settings into a BkServerWorld, and two methods broadcast data to the
 * support app's package.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.support.SupportManager;

public class SupportController {

    /**
     * Forced world settings filled by restoreState; the two URL prefixes are private and reached
     * only through the static accessors.
     */
    public static class WorldSettings {
        public String serverId;
        public String name;
        public boolean active;
        private String mapUrlPrefix;

        private String urlPrefix;

        static String getUrlPrefix(WorldSettings worldSettings) {
            return worldSettings.urlPrefix;
        }

        static String getMapUrlPrefix(WorldSettings worldSettings) {
            return worldSettings.mapUrlPrefix;
        }

        static void setUrlPrefix(WorldSettings worldSettings, String urlPrefix) {
            worldSettings.urlPrefix = urlPrefix;
        }

        static void setMapUrlPrefix(WorldSettings worldSettings, String mapUrlPrefix) {
            worldSettings.mapUrlPrefix = mapUrlPrefix;
        }
    }

    private String title;

    private String supportUrl;

    private final WorldSettings settings = new WorldSettings();

    private boolean supportEnabled;

    private boolean supportAvailable = false;

    private Context context;

    private SupportManager supportManager;

    /**
     * serverId must hold an integer: Integer.parseInt throws NumberFormatException on null or
     * non-numeric text, and serverId stays null until a forced world has been read.
     */
    public BkServerWorld buildWorld() {
        BkServerWorld world = new BkServerWorld();
        world.country = "UA";
        world.language = "ua";
        world.lastLoginDate = null;

        world.worldId =Integer.parseInt(settings.serverId);
        world.id = settings.serverId;
        // With name "alpha" and serverId "12", name becomes "alpha: 12", mapURL is the map prefix
        // plus "alpha", and url is the base prefix plus "alpha.woa".
        world.name = settings.name + ": " + world.id;
        world.mapURL = WorldSettings.getMapUrlPrefix(settings) + settings.name;
        world.url = WorldSettings.getUrlPrefix(settings) + settings.name + ".woa";

        return world;
    }

    public void restoreState(Context strings) {

        // The default title is set first so it stays when support is off or no override applies.
        title = strings.getString(StringIds.default_title);

        if (isSupportEnabled()) {

            boolean forceWorldConnectionEnabled = supportManager != null && supportManager.shouldForceWorldConnection();

            // active is reset on each call, so only a world that is still forced stays marked.
            settings.active = false;
            // The stage server comes before a custom login server, which comes before a forced
            // world; only the forced world sets the world fields.
            if (supportManager.useStageServer()) {
                title = strings.getString(StringIds.stage_title);

            } else if (supportManager.useCustomLoginServer()) {
                title = supportManager.getCustomLoginServer();

            } else if (forceWorldConnectionEnabled){
                settings.active = true;
                settings.name = supportManager.getForceWorldConnectionWorldName();
                settings.serverId = supportManager.getForceWorldConnectionWorldId();
                WorldSettings.setUrlPrefix(settings, supportManager.getForceWorldConnectionBaseUrl());
                WorldSettings.setMapUrlPrefix(settings, supportManager.getForceWorldConnectionMapUrl());
            }

            // Checked separately from the server choice; without a custom start screen, supportUrl
            // keeps its earlier value.
            if (supportManager.useCustomStartScreen()) {
                supportUrl = supportManager.getCustomStartScreenName();
            }
            supportAvailable = supportManager.useLocalizationAsKey();
        }
    }

    public void init(Context context) {
        this.context = context;
        supportManager = new SupportManager(context);
        // Support counts as enabled only when the support app is installed, and restoreState reads
        // overrides only then, so init must run before restoreState.
        supportEnabled = supportManager.isAppInstalled();
    }

    public void sendPushRegistration(final Context context, String registerId) {
        Intent intent = new Intent();
        intent.setAction("support");
        // Only the support app receives the push registration id.
        intent.setPackage("com.dorrefen.support");
        // Tells the support app which package sent the broadcast; the value is empty before init.
        intent.putExtra("contextPackage", this.context != null ? this.context.getPackageName() : "");
        intent.putExtra("pushRegisterId", registerId);

        context.sendBroadcast(intent);
    }

    public void sendWorldList(BkServerWorld[] worlds, final Activity activity) {
        StringBuilder worldIds = new StringBuilder();

        // Each name is followed by ';', so names a and b give "a;b;" and an empty array gives an
        // empty string.
        for (BkServerWorld world: worlds) {
            worldIds.append(world.name);
            worldIds.append(';');
        }

        Intent intent = new Intent();
        intent.setAction("support");
        intent.setPackage("com.dorrefen.support");
        intent.putExtra("contextPackage", this.context != null ? this.context.getPackageName() : "");
        intent.putExtra("worlds", worldIds.toString());

        activity.sendBroadcast(intent);
    }

    public WorldSettings getSettings() {
        return settings;
    }

    public String getTitle() {
        return title;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public boolean isSupportEnabled() {
        return supportEnabled;
    }

    /**
     * The support app can swap the login server or the world under the running game; only then
     * may the game screen have to load the world list again.
     */
    public boolean isWorldListRefreshEnabled() {
        return supportEnabled;
    }

    public boolean isTestMode() {
        return false;
    }

    public boolean isSupportAvailable() {
        return supportAvailable;
    }
}
