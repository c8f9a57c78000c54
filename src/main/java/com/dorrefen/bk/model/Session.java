package com.dorrefen.bk.model;

import com.dorrefen.bk.ext.ContextAccess;
import com.dorrefen.bk.ext.KeyGenerator;
import com.dorrefen.bk.ext.PreferenceAccess;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.common.model.BkDeviceDate;
import java.util.List;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;

import app.achievements.AchievementHandler.AchievementListener;
import app.achievements.AchievementManager;
import app.net.parse.PartialUpdateState;
import app.inbox.InboxCounter;
import parse.ResponseHandler;
import app.translation.ResourceProvider;

/**
 * Access to the data of a game session.
 */
public interface Session extends PreferenceAccess, ContextAccess, ResponseHandler, PartialUpdateState, KeyGenerator {

    /**
     * The preference-key prefix of this account and world: the session token.
     */
    @Override
    default String getPrefix() {
        return getToken();
    }

    /**
     * Contract for an active or placeholder game session, covering state, dates, data access and
     * text.
     */
    void setNextUpdateDate(BkDeviceDate date);

    int getSelectedWorldId();

    void setSelectedWorldId(int id);

    void setTextProvider(ResourceProvider textProvider);

    /**
     * Define whether the app should be in online or offline mode.
     *
     * @param online to switch to online mode
     */
    void setOnline(boolean online);

    Database getDatabase();

    BkDeviceDate getNextCycleCalculationWindowEndTime();

    BkDeviceDate getLastSyncDate();

    boolean isOnline();

    boolean isPremium();

    BkDeviceDate getExpiryDate();

    BkDeviceDate getBanEndDate();

    int getRetryCount();

    BkDeviceDate getNextCycleCalculationWindowStartTime();

    BkDeviceDate getMaintenanceEnd();

    BkDeviceDate getStartDate();

    boolean hasFeature(String feature);

    BkDeviceDate getServerTime();

    int getLastRegionCycleId();

    /**
     * The end of the last region cycle calculation, or null before one is known.
     */
    BkDeviceDate getLastRegionCycleRuntime();

    default boolean hasLastRegionCycleId() {
        return getLastRegionCycleId() != -1;
    }

    void selectHabitat(int habitatId);

    BkDeviceDate getNextUpdateDate();

    /**
     * Implementations may throw when they have no player, as NullSession does.
     */
    Player2 getPlayer();

    AdvertisementModel getAdvertisement();

    boolean isAdvertisementEnabled();

    InboxCounter getAccount();

    PreferenceStore getMessageHandler();

    boolean isConnected();

    /**
     * Marks the session as being launched (connected) right before the game screen opens.
     */
    void setLaunching(boolean launching);

    /**
     * Ends the connected session and stops its scheduler.
     */
    void disconnect();

    /**
     * True when the session's player belongs to an alliance.
     */
    boolean hasAlliance();

    /**
     * Whether the player allows tracking: the third-party data sharing game option.
     */
    default boolean isTrackingEnabled() {
        return com.dorrefen.bk.ext.ResourceManager.getInstance().getDefaultPreferences().getBoolean(
                com.dorrefen.bk.ui.main.gameoptions.GameOption.THIRD_PARTY_DATA_SHARING.getPreferencesKey(),
                com.dorrefen.bk.ui.main.gameoptions.GameOption.THIRD_PARTY_DATA_SHARING.isDefaultEnabled());
    }

    boolean isInitialized();

    BkDeviceDate getStartTime();

    void setAchievementsListener(AchievementListener listener);

    AchievementManager getAchievements();

    void setSynced(boolean b);

    void setHabitatList(OwnedHabitat habitatList);

    /**
     * forcePublic is passed through to the implementation; NullSession returns null.
     */
    BkServerResponse processResponse(BkServerResponse response, boolean forcePublic);

    /**
     * Implementations may throw when they have no habitats.
     */
    OwnedHabitat getHabitatList();

    ResourceProvider getTextProvider();

    void clearCache();

    BkDeviceDate getLastLoginDate();

  /** The heroes stored in the session's database. */
  default List<HeroState> getHeroes() {
    return getDatabase().getHeroes();
  }

  /** The region countries stored in the session's database. */
  default List<RegionCountry> getRegionCountries() {
    return getDatabase().getRegionCountries();
  }

  /**
   * Whether the loaded game data is the one for the server version this session last saw; a
   * session without server answers has nothing to compare and counts as current.
   */
  default boolean isClientVersionCurrent() {
    return true;
  }
}
