/*
 * Stores copied texts in the preference store named clipboard-history, one key per entry, where
 * the key is the save time in milliseconds. getEntries reads the entries back newest first and
 * caps them at the session's numberOfCopyHistoryEntries. As a side effect it deletes the older
 * entries from the store, so the stored history is trimmed on every read.
 */
package app.errors;

import app.callback2.Action;
import time.DurationFormatter;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import game.text.StringUtils;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A short history of clipboard entries, kept in a preferences store
 */
public abstract class ClipboardHistory {

    public static void addEntry(final String text, final Action postPersistAction) {
        // The key is the current time in milliseconds as decimal text; getEntries parses it back
        // and uses it both for ordering and for removal.
        clipboardStore().edit().putString(String.valueOf(DurationFormatter.currentTimeMillis()), text).apply();
        // The optional action runs right after the write is handed to apply; null skips it.
        if (postPersistAction != null) {
            postPersistAction.call();
        }
    }

    private static class Entry {

        public final String text;
        public final long timestamp;

        Entry(final String text, final long timestamp) {
            this.text = text;
            this.timestamp = timestamp;
        }
    }

    public static String[] getEntries() {
        final PreferenceStore store = clipboardStore();
        final Map<String, ?> all = store.getAll();
        final List<Entry> entries = new ArrayList<>(all.size());

        for (final Map.Entry<String, ?> entry : all.entrySet()) {
            try {
                final String timestampString = entry.getKey();
                // Keys that do not parse, or that parse to zero or less, give a value of -1 or
                // below and are skipped without being removed.
                final long timestamp = StringUtils.parseLongOr(timestampString, -1);
                if (timestamp > 0) {
                    // A value that is not a String throws here, and the catch reports it; only
                    // that one entry is lost, not the whole read.
                    final String text = (String) entry.getValue();
                    entries.add(new Entry(text, timestamp));
                }
            } catch (final Exception e) {
                Logger.tag("CopyHistoryManager").report(e);
            }
        }

        Collections.sort(entries, (first, second) -> compareByTime(first, second));
        final int numberOfCopyHistoryEntries = GameSession2.getInstance().getDefaultValues().numberOfCopyHistoryEntries;
        // With 7 stored entries and a limit of 5, the array has 5 slots. The 5 newest texts fill
        // it, and the 2 oldest keys are removed below.
        final String[] result = new String[Math.min(entries.size(), numberOfCopyHistoryEntries)];

        //remove old entries from preferences
        final PreferenceStore.PreferencesEditor editor = store.edit();
        boolean didChange = false;
        for (int i = 0; i < entries.size(); i++) {
            if (i < numberOfCopyHistoryEntries) {
                result[i] = entries.get(i).text;
            } else {
                editor.remove(String.valueOf(entries.get(i).timestamp));
                didChange = true;
            }
        }

        // The store is written only when at least one entry was dropped.
        if (didChange) {
            editor.apply();
        }

        return result;
    }

    /**
     * Returns a settings store for the clipboard history
     *
     * @return a preferences store for the clipboard history
     */
    static PreferenceStore clipboardStore() {
        return ResourceManager.getInstance().getPreferences("clipboard-history");
    }

    private static int compareByTime(final Entry first, final Entry second) {
        // The arguments are swapped, so larger timestamps, which are newer entries, sort first.
        return CompareUtils.compareLongs(second.timestamp, first.timestamp); //reverse order
    }

}
