/*
 * Supplies per-habitat-type animations for the map. Each is loaded lazily on a single background
 * thread and kept in an AnimationCache keyed by resource name. The first request for a type
 * returns null and queues a load. Later requests return the cached animation, rescaled if needed.
 * An OutOfMemoryError during loading turns map animations off for the rest of this object's life.
 */
package com.dorrefen.bk.animations;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.common.IDeviceProfile;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import app.animation2.HabitatAnimation;
import app.animation2.HabitatAnimationTarget;
import app.support.GameSession;

import bitmapcache.AnimationCache;

import app.log.Logger;

/**
 * This class loads animations based on the public habitat's type
 * and provides drawable objects to be used in the map.
 */
public abstract class AbstractMapAnimationsProvider {

    /*
     * Identifies the habitat type and whether the day or the night ("_n") animation resources are used.
     */
    public enum HabitatUnderAttackType {
        CASTLE("castle", ""),
        CASTLE_N("castle", "_n"),
        FORTRESS("fortress", ""),
        FORTRESS_N("fortress", "_n"),
        /**
         * CITY and METROPOLIS reuse the fortress resources, so these three types map to the same
         * cache key, e.g. "fortress_n" for every night variant, and share one loaded animation.
         */
        CITY("fortress", ""),
        CITY_N("fortress", "_n"),
        METROPOLIS("fortress", ""),
        METROPOLIS_N("fortress", "_n");

        private final String mHabitatResourceName;
        private final String mDayResourceName;

        HabitatUnderAttackType(String habitatResourceName, String dayResourceName) {
            mHabitatResourceName = habitatResourceName;
            mDayResourceName = dayResourceName;
        }

        public static HabitatUnderAttackType fromHabitatType(PublicHabitat.Type.PublicType type, boolean isNightMode) {
            switch (type) {
                case CASTLE:
                    return isNightMode ? CASTLE_N : CASTLE;
                case FORTRESS:
                    return isNightMode ? FORTRESS_N : FORTRESS;
                case CITY:
                    return isNightMode ? CITY_N : CITY;
                case METROPOLIS:
                    return isNightMode ? METROPOLIS_N : METROPOLIS;
            }
            // Reached for any public type other than the four handled above.
            throw new DumbDeveloperException("No item view type for " + type.id);
        }

        public String getFullResourceName() {
            // Example: CASTLE_N gives "castle" + "_n" = "castle_n", while CASTLE gives just
            // "castle".
            return mHabitatResourceName + mDayResourceName;
        }

        public String getDayResourceName() {
            return mDayResourceName;
        }

        public String getHabitatResourceName() {
            return mHabitatResourceName;
        }

    }

    /**
     * Set only when a load fails with OutOfMemoryError; nothing in this class clears it.
     */
    private boolean memoryExhausted;

    private final PreferenceStore preferences;
    private final GameSession mContext;

    private final AnimationCache animationCache;
    private final ThreadPoolExecutor executor;
    private final Object lock;

    protected AbstractMapAnimationsProvider(GameSession context) {
        // A single worker thread, so loads run one after another.
        executor = new ScheduledThreadPoolExecutor(1);
        lock = new Object();
        mContext = context;
        preferences = ResourceManager.getInstance().getDefaultPreferences();
        // Capacity is half the enum size, 8 / 2 = 4 entries; evicted animations have their frames
        // recycled.
        animationCache = new AnimationCache(HabitatUnderAttackType.values().length / 2, (animation) -> {
            ((BitmapAnimation) animation).recycleFrames();
        });
    }

    private void loadAnimation(HabitatUnderAttackType type, float scale) {
        synchronized (lock) {
            // Checked again under the lock because several queued tasks may target the same type.
            if (animationCache.get(type.getFullResourceName()) != null) {
                return;
            }
            Logger.forTag("AbstractMapAnimationsProvider").debug("Loading animation for type %s", type.toString());
            try {
                HabitatAnimation animation = new HabitatAnimation(mContext, createAnimation(type));
                animation.setScale(scale);
                animationCache.put(type.getFullResourceName(), animation);
            } catch (OutOfMemoryError error) {
                Logger.forTag("AbstractMapAnimationsProvider").warning(error, "No memory for map animations");
                // From now on, getAnimation returns null without touching the cache.
                memoryExhausted = true;
            }
        }
    }

    protected abstract HabitatAnimationTarget createAnimation(HabitatUnderAttackType type);

    public HabitatAnimation getAnimation(PublicHabitat publicHabitat, float scale, boolean isNightMode) {
        // Returns null when animations are switched off in preferences, after memory has run out,
        // or when the image loader's supportsMemory check for NORMAL returns true.
        if (!preferences.getBoolean("areAnimationsEnabled", true)
                || memoryExhausted
                || mContext.imageLoader.supportsMemory(IDeviceProfile.MemorySpec.NORMAL)) {
            return null;
        }
        final AbstractMapAnimationsProvider.HabitatUnderAttackType habitatType = 
                AbstractMapAnimationsProvider.HabitatUnderAttackType.fromHabitatType(publicHabitat.getPublicType(), isNightMode);
        HabitatAnimation animation = (HabitatAnimation) animationCache.get(habitatType.getFullResourceName());
        // A load is submitted only while no other task waits in the executor queue. A request that
        // misses while one is waiting just gets null and must ask again later.
        if (animation == null && executor.getQueue().isEmpty()) {
            executor.execute(() -> {
                loadAnimation(habitatType, scale);
            });
        } else if (animation != null && animation.getScale() != scale) {
            animation.setScale(scale);
        }
        return animation;
    }

    public void clearCache() {
        animationCache.evictAll();
    }
}
