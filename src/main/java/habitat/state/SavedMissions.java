package habitat.state;

import app.errors.Preconditions;
import app.model.collections.MissionList;
import com.dorrefen.bk.ext.KeyGenerator;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.PreferenceStore.PreferencesEditor;
import com.dorrefen.bk.ext.PreferenceStoreFactory;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

/**
 * Util for storing/restoring saved missions.
 *
 */
public final class SavedMissions {
    private final PreferenceStoreFactory storeFactory;
    private final KeyGenerator keyGenerator;

    private final OwnedHabitat habitat;

    /**
     * Load the missions saved for this habitat.
     */
    public MissionList loadMissions(final MissionList emptyMissions) {
        String key = missionKey();
        // An empty string marks both a missing key and an empty saved value.
        String saved = openStore().getString(key, "");

        MissionList list;
        // With no saved spec a fresh empty list is returned and emptyMissions is not used.
        if (!"".equals(saved)) {
            // Restore list from saved missions.
            list = MissionList.parseMissionSpec(saved, emptyMissions, habitat.getPlayerAccount());
        } else {
            // Create a new list.
            list = new MissionList(0);
        }

        return list;
    }

    /**
     * Update the user preference with the persisted mission queue.
     */
    public void saveMissions(final MissionList missions) {
        final String key = missionKey();
        final PreferenceStore store = openStore();
        final PreferencesEditor editor = store.edit();

        // Null or empty lists remove the key, so loading afterwards yields a new empty list.
        if (missions != null && !missions.isEmpty()) {
            // Store a compact format of the missions.
            editor.putString(key, missions.toCompactString());
        } else {
            editor.remove(key);
        }

        editor.apply();
    }

    private SavedMissions(final PreferenceStoreFactory storeFactory,
                          final KeyGenerator keys, final OwnedHabitat habitat) {
        this.habitat = habitat;
        this.storeFactory = storeFactory;
        this.keyGenerator = keys;
    }


    /**
     * Start building an instance.
     */
    public static Builder builder(final PreferenceStoreFactory storeFactory) {
        return new Builder(storeFactory);
    }

    /**
     * Open the preference store that holds the saved missions.
     */
    private PreferenceStore openStore() {
        return storeFactory.getStore("SavedMissions");
    }

    /**
     * Create the key under which we store our mission specification.
     */
    private String missionKey() {
        // The habitat ID sits inside the key, giving each owned habitat its own mission queue,
        // e.g. prefix + 42 + "habitat-missions_".
        return keyGenerator.getPrefix() + habitat.getId2() + "habitat-missions_";
    }

    public static final class Builder {
        private KeyGenerator keyGenerator;
        private final PreferenceStoreFactory storeFactory;

        /**
         * The key generator must be set before build or the precondition check throws.
         */
        public SavedMissions build(final OwnedHabitat habitat) {
            Preconditions.requireNonNull(keyGenerator, "Forgot to pass the key generator");
            return new SavedMissions(this.storeFactory, this.keyGenerator, habitat);
        }

        private Builder(final PreferenceStoreFactory storeFactory) {
            this.storeFactory = storeFactory;
        }

        public Builder keyGenerator(final KeyGenerator keyGenerator) {
            this.keyGenerator = keyGenerator;
            return this;
        }
    }
}
