/*
 * Switches the launcher icon by enabling one of the activity or alias components listed in AppIcon
 * and disabling the rest, and remembers that choice in the default preferences under
 * PREF_SELECTED_APP_ICON. setAppIcon writes both the component states and the preference, and
 * getAppIcon reads the preference back into an AppIcon. ensureIconEnabled combines the two:
 * outside demo sessions, it re-applies the stored icon when its component is not explicitly
 * enabled.
 */
package com.dorrefen.bk.util.appicons

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import app.AppIconResources
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2

class AppIconsManager(private val context: Context) {

    private var selectedIcon: AppIcon = AppIcon.DEFAULT

    /**
     * The other components are disabled first and the chosen one is enabled last, which leaves
     * only value's component enabled. DONT_KILL_APP keeps the process alive while component states
     * change.
     */
    fun setAppIcon(value: AppIcon) {
        selectedIcon = value
        val packageManager = context.packageManager
        AppIcon.values().filter { it != value }.forEach {
            // The component class is the fixed prefix plus manifestName. For example, CLASSIC
            // resolves to "com.dorrefen.lkclient.LkActivityAliasClassic".
            val componentName = ComponentName(context, "com.dorrefen.lkclient" + '.' + it.manifestName)
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }
        val componentName = ComponentName(context, "com.dorrefen.lkclient" + '.' + value.manifestName)
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        // The preference stores manifestName rather than the enum name, so getAppIcon matches on
        // manifestName.
        preferences.defaultPreferences.edit().putString(PREF_SELECTED_APP_ICON, value.manifestName).apply()
    }

    fun ensureIconEnabled() {
        val isDemo = GameSession2.getInstance().defaultValues.isDemo
        val packageManager = context.packageManager
        val storedIcon = getAppIcon()
        val defaultIconComponentName = ComponentName(context, "com.dorrefen.lkclient" + '.' + storedIcon.manifestName)
        // Demo sessions never force an icon back on. Otherwise the stored icon (the default when
        // none is stored) is re-enabled whenever its component is in any state other than
        // explicitly enabled, including the manifest default.
        if (!isDemo && packageManager.getComponentEnabledSetting(defaultIconComponentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            setAppIcon(storedIcon)
        }
    }

    /**
     * The ResourceManager instance is looked up on every access rather than cached in a field.
     */
    private val preferences
        get() = ResourceManager.getInstance()

    /**
     * A missing preference (null) or an unrecognised stored name both resolve to DEFAULT.
     */
    fun getAppIcon() =
            AppIcon.fromManifestName(preferences.defaultPreferences.getString(PREF_SELECTED_APP_ICON, null))

    /**
     * icon and title are resource ids. manifestName ties each entry to the component that
     * setAppIcon toggles.
     */
    enum class AppIcon(val icon: Int, val title: Int, val manifestName: String) {

        DEFAULT(AppIconResources.appIconDefault, StringIds.iconTitleDefault, MANIFEST_ACTIVITY_MAIN),
        CLASSIC(AppIconResources.appIconClassic, StringIds.iconTitleClassic, MANIFEST_ALIAS_CLASSIC),
        BLUE(AppIconResources.appIconBlue, StringIds.iconTitleBlue, MANIFEST_ALIAS_BLUE),
        BLACK(AppIconResources.appIconBlack, StringIds.iconTitleBlack, MANIFEST_ALIAS_BLACK),
        CASTLE1(AppIconResources.appIconCastle1, StringIds.iconTitleCastle1, MANIFEST_ALIAS_CASTLE1),
        CASTLE2(AppIconResources.appIconCastle2, StringIds.iconTitleCastle2, MANIFEST_ALIAS_CASTLE2),
        CASTLE3(AppIconResources.appIconCastle3, StringIds.iconTitleCastle3, MANIFEST_ALIAS_CASTLE3);

        companion object AppIconLookup {
            /**
             * Linear scan over all entries. For example, "LkActivityAliasBlue" returns BLUE, and
             * null matches no entry, so it falls through to DEFAULT.
             */
            fun fromManifestName(name: String?): AppIcon {
                values().forEach {
                    if (it.manifestName == name) {
                        return it
                    }
                }
                return DEFAULT
            }
        }
    }

    companion object {

        const val PREF_SELECTED_APP_ICON = "selectedAppIcon"

        /**
         * DEFAULT maps to the main activity itself, while every other entry maps to an alias.
         */
        const val MANIFEST_ACTIVITY_MAIN = "LkActivity"
        const val MANIFEST_ALIAS_CLASSIC = "LkActivityAliasClassic"
        const val MANIFEST_ALIAS_BLUE = "LkActivityAliasBlue"
        const val MANIFEST_ALIAS_BLACK = "LkActivityAliasBlack"
        const val MANIFEST_ALIAS_CASTLE1 = "LkActivityAliasCastle1"
        const val MANIFEST_ALIAS_CASTLE2 = "LkActivityAliasCastle2"
        const val MANIFEST_ALIAS_CASTLE3 = "LkActivityAliasCastle3"
    }
}
