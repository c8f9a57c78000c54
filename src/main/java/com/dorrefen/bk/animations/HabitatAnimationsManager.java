/*
 * Chooses, loads and publishes the building animations for one owned habitat. update stores the
 * habitat, provider and zoom and may call refreshAnimations. That call takes every fixed
 * definition for the habitat type, plus a random subset with distinct layers of up to five minus
 * the unmatched fixed ones. publishActive then turns both lists into FrameAnimations. Loaded lists
 * are cached by AnimationKey, and misses are built on a four-thread pool that appends to
 * activeAnimations. A one-thread scheduler can trigger a later refresh that reshuffles the subset.
 */
package com.dorrefen.bk.animations;

import android.util.SparseArray;

import app.animation.sprite.AnimationFrame;
import app.animation.sprite.FrameAnimation;
import app.animation.sprite.FrameSequence;
import app.animation.sprite.FrameSequenceGroup;
import app.map.BuildingProvider;
import app.support.GameSession;
import network.NetworkUtils;

import bitmapcache.AnimationCache;

import building.upgrade.BuildingTypeIds;

import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.view.canvas.BuildingViewArea;
import com.dorrefen.common.IDeviceProfile;

import app.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class is for animations to be displayed on the buildings on the map
 * and manages how they are loaded and their availability.
 */
class HabitatAnimationsManager {

    private final List randomAnimations = new CopyOnWriteArrayList();
    private final List fixedAnimations = new CopyOnWriteArrayList();
    private final AnimationCache loadedAnimations;
    /**
     * Copy-on-write lets callers iterate this list while loader threads append to it.
     */
    private final List activeAnimations = new CopyOnWriteArrayList();
    private final ThreadPoolExecutor loaderExecutor = new ScheduledThreadPoolExecutor(4);
    private final ConcurrentLinkedQueue loadQueue = new ConcurrentLinkedQueue();
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private final SparseArray randomAnimationsById;
    private final SparseArray fixedAnimationsById;
    private final Set ownedIds;
    private final GameSession context;
    private OwnedHabitat habitat;
    private BuildingProvider buildingView;
    private float zoom;
    private boolean lowMemory;
    /**
     * The delayed refresh from the last refreshAnimations call; it is cancelled before a new one
     * is scheduled.
     */
    private ScheduledFuture pendingTask;

    HabitatAnimationsManager(SparseArray fixed, SparseArray random, Set ownedIds, GameSession context) {
        fixedAnimationsById = fixed;
        randomAnimationsById = random;
        this.ownedIds = ownedIds;
        this.context = context;
        // Capacity is one eighth of the first value from ImageLoader.getMemoryStats; the int cast
        // is applied before the division.
        loadedAnimations = new AnimationCache((int) ImageLoader.getMemoryStats(context)[0] / 8,
                               null);
    }

    private List createAnimations(FrameSequence definition, float zoom, int frame) {
        List animations = new ArrayList();
        String name = null;
        AnimationFrame[] frames = null;
        // A group always uses frame set 0 and leaves the animation name null. Other sequences use
        // the requested frame set, and only when they have a name.
        if (definition instanceof FrameSequenceGroup) {
            frames = definition.getFrames(0);
        } else {
            name = definition.getName();
            if (name != null) {
                frames = definition.getFrames(frame);
            }
        }
        if (frames != null && frames.length > 0) {
            for (AnimationFrame f : frames) {
                final FrameAnimation animation = FrameAnimation.create(context, f, name);
                animation.setScale(zoom);
                animations.add(animation);
            }
        }
        // Empty when no frames were found; loadQueued still caches such an empty list.
        return animations;
    }

    private void queueLoads(List list) {
        for (FrameSequence fs : (List<FrameSequence>) list) {
            // -1 stays as the key index when the sequence has no name or its building area is not
            // found.
            int resourceTurns = -1;
            final String buildingName = fs.getName();
            if (buildingName != null && buildingView != null && habitat != null) {
                final BuildingViewArea area = buildingView.findArea(buildingName);
                if (area != null) {
                    final int imageCount = area.buildingViewPresentationArray[0].imageNameArray.length;
                    final GameSession2 model = GameSession2.getInstance();
                    resourceTurns = BuildingTypeIds.getResourceTurns(habitat, buildingName, imageCount, model.getGameState());
                }
            }
            final AnimationKey animationKey = AnimationKey.of(resourceTurns, fs);
            final List loaded = (List) loadedAnimations.get(animationKey);
            // Cached animations are restarted and go live at once, without a background load.
            if (loaded != null) {
                for (FrameAnimation animation : (List<FrameAnimation>) loaded) {
                    animation.restart();
                }
                activeAnimations.addAll(loaded);
                continue;
            }
            // One loader task is submitted per miss, and each drains the shared queue, so a task
            // may find it already empty.
            loadQueue.add(animationKey);
            loaderExecutor.execute(() -> {
                loadQueued();
            });
        }
    }

