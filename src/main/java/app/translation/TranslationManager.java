/*
 * Looks up translated texts by key, first in an in-memory cache, then in a TrackingEventStore,
 * then in the app's string resources, and fills numbered placeholders with arguments.
 * storeTranslations saves a new map, clears the cache, records the device language and server
 * version in preferences and posts a sticky change event. isUpToDate compares those stored values
 * with the current locale and GameModel version, so a new fetch is needed after either one
 * changes. The constructor registers the instance as the session's text provider.
 */
package app.translation;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import app.events3.TrackingEventStore;
import app.model.collections.GameModel;
import app.support.GameSession;
import app.support.Separator;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.util.collections.ArrayUtils;

import events.DataChangedEvent;

import game.text.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;

public class TranslationManager implements ResourceProvider {
  private static final String LANGUAGE_KEY = TranslationManager.class.getSimpleName() + "_LANGUAGE";

  private static final String SERVER_VERSION_KEY = TranslationManager.class.getSimpleName()
      + "_SERVER_VERSION";

  private final ResourceManager session = ResourceManager.getInstance();

  private final TrackingEventStore dataStore;
  /**
   * Holds up to 50 key-to-text entries. Only texts found in the data store are cached, so resource
   * fallbacks are looked up again on every call.
   */
  private final LruCache cache = new LruCache(50);
  // When set, keys are returned untranslated
  private boolean passthrough = false;

  private String serverVersion;

  private String language;

  public TranslationManager(GameSession session) {
    this.dataStore = new TrackingEventStore(session);
    if (session != null) {
      session.session.setTextProvider(this);
      passthrough = session.showsResourceNames();
    }
  }

  @Override
  public CharSequence formatWithArgs(
      Context context, String translationKey, List<String> arguments) {
    CharSequence string = getTranslation(context, translationKey);
    // Returns the text unchanged when it is null or empty, or when there are no arguments.
    if (TextUtils.isEmpty(string) || arguments == null || string == null) {
      return string;
    }
    // Replaces positional placeholders such as %1$s or %2$d with the given arguments
    for (int i = 0; i < arguments.size(); i++) {
      // Example: with arguments ["Bob"], "Hi %1$s" becomes "Hi Bob". quoteReplacement keeps a $ or
      // backslash in an argument as literal text.
      string = string.toString().replaceAll("%" + (i + 1) + "\\$(@|d|s|ld%|ld)",
          Matcher.quoteReplacement(arguments.get(i)));
    }
    return string;
  }

  @Override
  public void storeTranslations(Map<String, String> translations, String version) {
    dataStore.saveEvents(translations);
    this.cache.evictAll();
    final PreferenceStore.PreferencesEditor preferences = session.getDefaultPreferences().edit();
    preferences.putString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    preferences.putString(SERVER_VERSION_KEY, version);
    preferences.apply();
    // Clearing the cached language and version makes the next isUpToDate call reread them from
    // preferences.
    this.serverVersion = null;
    this.language = null;
    // Rows already bound show the keys of the texts just stored (the game screen loads them as it starts);
    // sticky for a screen that bound its rows before and registers after.
    EventBus.getDefault().postSticky(new DataChangedEvent());
  }

  @Override
  public CharSequence getTranslation(Context context, String key) {
    if (TextUtils.isEmpty(key)) return null;
    if (passthrough) return key;

    String translation = (String) cache.get(key);

    if (translation == null) {
      translation = dataStore.loadValue(key);

      if (translation != null) {
        cache.put(key, translation);
      } else {
        // Falls back to an Android string named by the key in snake case with whitespace removed,
        // passing the key itself as the default.
        final String androidKey = StringUtils.toSnakeCase(key).replaceAll("\\s", "");
        translation = ResourceManager.getInstance().getStringOrDefault(context, androidKey, key);
      }
    }
    if (!TextUtils.isEmpty(translation)) {
      final String newLine = Separator.LINE_BREAK;
      // The doubled escape is replaced before the single one; otherwise a doubled escape would
      // leave a stray backslash before the line break. The result is then trimmed.
      translation = translation.replace("\\\\n", newLine).replace("\\n", newLine).trim();
    }
    return translation;
  }

  @Override
  public boolean isUpToDate() {
    // Preferences are read only while either cached value is null, which happens on first use and
    // after storeTranslations.
    if (this.language == null || this.serverVersion == null) {
      PreferenceStore settings = session.getDefaultPreferences();
      this.language = settings.getString(LANGUAGE_KEY, null);
      this.serverVersion = settings.getString(SERVER_VERSION_KEY, null);
    }
    // Example: stored language "en" with the device now set to "de" returns false, so
    // DefaultTranslationRequest fetches the translations again.
    return language != null
        && serverVersion != null
        && language.equals(Locale.getDefault().getLanguage())
        && serverVersion.equals(GameModel.getVersion());
  }

  @Override
  public void clearCache() {
    this.cache.evictAll();
  }

  @Override
  public CharSequence translateWithArgs(
      Context context, String translationKey, String... arguments) {
    // An empty argument array skips formatting and returns the plain translation.
    if (ArrayUtils.isEmpty(arguments)) {
      return getTranslation(context, translationKey);
    } else {
      return formatWithArgs(context, translationKey, Arrays.asList(arguments));
    }
  }
}
