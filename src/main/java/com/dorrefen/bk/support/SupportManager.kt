/*
 * Reads debug and server-override settings from a content provider, one query per setting. Each
 * public getter builds a settings URI from a key constant, queries it through the context's
 * content resolver and passes the cursor to readFirstValue. String getters fall back to "" and
 * flag getters to false when the cursor is null or empty, or when reading it throws. The only
 * cached state is the lazily computed install check.
 */
package com.dorrefen.bk.support

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.log.Logger
import app.androidutil.isPackageInstalled

class SupportManager(private val context: Context) {

    companion object {
        private const val KEY_USE_CUSTOM_LOGIN_SERVER = "server_override_login_url_checkbox"
        private const val KEY_USE_CUSTOM_START_SCREEN = "server_override_startscreen_checkbox"
        private const val KEY_CUSTOM_LOGIN_SERVER = "server_override_login_url"
        private const val KEY_CUSTOM_START_SCREEN_NAME = "server_override_startscreen_name"
        private const val KEY_SHOULD_FORCE_WORLD_CONNECTION = "server_force_world_connection_checkbox"
        private const val KEY_FORCE_WORLD_CONNECTION_WORLD_ID = "server_force_world_connection_world_id"
        private const val KEY_FORCE_WORLD_CONNECTION_WORLD_NAME = "server_force_world_connection_world_name"
        private const val KEY_FORCE_WORLD_CONNECTION_BASE_URL = "server_force_world_connection_base_url"
        private const val KEY_FORCE_WORLD_CONNECTION_MAP_URL = "server_force_world_connection_map_base_url"
        private const val KEY_USE_LOCALIZATION_AS_KEY = "debug_localization_checkbox"
        private const val KEY_USE_STAGE_SERVER = "server_override"

        /**
         * The column index is looked up by this name on every read. getColumnIndex returns -1 when
         * the name is absent, and any exception from reading at that index is logged by
         * readFirstValue, which then returns null.
         */
        private const val COLUMN_DATA = "data"
    }

    /**
     * Computed once, on the first call to isAppInstalled, and reused afterwards, so a later
     * install or removal of the package in the same process is not reflected.
     */
    private val appInstalled by lazy {
        context.isPackageInstalled("com.dorrefen.support")
    }

    // Reads the "data" column of the first row and always closes the cursor.
    private fun <T> readFirstValue(cursor: Cursor?, block: (columnIndex: Int) -> T): T? {
        try {
            // The `== true` comparison folds a null cursor and an empty result into the same path,
            // which falls through to return null.
            if (cursor?.moveToFirst() == true) {
                val columnIndex = cursor.getColumnIndex(COLUMN_DATA)
                return block(columnIndex)
            }
        } catch (e: Exception) {
            // Failures from moveToFirst, getColumnIndex or the block are logged and swallowed, so
            // callers see null rather than an exception.
            Logger.tag("SupportManager").log(e)
        } finally {
            cursor?.close()
        }
        return null
    }

    fun getCustomStartScreenName(): String {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_CUSTOM_START_SCREEN_NAME")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        // A null from getString and a null from readFirstValue both end up as the default "".
        return readFirstValue(cursor) { cursor?.getString(it) } ?: ""
    }

    fun getCustomLoginServer(): String {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_CUSTOM_LOGIN_SERVER")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor?.getString(it) } ?: ""
    }

    fun getForceWorldConnectionBaseUrl(): String {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_FORCE_WORLD_CONNECTION_BASE_URL")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor?.getString(it) } ?: ""
    }

    fun getForceWorldConnectionMapUrl(): String {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_FORCE_WORLD_CONNECTION_MAP_URL")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor?.getString(it) } ?: ""
    }

    fun getForceWorldConnectionWorldId(): String {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_FORCE_WORLD_CONNECTION_WORLD_ID")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor?.getString(it) } ?: ""
    }

    fun getForceWorldConnectionWorldName(): String {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_FORCE_WORLD_CONNECTION_WORLD_NAME")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor?.getString(it) } ?: ""
    }

    fun shouldForceWorldConnection(): Boolean {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_SHOULD_FORCE_WORLD_CONNECTION")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        // Only a stored integer of exactly 1 is true; 0, 2 or -1 all give false. The null check
        // lets the captured nullable cursor be smart-cast. The trailing `== true` turns a null
        // result into false.
        return readFirstValue(cursor) { cursor != null && cursor.getInt(it) == 1 } == true
    }

    fun useCustomLoginServer(): Boolean {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_USE_CUSTOM_LOGIN_SERVER")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor != null && cursor.getInt(it) == 1 } == true
    }

    fun useCustomStartScreen(): Boolean {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_USE_CUSTOM_START_SCREEN")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor != null && cursor.getInt(it) == 1 } == true
    }

    fun useLocalizationAsKey(): Boolean {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_USE_LOCALIZATION_AS_KEY")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor != null && cursor.getInt(it) == 1 } == true
    }

    fun useStageServer(): Boolean {
        val uri = Uri.parse("content://com.dorrefen.support/settings/$KEY_USE_STAGE_SERVER")
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        return readFirstValue(cursor) { cursor != null && cursor.getInt(it) == 1 } == true
    }

    /**
     * Returns the lazily cached result, so only the first call checks the package manager.
     */
    fun isAppInstalled(): Boolean = appInstalled
}
