package com.dorrefen.bk.ui.localehelper

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Turns language codes into locales and back, and applies the language the player chose to the
 * app. The choice is kept in the app's preferences.
 */
class LocaleHelper {
    companion object {
        private const val PREFERENCES = "locale"
        private const val KEY_LANGUAGE = "app_language"

        private fun preferences(context: Context) =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        /** The locale of a language code such as "de" or "pt-BR". */
        @JvmStatic
        fun localeFromCode(code: String): Locale = Locale.forLanguageTag(code)

        /** The language code of a locale, e.g. "de" for German. */
        @JvmStatic
        fun codeFromLocale(locale: Locale): String = locale.language

        /** Makes the locale the app's language and keeps the choice. */
        @JvmStatic
        fun applyLocale(context: Context, locale: Locale) {
            preferences(context).edit()
                .putString(KEY_LANGUAGE, locale.toLanguageTag())
                .apply()
            Locale.setDefault(locale)
            val resources = context.resources
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(config, resources.displayMetrics)
        }

        /** A context that shows the chosen language, or the given one when none was chosen. */
        @JvmStatic
        fun wrap(context: Context): Context {
            val code = preferences(context).getString(KEY_LANGUAGE, null)
                ?: return context
            val config = Configuration(context.resources.configuration)
            config.setLocale(localeFromCode(code))
            return context.createConfigurationContext(config)
        }
    }
}
