package habitat.state;

import com.dorrefen.bk.ext.KeyGenerator;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.PreferenceStoreFactory;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

/**
 * Store the user's selected habitat persistently for after app restarts.
 *
 */
public final class SelectedHabitat {

    final PreferenceStoreFactory storeFactory;
    final KeyGenerator keyGenerator;

    /**
     * Hide constructor, use builder to create.
     */
    private SelectedHabitat(final PreferenceStoreFactory storeFactory,
                            final KeyGenerator keyGenerator) {
        this.storeFactory = storeFactory;
        this.keyGenerator = keyGenerator;
    }

    public static Builder builder(final PreferenceStoreFactory storeFactory) {
        return new Builder(storeFactory);
    }

    /**
     * Make a unique key for the selected habitat in this server/account.
     */
    private String selectionKey() {
        return keyGenerator.getPrefix() + "account-selected-habitat";
    }

    /**
     * Open the preference store that holds the selected habitat.
     */
    private PreferenceStore openStore() {
        return storeFactory.getStore("SelectedHabitat");
    }

    public int getSelectedHabitatId() {
        // Returns -1 when nothing has been saved.
        return openStore().getInt(selectionKey(), -1);
    }

    /**
     * Save user-selected habitat with server/account uid.
     */
    public void saveSelectedHabitat(final OwnedHabitat habitat) {
        final PreferenceStore.PreferencesEditor editor = openStore().edit();
        final String key = selectionKey();

        // A null habitat or negative ID clears the selection, so -1 is never stored as a real
        // value.
        if (habitat == null || habitat.getId2() < 0) {
            editor.remove(key);
        } else {
            editor.putInt(key, habitat.getId2());
        }

        editor.apply();
    }

    public static final class Builder {
        private final PreferenceStoreFactory storeFactory;

        private Builder(final PreferenceStoreFactory storeFactory) {
            this.storeFactory = storeFactory;
        }

        /**
         * Unlike SavedMissions, no null check is done on the key generator here.
         */
        public SelectedHabitat build(final KeyGenerator keyGenerator) {
            return new SelectedHabitat(this.storeFactory, keyGenerator);
        }
    }
}
