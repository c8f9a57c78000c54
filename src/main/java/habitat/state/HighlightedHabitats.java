package habitat.state;

import org.greenrobot.eventbus.EventBus;
import events.MapChangedEvent;
import app.errors.Preconditions;
import com.dorrefen.bk.ext.KeyGenerator;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import game.text.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores the IDs of habitats and alliances that will be highlighted on map.
 *
 */
public final class HighlightedHabitats {


    /**
     * Persistence storage.
     */
    private final PreferenceStore highlightStore;

    /**
     * Key generator for the storage keys.
     */
    private final KeyGenerator keyGenerator;


    /**
     * Constructor.
     */
    public HighlightedHabitats(final KeyGenerator habitatKeyGenerator) {
        // Every instance shares one preference file; only the key prefix keeps accounts and
        // servers apart.
        highlightStore = ResourceManager.getInstance().getPreferences("HighlightedHabitats");
        Preconditions.requireNonNull(habitatKeyGenerator, "Forgot to pass the key generator");
        this.keyGenerator = habitatKeyGenerator;
    }

    /**
     * Determine whether all habitats of the player are highlighted.
     *
     * @return True if all of the player's habitats are highlighted.
     */
    public boolean isHighlighted(final Player player) {
        // A player with no habitat map counts as fully highlighted, since containsAll on an empty
        // set is true.
        final HabitatMap habitats = player.getHabitats();
        final Set<Integer> ids = getHighlightedHabitatIds();

        return ids.containsAll(habitats != null ? habitats.getIds() : Collections.emptySet());
    }

    /**
     * Return all highlighted alliance IDs.
     */
    public Set<Integer> getHighlightedAllianceIds() {
        // A stored alliance value that fails to parse is treated as no highlights rather than
        // thrown to the caller.
        try {
            return StringUtils.parseIntSet(
                highlightStore.getString(allianceKey(), null)
            );
        } catch (Exception e) {
            return Collections.emptySet();
        }
    }

    /**
     * Return all highlighted habitat IDs.
     */
    public Set<Integer> getHighlightedHabitatIds() {
        // Unlike the alliance lookup this does not catch parse failures, so bad stored data
        // propagates.
        return StringUtils.parseIntSet(
            highlightStore.getString(habitatKey(), null)
        );
    }

    /**
     * Toggle highlighting of an alliance.
     */
    public void toggleAlliance(final int alliance) {
        final Set<Integer> ids = getHighlightedAllianceIds();

        final Set<Integer> copy = new HashSet<>(ids);
        // The isEmpty check is redundant with contains but harmless; a missing ID is added, a
        // present one removed.
        if (copy.isEmpty() || !copy.contains(alliance)) {
            copy.add(alliance);
        } else {
            copy.remove(alliance);
        }

        saveAllianceIds(copy);
    }

    /**
     * Highlights an alliance; an alliance already highlighted stays so.
     */
    public void highlightAlliance(final int alliance) {
        final Set<Integer> ids = getHighlightedAllianceIds();
        if (!ids.contains(alliance)) {
            final Set<Integer> copy = new HashSet<>(ids);
            copy.add(alliance);
            saveAllianceIds(copy);
        }
    }

    /**
     * Toggle highlighting for all habitats of a player.
     *
     * @param player Player whose habitats to toggle.
     * @return true if the habitats will be highlighted after toggling.
     */
    public boolean toggleHabitatAlliances(Player player) {
        // Toggles the player's habitats as a group: if any is unhighlighted all get added,
        // otherwise all are removed.
        HabitatMap habitats = player.getHabitats();
        Set<Integer> ids = getHighlightedHabitatIds();
        Set<Integer> habitatIds = habitats != null ? habitats.getIds() : Collections.emptySet();
        boolean needHighlight = !ids.containsAll(habitatIds);
        if (needHighlight) {
            // This mutates the parsed set in place, which assumes parseIntSet returns a modifiable
            // set.
            ids.addAll(habitatIds);
        } else {
            ids.removeAll(habitatIds);
        }

        saveHabitatIds(ids);

        return needHighlight;
    }


    /**
     * Toggle highlighting of a single habitat.
     *
     * @param habitat Habitat to toggle.
     * @return true if the habitat will be highlighted after toggling.
     */
    public boolean toggleHabitat(final PublicHabitat habitat) {
        // Mutated below, so the parsed set must be modifiable.
        final Collection<Integer> ids = getHighlightedHabitatIds();

        final boolean needsHighlight = !ids.contains(habitat.getId2());
        if (needsHighlight) {
            ids.add(habitat.getId2());
        } else {
            ids.remove(habitat.getId2());
        }

        saveHabitatIds(ids);

        return needsHighlight;
    }

    /**
     * Save all highlighted alliance IDs.
     */
    public void saveAllianceIds(final Collection<Integer> ids) {
        // Every save posts a MapChangedEvent so the map redraws with the new highlights.
        final String value = StringUtils.collectionToString(ids);

        highlightStore.edit().putString(allianceKey(), value).apply();
        EventBus.getDefault().post(new MapChangedEvent());
    }

    /**
     * Save all highlighted habitat IDs.
     */
    public void saveHabitatIds(final Collection<Integer> ids) {
        final String value = StringUtils.collectionToString(ids);

        // apply writes asynchronously; the event can arrive before the value is on disk, though
        // reads see it immediately.
        highlightStore.edit().putString(habitatKey(), value).apply();
        EventBus.getDefault().post(new MapChangedEvent());
    }



    private String allianceKey() {
        // The prefix scopes the key to the current account and server.
        return keyGenerator.getPrefix() + "highlightedAlliances";
    }

    private String habitatKey() {
        return keyGenerator.getPrefix() + "account-highlighted-habitats";
    }
}
