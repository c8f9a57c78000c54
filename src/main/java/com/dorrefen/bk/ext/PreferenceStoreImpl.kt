/*
 * Keeps preferences in an in-memory HashMap behind the PreferenceStore interface, and nothing is
 * written to storage. Each getter casts the stored value to the requested type and returns the
 * default when the key is absent. Writes go through an editor that copies the whole map when it is
 * created and changes only that copy. On apply the editor replaces the store's contents with the
 * copy, so edits stay invisible until then and the editor applied last wins.
 */
package com.dorrefen.bk.ext

class PreferenceStoreImpl : PreferenceStore {

    private var values: MutableMap<String, Any> = HashMap()

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return if (contains(key)) values[key] as MutableSet<String>? else defValues
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return (values[key] as Long?) ?: defValue
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return (values[key] as Boolean?) ?: defValue
    }

    override fun getAll(): MutableMap<String, *> {
        return values.toMutableMap()
    }

    override fun contains(key: String?): Boolean {
        return values.containsKey(key)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return (values[key] as Int?) ?: defValue
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return (values[key] as Float?) ?: defValue
    }

    override fun edit(): PreferenceStore.PreferencesEditor {
        return MapPreferencesEditor(values)
    }

    override fun getString(key: String?, defValue: String?): String? {
        return (values[key] as String?) ?: defValue
    }

    private class MapPreferencesEditor(private val target: MutableMap<String, Any>) : PreferenceStore.PreferencesEditor {

        /**
         * This snapshot is taken when edit() is called. Changes applied by another editor after
         * that are overwritten when this editor applies.
         */
        private val pending = target.toMutableMap()

        override fun putLong(key: String?, value: Long): PreferenceStore.PreferencesEditor {
            if (key != null) {
                pending[key] = value
            }
            return this
        }

        override fun putBoolean(key: String?, value: Boolean): PreferenceStore.PreferencesEditor {
            if (key != null) {
                pending[key] = value
            }
            return this
        }

        override fun putInt(key: String?, value: Int): PreferenceStore.PreferencesEditor {
            if (key != null) {
                pending[key] = value
            }
            return this
        }

        /**
         * Clears and refills the same map object the store reads from, so the store sees the
         * result without reassigning values.
         */
        override fun apply() {
            target.clear()
            target.putAll(pending)
        }

        override fun putFloat(key: String?, value: Float): PreferenceStore.PreferencesEditor {
            if (key != null) {
                pending[key] = value
            }
            return this
        }

        /**
         * A null key or null value is ignored and does not remove an existing entry; remove does
         * that.
         */
        override fun putString(key: String?, value: String?): PreferenceStore.PreferencesEditor {
            if (key != null && value != null) {
                pending[key] = value
            }
            return this
        }

        override fun remove(key: String?): PreferenceStore.PreferencesEditor {
            if (key != null) {
                pending.remove(key)
            }
            return this
        }

        /**
         * Empties only the pending copy; the store itself is emptied when apply runs.
         */
        override fun clear(): PreferenceStore.PreferencesEditor {
            pending.clear()
            return this
        }

        override fun putStringSet(key: String?, value: MutableSet<String>?): PreferenceStore.PreferencesEditor {
            if (key != null && value != null) {
                pending[key] = value
            }
            return this
        }

        /**
         * Same as apply; both change the map at once on the calling thread.
         */
        override fun commit() {
            this.apply()
        }
    }
}
