/*
 * Implements Session as an inert object for when no game session exists: setters and lifecycle
 * calls do nothing, and flags report false except isFullUpdateRequested, which reports true. Date
 * getters return the current time or null, and id-like getters return -1 or 0. getPlayer and
 * getHabitatList throw instead of returning a value, and isInitialized returns false, whereas
 * GameSession returns true. getMessageHandler, getTextProvider and getAdvertisement build a new
 * object on every call, and getDatabase passes this session to BkDatabase.getInstance.
 */
package com.dorrefen.bk.model;

import android.content.Context;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.PreferenceStoreImpl;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.common.model.BkDeviceDate;

import app.achievements.AchievementHandler.AchievementListener;
import app.achievements.AchievementManager;
import app.inbox.InboxCounter;
import app.translation.ResourceProvider;

public final class NullSession implements Session {
    private final Context context;

    /**
     * Reachable only through of.
     */
    private NullSession(Context context) {
        this.context = context;
    }

    public static NullSession of(Context context) {
        return new NullSession(context);
    }

    @Override
    public void setOnline(boolean online) {

    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setLaunching(boolean launching) {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean hasAlliance() {
        return false;
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public OwnedHabitat getHabitatList() {
        // Throws instead of returning null, so a caller without a real session fails at this call.
        throw new RuntimeException("This session does not have habitats");
    }

    @Override
    public BkServerResponse processResponse(BkServerResponse response, boolean forcePublicMode) {
        // The response is neither processed nor passed back, and the result is always null.
        return null;
    }

    @Override
    public PreferenceStore getMessageHandler() {
        // A new PreferenceStoreImpl on every call; this session keeps no reference to it.
        return new PreferenceStoreImpl();
    }

    @Override
    public ResourceProvider getTextProvider() {
        // A new NullTextProvider on every call, whose lookups all return null.
        return new NullTextProvider();
    }

    @Override
    public void setTextProvider(ResourceProvider textProvider) {

    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public AdvertisementModel getAdvertisement() {
        return new AdvertisementModel();
    }

    @Override
    public boolean isAdvertisementEnabled() {
        return false;
    }

    @Override
    public void setPaused(boolean pause) {

    }

    @Override
    public InboxCounter getAccount() {
        // Returns null, so callers must handle a missing counter.
        return null;
    }

    @Override
    public void setHabitatList(OwnedHabitat list) {

    }

    @Override
    public BkDeviceDate getStartDate() {
        return BkDeviceDate.now();
    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public String getPartialUpdateSince() {
        return null;
    }

    @Override
    public String getPartialTransitUpdateSince() {
        return null;
    }

    @Override
    public boolean isFullUpdateRequested() {
        // The only flag here that reports true.
        return true;
    }

    @Override
    public void setFullUpdateRequested(boolean fullUpdateRequested) {

    }

    @Override
    public String getAuthKey() {
        return null;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public boolean isDemo() {
        return false;
    }

    @Override
    public AchievementManager getAchievements() {
        // Returns null, and setAchievementsListener keeps no listener.
        return null;
    }

    @Override
    public void setAchievementsListener(AchievementListener listener) {

    }

    @Override
    public Player2 getPlayer() {
        // Throws like getHabitatList; hasAlliance answers false without touching a player.
        throw new RuntimeException("This session does not have players");
    }

    /**
     * Hands out the shared database instance.
     */
    @Override
    public Database getDatabase() {
        // The context given to of is passed on with this session.
        return BkDatabase.getInstance(context, this);
    }

    @Override
    public BkDeviceDate getServerTime() {
        return BkDeviceDate.now();
    }

    @Override
    public BkDeviceDate getExpiryDate() {
        return BkDeviceDate.now();
    }

    @Override
    public boolean hasFeature(String feature) {
        return false;
    }

    @Override
    public boolean isPremium() {
        return false;
    }

    @Override
    public BkDeviceDate getLastLoginDate() {
        return BkDeviceDate.now();
    }

    @Override
    public BkDeviceDate getNextCycleCalculationWindowStartTime() {
        return BkDeviceDate.now();
    }

    @Override
    public BkDeviceDate getNextUpdateDate() {
        return null;
    }

    @Override
    public void setNextUpdateDate(BkDeviceDate nextUpdateDate) {

    }

    @Override
    public void setSynced(boolean b) {

    }

    @Override
    public BkDeviceDate getNextCycleCalculationWindowEndTime() {
        return BkDeviceDate.now();
    }

    @Override
    public BkDeviceDate getLastSyncDate() {
        return null;
    }

    /**
     * -1 stands for no region cycle id.
     */
    @Override
    public int getLastRegionCycleId() {
        return -1;
    }

    @Override
    public BkDeviceDate getLastRegionCycleRuntime() {
        return null;
    }

    @Override
    public void selectHabitat(int habitatId) {

    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public BkDeviceDate getBanEndDate() {
        return null;
    }

    @Override
    public BkDeviceDate getMaintenanceEnd() {
        return BkDeviceDate.now();
    }

    @Override
    public BkDeviceDate getStartTime() {
        return null;
    }

    @Override
    public int getSelectedWorldId() {
        // Returns the same -1 used for the region cycle id.
        return -1;
    }

    @Override
    public void setSelectedWorldId(int worldId) {

    }

    @Override
    public void clearCache() {

    }

}