    /**
     * Synchronized so the scheduler thread and callers of update do not rebuild the lists at the
     * same time.
     */
    private synchronized void refreshAnimations() {
        randomAnimations.clear();
        fixedAnimations.clear();
        try {
            final PublicHabitat h = habitat;
            if (h == null || buildingView == null) return;
            final int typeId = h.getPublicType().id;
            if (countUnavailable() == 0) {
                final List fixed = (List) fixedAnimationsById.get(typeId);
                if (fixed != null) {
                    for (Object o : fixed) {
                        addFixed((FrameSequence) o);
                    }
                }
            }
            final List set = (List) randomAnimationsById.get(typeId);
            final int size = set == null ? 0 : set.size();
            boolean hasRandom = size > 0;
            if (hasRandom) {
                // Example: one fixed definition whose tags do not match ownedIds, with seven
                // random candidates, gives min(5 - 1, 7) = 4 random picks.
                final int random = Math.min(5 - countUnavailable(), size);
                if (random > 0) {
                    // Shuffles the list held in randomAnimationsById in place, so its order also
                    // changes for later calls.
                    Collections.shuffle(set);
                    List taken = new ArrayList(random);
                    for (Object item : set) {
                        final FrameSequence ac = (FrameSequence) item;
                        final int displayLayer = ac.getLayer();
                        boolean isSameLayer = false;
                        // Layer -1 means no layer limit; any other layer may appear at most once
                        // among the picks.
                        if (displayLayer != -1) {
                            for (Object t : taken) { // two items in same layer
                                if (((FrameSequence) t).getLayer() == displayLayer) {
                                    isSameLayer = true;
                                    break;
                                }
                            }
                        }
                        if (displayLayer == -1 || !isSameLayer) {
                            taken.add(ac);
                            addRandom(ac);
                        }
                        // Candidates that clash on layer are skipped, so fewer than random may be
                        // picked when the list runs out.
                        if (taken.size() >= random) {
                            break;
                        }
                    }
                }
            }
            if (pendingTask != null && !pendingTask.isCancelled()) {
                pendingTask.cancel(false);
            }
            // Reschedules only when some candidates were left out, so a later refresh can show a
            // different subset.
            if (hasRandom && getRandomCount() > 0 && size > getRandomCount()) {
                pendingTask = scheduler.schedule(() -> {
                    refreshIfConnected();
                }, (long) (Math.random() * 1 + 1), TimeUnit.MINUTES);
            }
            publishActive();
        } catch (OutOfMemoryError oom) {
            // Steps the image loader down to the next lower memory spec, if there is one.
            if (context != null) {
                final IDeviceProfile.MemorySpec next = context.imageLoader.getLowerMemorySpec();
                if (next != null) {
                    context.imageLoader.setMemorySpec(next);
                }
            }
            Logger.forTag("HabitatAnimationsManager").error(oom);
            // Stops update from refreshing again; nothing in this class resets the flag.
            lowMemory = true;
            System.gc();
        }
    }

    private void loadQueued() {
        boolean run = !loadQueue.isEmpty();
        while (run) {
            final AnimationKey key = (AnimationKey) loadQueue.poll();
            run = key != null;
            if (key != null) {
                // A key that is already cached ends this task and leaves any later keys in the
                // queue.
                if (loadedAnimations.get(key) != null) {
                    return;
                }
                final List created = createAnimations(AnimationKey.getDefinition(key), zoom, AnimationKey.getIndex(key));
                loadedAnimations.put(key, created);
                activeAnimations.addAll(created);
            }
        }
    }

    private void refreshIfConnected() {
        // A scheduled refresh is skipped while the network is unavailable, and in that case no new
        // one is scheduled.
        if (NetworkUtils.isNetworkAvailable(context)) {
            refreshAnimations();
        }
    }

    /**
     * Counts fixed definitions whose tags do not match ownedIds; each one lowers the random budget
     * by one.
     */
    private int countUnavailable() {
        int missingTags = 0;
        for (FrameSequence ac : (List<FrameSequence>) fixedAnimations) {
            if (!ac.matchesTags(ownedIds)) {
                missingTags++;
            }
        }
        return missingTags;
    }

    public void publishActive() {
        // Fixed definitions are queued before random ones, so cached fixed animations come first
        // in the active list.
        activeAnimations.clear();
        queueLoads(fixedAnimations);
        queueLoads(randomAnimations);
    }

    /**
     * Leaves activeAnimations and the loaded cache as they are, so getActiveAnimations keeps
     * returning the last published animations.
     */
    public void clear() {
        fixedAnimations.clear();
        randomAnimations.clear();
    }

    void update(OwnedHabitat habitat, BuildingProvider provider, float zoom) {
        this.habitat = habitat;
        this.buildingView = provider;
        this.zoom = zoom;
        // Refreshes only when no OutOfMemoryError has been seen and the image loader's
        // supportsMemory check for NORMAL returns false.
        if (!lowMemory && !context.imageLoader.supportsMemory(IDeviceProfile.MemorySpec.NORMAL)) {
            refreshAnimations();
        }
    }

    private void addFixed(FrameSequence definition) {
        if (definition != null) {
            fixedAnimations.add(definition);
        }
    }

    private void addRandom(FrameSequence definition) {
        if (definition != null) {
            randomAnimations.add(definition);
        }
    }

    private int getRandomCount() {
        return randomAnimations.size();
    }

    public List getActiveAnimations() {
        // Returns the live list itself, or null when it is empty.
        return activeAnimations.isEmpty() ? null : activeAnimations;
    }

    /**
     * Identifies a cached list of FrameAnimations by frame-set index and sequence, e.g. the same
     * sequence at index 2 and at -1 gives two separate entries.
     */
    private static final class AnimationKey {
        private final int index;
        private final FrameSequence definition;

        private AnimationKey(int index, FrameSequence definition) {
            this.index = index;
            this.definition = definition;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AnimationKey other = (AnimationKey) o;

            return index == other.index && definition.equals(other.definition);
        }

        @Override
        public int hashCode() {
            return index * 31 + definition.hashCode();
        }

        static int getIndex(AnimationKey key) {
            return key.index;
        }

        static FrameSequence getDefinition(AnimationKey key) {
            return key.definition;
        }

        public static AnimationKey of(int resourceTurns, FrameSequence fs) {
            return new AnimationKey(resourceTurns, fs);
        }
    }
}
